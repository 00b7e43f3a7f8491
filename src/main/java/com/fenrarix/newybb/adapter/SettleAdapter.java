/*
 * Binds each map in the list to a row, reading three values through the keys in mFrom and writing
 * them to the three TextView ids in mTo, in the order status, money, date. A row whose status
 * contains 顺延 shows that status in the date field with the sun_settle icon and blanks the status
 * field. Any other row shows status, money and date as given. If its date value is null, it also
 * gets the clearing background. getView does all the binding itself, while SimpleAdapter still
 * supplies the count and items from the same list.
 */
package com.fenrarix.newybb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;

import java.util.List;
import java.util.Map;

/**
 * 查询信息列表的 展示
 */
public class SettleAdapter extends SimpleAdapter {

	Context mContext;

	private LayoutInflater mInflater;
	// 数据
	List<Map<String, Object>> mData;
	int mResource;
	String[] mFrom;
	int[] mTo;

	public SettleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
		// The cast is unchecked, so each element must really be a Map<String, Object>. mData is
		// the same list handed to super, so both see the same rows.
		mData = (List<Map<String, Object>>) data;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResource = resource;
		mFrom = from;
		mTo = to;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {

			convertView = mInflater.inflate(mResource, null);
		}

		// mTo must hold at least three ids, and mFrom at least two keys. Only the else branch
		// reads a third key.
		TextView tv_status = (TextView) convertView.findViewById(mTo[0]);
		TextView tv_money = (TextView) convertView.findViewById(mTo[1]);
		TextView tv_date = (TextView) convertView.findViewById(mTo[2]);
		// A recycled row drops the unsettled background that an earlier row may have left.
		convertView.findViewById(R.id.layout_settlement).setBackgroundResource(0);

		Map<String, Object> myMap = mData.get(position);

		// The status value must be a non-null String, or contains below throws.
		String status = (String) myMap.get(mFrom[0]);

		if (status.contains("顺延")) {
			Drawable mDrawable = mContext.getResources().getDrawable(
					R.drawable.sun_settle);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its minimum size first.
			mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(),
					mDrawable.getMinimumHeight());
			tv_date.setCompoundDrawables(mDrawable, null, null, null);
			tv_date.setText(status);
			tv_status.setText("");

			tv_money.setText((CharSequence) myMap.get(mFrom[1]));
		}
		else {

			tv_status.setText(status);
			tv_money.setText((CharSequence) myMap.get(mFrom[1]));
			tv_date.setText((CharSequence) myMap.get(mFrom[2]));
			// Clears the icon that a recycled 顺延 row may still carry.
			tv_date.setCompoundDrawables(null, null, null, null);

			// 如果是未结算的就配置背景
			if (myMap.get(mFrom[2]) == null) {

				// layout_settlement must exist in the mResource layout.
				RelativeLayout layout = (RelativeLayout) convertView
						.findViewById(R.id.layout_settlement);
				layout.setBackgroundResource(R.drawable.clearing);

			}
		}

		return convertView;
	}

}
