/*
 * Shows a list of SpinnerType items, one row of item_dialog_flag each, with the row's text view
 * holding the item's name. The list is held by reference and read on every call, so edits to it
 * show once the adapter is refreshed.
 */
package com.fenrarix.newybb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.newybb.db.SpinnerType;

import java.util.List;

/**
 * 选择框的列表：每行显示一项的名称
 */
public class ListSpinnerAdapter extends BaseAdapter {
	Context mContext;
	List<SpinnerType> mList;

	public ListSpinnerAdapter(Context context, List<SpinnerType> list) {
		mContext = context;
		mList = list;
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
		// The position doubles as the id, so ids shift when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is and only its text is replaced. Inflating with a null
		// parent drops the layout root's own layout params.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_flag, null);
		}
		((TextView) convertView.findViewById(R.id.tv_item_dialog_zone)).setText(mList.get(position).getName());
		return convertView;
	}
}
