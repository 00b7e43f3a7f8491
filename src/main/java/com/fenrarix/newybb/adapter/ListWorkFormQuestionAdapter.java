package com.fenrarix.newybb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;

import java.util.List;
import java.util.Map;

/**
 * Shows work-form questions from a list of string maps, with one title and one content text per
 * row; rows are reused through a ViewHolder kept in the view's tag.
 */
public class ListWorkFormQuestionAdapter extends BaseAdapter {

	Context mContext;
	List<Map<String, String>> mItemData;

	public ListWorkFormQuestionAdapter(Context mContext,
			List<Map<String, String>> data) {
		super();
		this.mContext = mContext;
		this.mItemData = data;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView never runs against it.
		return mItemData != null ? mItemData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItemData != null ? mItemData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Static, so it holds no reference to the adapter; one is built for each inflated row.
	 */
	public static class ViewHolder {
		private TextView tv_question_context;

		private TextView tv_question_title;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_workform_question, null);

			viewholder.tv_question_context = (TextView) convertView
					.findViewById(R.id.tv_item_workform_question_context);

			viewholder.tv_question_title = (TextView) convertView
					.findViewById(R.id.tv_item_workform_question_title);

			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// Reads the key "workCateGoryContent" for the body and "title" for the heading; these
		// exact spellings must match the keys put into the maps.
		viewholder.tv_question_context.setText(mItemData.get(position).get(
				"workCateGoryContent"));

		viewholder.tv_question_title.setText(mItemData.get(position).get(
				"title"));

		return convertView;
	}

}
