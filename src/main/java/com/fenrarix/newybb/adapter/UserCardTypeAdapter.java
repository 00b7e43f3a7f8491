/*
 * Lists plain strings, one per row of item_question_type, each row's text view showing one entry.
 * The caller's list is kept by reference, so edits to it appear after a refresh.
 */
package com.fenrarix.newybb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;

import java.util.ArrayList;

/**
 * 证件类型列表
 */
public class UserCardTypeAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<String> mList;

	public UserCardTypeAdapter(Context context, ArrayList<String> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled convertView keeps its layout and only gets its text replaced.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_question_type, null);
		}
		((TextView) convertView.findViewById(R.id.tv_question_type)).setText(mList.get(position));
		return convertView;
	}
}
