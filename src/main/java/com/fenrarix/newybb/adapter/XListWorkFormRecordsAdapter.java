/*
 * Fills a list of records from string maps. Each row shows the "id", "cateGoryTitle", "occurTime",
 * "content" and "statusText" values, and the status text is coloured according to the numeric
 * "status" value. Views are looked up once per inflated row and cached in a ViewHolder stored as
 * the view's tag.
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

public class XListWorkFormRecordsAdapter extends BaseAdapter {
	Context mContext;
	List<Map<String, String>> mItemData;

	public XListWorkFormRecordsAdapter(Context context,List<Map<String, String>> items) {
		mContext = context;
		mItemData = items;
	}

	@Override
	public int getCount() {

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
					R.layout.item_workform_records, null);
			viewHolder.tv_num = (TextView) convertView
					.findViewById(R.id.tv_item_workform_num);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_item_workform_title);
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_item_workform_date);
			viewHolder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_item_workform_state);
			viewHolder.tv_context = (TextView) convertView
					.findViewById(R.id.tv_item_workform_context);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> mMap = mItemData.get(position);
		// With a null map nothing is set, so a recycled row keeps the text and colour it showed
		// before.
		if (mMap != null) {
			viewHolder.tv_num.setText(mMap.get("id"));
			viewHolder.tv_status.setText(mMap.get("statusText"));
			viewHolder.tv_date.setText(mMap.get("occurTime"));
			viewHolder.tv_context.setText(mMap.get("content"));
			viewHolder.tv_title.setText(mMap.get("cateGoryTitle"));

			// status text colour by status code
			switch (Integer.parseInt(mMap.get("status"))) {
			case 1:
				// Colours are looked up from resources on each bind and set in every case, because
				// a recycled row may carry the colour of a different status.
				viewHolder.tv_status.setTextColor(mContext.getResources()
						.getColor(R.color.color_makeit));
				break;
			case 2:// 待反馈
				viewHolder.tv_status.setTextColor(mContext.getResources()
						.getColor(R.color.color_daifeedback));
				break;
			case 3:// 待确认
				viewHolder.tv_status.setTextColor(mContext.getResources()
						.getColor(R.color.color_daiqueren));
				break;
			case 4:// 待评价
				viewHolder.tv_status.setTextColor(mContext.getResources()
						.getColor(R.color.color_dai_pingjia));
				break;
			case 5:
				viewHolder.tv_status.setTextColor(mContext.getResources()
						.getColor(R.color.tv_6_black));
				break;
				default:
					viewHolder.tv_status.setTextColor(mContext.getResources()
							.getColor(R.color.tv_6_black));
					break;
			}

		}

		return convertView;
	}

	private static class ViewHolder {
		TextView tv_num, tv_title, tv_date, tv_status, tv_context;
	}

}
