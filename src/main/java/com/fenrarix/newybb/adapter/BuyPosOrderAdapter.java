/*
 * Binds a list of BuyPosOrder records to rows of item_xlistview. Each row shows the order id, the
 * amount, the date part of the time and a status label. The adapter keeps its own reference to the
 * same list it gives to ArrayAdapter, and getCount, getItem and getPosition read that reference,
 * so outside changes to the list show up after notifyDataSetChanged. getView reuses rows through a
 * ViewHolder kept in the view's tag, so any field it does not set again keeps the value from the
 * row's previous order.
 */
package com.fenrarix.newybb.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.newybb.db.BuyPosOrder;

import java.util.List;

/**
 * 购买pos订单带返回数据的ArrayAdapter
 * 
 * @see {@link ArrayAdapter}
 */
@SuppressLint("ResourceAsColor")
public class BuyPosOrderAdapter extends ArrayAdapter<BuyPosOrder> {

	/**
	 * Same list object passed to the superclass; the overrides below read it directly.
	 */
	List<BuyPosOrder> orderList;
	Context mContext;

	public BuyPosOrderAdapter(Context activity, List<BuyPosOrder> orderList) {
		super(activity, 0, orderList);
		this.orderList = orderList;
		mContext = activity;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public BuyPosOrder getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public int getPosition(BuyPosOrder item) {
		return orderList.indexOf(item);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder localViewHolder;
		BuyPosOrder mOrder = this.getItem(position);
		if (view == null) {
			localViewHolder = new ViewHolder();
			// The adapter's context must be an Activity, since it is cast here to reach its layout
			// inflater; any other Context throws ClassCastException when the first row is built.
			view = ((Activity) this.getContext()).getLayoutInflater().inflate(
					R.layout.item_xlistview, null);

			localViewHolder.tv_order_id = (TextView) view
					.findViewById(R.id.tv_xlistview_one);
			// The amount goes to the third slot and the time to the second.
			localViewHolder.tv_money = (TextView) view
					.findViewById(R.id.tv_xlistview_three);
			localViewHolder.tv_time = (TextView) view
					.findViewById(R.id.tv_xlistview_two);
			localViewHolder.tv_status = (TextView) view
					.findViewById(R.id.tv_xlistview_four);
			localViewHolder.layout_back = (LinearLayout) view
					.findViewById(R.id.layout_xlistview_contains);

			// The holder is stored in the tag so the else branch can recover the five views
			// without calling findViewById again.
			view.setTag(localViewHolder);
		} else {
			localViewHolder = (ViewHolder) view.getTag();
		}

		localViewHolder.tv_order_id.setText("订单号:" + mOrder.getId());

		localViewHolder.tv_money.setText("金额:  " + mOrder.getMoney());
		// Keeps only the text before the first space, so a value of the form "day time" shows just
		// the day part; a time with no space makes indexOf return -1, and subSequence then throws.
		localViewHolder.tv_time.setText(mOrder.getTime().subSequence(0,
				mOrder.getTime().indexOf(" ")));

		// Statuses 1 to 5 share one text colour and a white background; only 6 gets its own
		// background. Any other status leaves tv_status and the background as the reused row had
		// them.
		switch (mOrder.getStatus()) {
		// Status labels: 1 waiting for payment, 2 paid, 3 cancelled, 4 shipped, 5 preparing stock,
		// 6 awaiting confirmation.
		case 1:
			localViewHolder.tv_status.setText("等待付款");
			localViewHolder.tv_status.setTextColor(Color.parseColor("#1d89b8"));
			localViewHolder.layout_back.setBackgroundColor(Color
					.parseColor("#FFFFFFFF"));
			break;
		case 2:
			localViewHolder.tv_status.setText("已支付");
			localViewHolder.tv_status.setTextColor(Color.parseColor("#1d89b8"));
			localViewHolder.layout_back.setBackgroundColor(Color
					.parseColor("#FFFFFFFF"));
			break;
		case 3:
			localViewHolder.tv_status.setText("已取消");
			localViewHolder.tv_status.setTextColor(Color.parseColor("#1d89b8"));
			localViewHolder.layout_back.setBackgroundColor(Color
					.parseColor("#FFFFFFFF"));
			break;
		case 4:
			localViewHolder.tv_status.setText("已发货");
			localViewHolder.tv_status.setTextColor(Color.parseColor("#1d89b8"));
			localViewHolder.layout_back.setBackgroundColor(Color
					.parseColor("#FFFFFFFF"));
			break;

		case 5:
			localViewHolder.tv_status.setText("备货中");
			localViewHolder.tv_status.setTextColor(Color.parseColor("#1d89b8"));
			localViewHolder.layout_back.setBackgroundColor(Color
					.parseColor("#FFFFFFFF"));
			break;
		case 6:
			localViewHolder.tv_status.setText("待确认");
			localViewHolder.tv_status.setTextColor(Color.parseColor("#1d89b8"));
			// 设置不同背景色
			localViewHolder.layout_back.setBackgroundColor(Color
					.parseColor("#FFE2CF"));
			break;

		default:
			break;
		}

		return view;
	}

	class ViewHolder {
		TextView tv_order_id;
		TextView tv_money;
		TextView tv_time;
		TextView tv_status;
		LinearLayout layout_back;
	}

}
