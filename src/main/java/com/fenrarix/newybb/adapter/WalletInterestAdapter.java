/*
 * Shows a list of string maps as rows in item_wallet_interest, with the text taken from the keys
 * "amount" and "time". Each row is inflated once, and its two TextViews are kept in a ViewHolder
 * stored as the view tag, so recycled rows skip findViewById.
 */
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

public class WalletInterestAdapter extends BaseAdapter {
	Context mContext;
	List<Map<String, String>> mItemData;

	// 构造器
	public WalletInterestAdapter(Context mContext,
			List<Map<String, String>> data) {
		this.mContext = mContext;
		mItemData = data;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView never reads it.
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
					R.layout.item_wallet_interest, null);

			viewHolder.tv_amount = (TextView) convertView
					.findViewById(R.id.tv_item_wallet_interest_amount);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_item_wallet_interest_date);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> mMap = mItemData.get(position);
		// A null map leaves a recycled row showing the text of its earlier item.
		if (mMap != null) {
			viewHolder.tv_amount.setText(mMap
					.get("amount"));

			viewHolder.tv_time.setText(mMap.get("time"));
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_amount;
		TextView tv_time;
	}
}
