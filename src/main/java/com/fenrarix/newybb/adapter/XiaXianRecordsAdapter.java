/*
 * Lists MyMearcher entries, one row each, showing the name, mobile number, status and registration
 * time taken from the entry's getters. Rows reuse inflated views through a ViewHolder kept in the
 * tag, so each bind only looks up the item and sets four texts.
 */
package com.fenrarix.newybb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.newybb.db.MyMearcher;

import java.util.List;

public class XiaXianRecordsAdapter extends BaseAdapter {
	Context mContext;// 上下文
	/**
	 * Held by reference, not copied, so changes to the caller's list appear once the list view
	 * refreshes.
	 */
	List<MyMearcher> mItemData;

	public XiaXianRecordsAdapter(Context context, List<MyMearcher> items) {
		mContext = context;
		mItemData = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getView reads mItemData without a check and is only called
		// while the count is above zero.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_xiaxian_records, null);
			viewHolder.tv_xiaxian_name = (TextView) convertView
					.findViewById(R.id.tv_xiaxian_name);
			viewHolder.tv_xiaxian_phone = (TextView) convertView
					.findViewById(R.id.tv_xiaxian_phone);
			viewHolder.tv_xiaxian_status = (TextView) convertView
					.findViewById(R.id.tv_xiaxian_status);
			viewHolder.tv_xiaxian_time = (TextView) convertView
					.findViewById(R.id.tv_xiaxian_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every field is set on each bind, overwriting whatever a recycled view showed for an
		// earlier row.
		viewHolder.tv_xiaxian_name.setText(mItemData.get(position).getName());
		viewHolder.tv_xiaxian_phone
				.setText(mItemData.get(position).getMobile());
		viewHolder.tv_xiaxian_status.setText(mItemData.get(position)
				.getStatus());
		viewHolder.tv_xiaxian_time.setText(mItemData.get(position)
				.getRegisterTime());

		return convertView;
	}

	private static class ViewHolder {
		TextView tv_xiaxian_name;
		TextView tv_xiaxian_phone;
		TextView tv_xiaxian_status;
		TextView tv_xiaxian_time;
	}

}
