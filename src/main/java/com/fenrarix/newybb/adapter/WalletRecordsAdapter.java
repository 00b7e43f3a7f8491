/*
 * Lists wallet transaction maps in item_wallet_records. Each row shows money_number, trade_time
 * and a label chosen from the trade_type code. Rows are inflated once and reuse a ViewHolder
 * stored as the view tag.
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

public class WalletRecordsAdapter extends BaseAdapter {
	Context mContext;
	List<Map<String, String>> mItemData;

	// 构造器
	public WalletRecordsAdapter(Context mContext,
			List<Map<String, String>> data) {
		this.mContext = mContext;
		mItemData = data;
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
					R.layout.item_wallet_records, null);

			viewHolder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_item_wallet_records_type);
			viewHolder.tv_amount = (TextView) convertView
					.findViewById(R.id.tv_item_wallet_records_amount);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_item_wallet_records_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> mMap = mItemData.get(position);
		if (mMap != null) {
			// toString is called on the values of money_number, trade_time and trade_type, so
			// every map must hold all three keys. A missing key throws NullPointerException.
			viewHolder.tv_amount.setText(mMap.get("money_number").toString());

			viewHolder.tv_time.setText(mMap.get("trade_time").toString());

			String str_type = mMap.get("trade_type").toString();
			// This is the label for any code not matched below. That covers 8 to 12, anything
			// above 26, and any code that is not in exactly the same form.
			String str_chiness_type = "不详";

			// Matching is exact string equality against codes 1 to 7 and 13 to 26. For example,
			// "13" selects the offline top-up label, while "013" or " 13" fall through to the
			// default.
			if ("1".equals(str_type)) {
				str_chiness_type = "网上充值";
			} else if ("2".equals(str_type)) {
				str_chiness_type = "网上提现";
			} else if ("3".equals(str_type)) {
				str_chiness_type = "用户借贷";
			} else if ("4".equals(str_type)) {
				str_chiness_type = "用户定投投资";
			} else if ("5".equals(str_type)) {
				str_chiness_type = "用户散标投资";
			} else if ("6".equals(str_type)) {
				str_chiness_type = "债权购买";
			} else if ("7".equals(str_type)) {
				str_chiness_type = "债权卖出";
			} else if ("13".equals(str_type)) {
				str_chiness_type = "线下充值";
			} else if ("14".equals(str_type)) {
				str_chiness_type = "代理商分润";
			} else if ("15".equals(str_type)) {
				str_chiness_type = "代理商T0资金转移（充值）";
			} else if ("16".equals(str_type)) {
				str_chiness_type = "代理商T0资提现至T0资金池";
			} else if ("17".equals(str_type)) {
				str_chiness_type = "JPOS刷卡充值";
			} else if ("18".equals(str_type)) {
				str_chiness_type = "JPOS微信充值";
			} else if ("19".equals(str_type)) {
				str_chiness_type = "移动客户端快捷支付";
			} else if ("20".equals(str_type)) {
				str_chiness_type = "移动客户端微信支付";
			} else if ("21".equals(str_type)) {
				str_chiness_type = "快捷支付充值";
			} else if ("22".equals(str_type)) {
				str_chiness_type = "微信充值";
			} else if ("23".equals(str_type)) {
				str_chiness_type = "支付宝充值 ";
			} else if ("24".equals(str_type)) {
				str_chiness_type = "刷卡充值";
			} else if("25".equals(str_type)){
				str_chiness_type = "钱包提现";
			}else if("26".equals(str_type)){
				str_chiness_type = "活期利息";
			}
			// The label is set on every call, so a recycled row never keeps the type of its
			// earlier item.
			viewHolder.tv_type.setText(str_chiness_type);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_type;
		TextView tv_amount;
		TextView tv_time;
	}
}
