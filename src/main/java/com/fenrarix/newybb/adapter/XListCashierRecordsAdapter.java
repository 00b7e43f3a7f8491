/*
 * Shows cashier record maps in item_cashier_record, with amount and recordTime as text and an icon
 * chosen from the asn text. The icon is wechat when asn contains 微信, alipay when it contains 支付宝,
 * and the app icon otherwise. Rows are inflated once and reuse a ViewHolder kept as the view tag.
 */
package com.fenrarix.newybb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XListCashierRecordsAdapter extends BaseAdapter {
	Context mContext;
	List<Map<String, Object>> mItemData;
	
	// 构造器
	public XListCashierRecordsAdapter(Context mContext,
			ArrayList<Map<String, Object>> items) {
		this.mContext = mContext;
		mItemData = items;
	}
	@Override
	public int getCount() {
		return mItemData != null ? mItemData.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return mItemData != null ? mItemData.get(index) : null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_cashier_record, null);

			viewHolder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_item_cashier_money);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_item_cashier_time);
			viewHolder.img_icon = (ImageView) convertView
					.findViewById(R.id.img_item_cashier_icon);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The list is read directly here, so a null list must not reach getView. getCount returns
		// zero for it, which keeps getView from being called.
		Map<String, Object> mMap = mItemData.get(position);
		if (mMap != null) {
			// The values are cast to String, so a non-String value under amount or recordTime
			// throws ClassCastException.
			viewHolder.tv_money.setText((String) mMap.get("amount"));

			viewHolder.tv_time.setText((String) mMap.get("recordTime"));
			// asn must be present and non-null. The checks run in order, so an asn containing both
			// words gets the wechat icon. Every branch sets an icon, so a recycled row never keeps
			// its earlier one.
			if(((String) mMap.get("asn")).contains("微信")){
				viewHolder.img_icon.setImageResource(R.drawable.cashier_wechat);
			}else if(((String) mMap.get("asn")).contains("支付宝")){
				viewHolder.img_icon.setImageResource(R.drawable.cashier_alipay);
			}else{
				viewHolder.img_icon.setImageResource(R.drawable.cashier_app);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_money;
		TextView tv_time;
		ImageView img_icon;
	}
}
