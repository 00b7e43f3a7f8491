/*
 * Order detail screen for the order currently held in BuyPosInfoList. It fills its fields from
 * that order at once, then refreshes them with an order-info request (code 3). The pay button
 * appears only for status 1 or 6 and sends a pay request (code 4). onPostGet tells the two replies
 * apart by message.what: code 3 has HttpUtil.getOrderInfo parse the body, after which changeView
 * re-reads the order. Any other code prepares QuickInfo for quick pay and hands
 * StaticArguments.PAY to the host activity.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.BuyPosInfoList;
import com.fenrarix.newybb.db.BuyPosOrder;
import com.fenrarix.newybb.db.QuickInfo;
import com.fenrarix.utils.HttpUtil;

/**
 * 商城的订单详情（OrderType：1刚下的单，2从订单列表点开）；未付的订单用快捷支付付款（1045）
 */
public class BuyCardThreeFragment extends Fragment implements HttpUtils.HttpListener {
	/**
	 * Indexed directly by the order's status code, so status 1 maps to the second entry and index
	 * 0 is blank.
	 */
	static final String[] STATUS = { "", "等待付款", "已支付", "已取消", "已发货", "备货中", "待确认" };
	OnFragmentChangeListener mChangeListener;
	View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mChangeListener = (OnFragmentChangeListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_buypos_three, null);
		view.findViewById(R.id.btn_buy_three_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyCardOneFragment.get(getActivity(), BuyCardThreeFragment.this, HttpURL.payOrder, 4, "orderId",
						BuyPosInfoList.getBuyPosOrder().getId());
			}
		});
		// Drawn from the cached order first, so the screen is filled while the refresh request is
		// in flight.
		changeView();
		BuyCardOneFragment.get(getActivity(), this, HttpURL.getOrderInfo, 3, "orderId", BuyPosInfoList.getBuyPosOrder().getId());
		return view;
	}

	/**
	 * 按当前订单重填各栏
	 */
	public void changeView() {
		BuyPosOrder order = BuyPosInfoList.getBuyPosOrder();
		setText(R.id.tv_buy_three_id, order.getId());
		setText(R.id.tv_buy_three_status, STATUS[order.getStatus()]);
		setText(R.id.tv_buy_three_type, order.getType());
		setText(R.id.tv_buy_three_num, order.getNum());
		setText(R.id.tv_buy_three_money, order.getMoney());
		setText(R.id.tv_buy_three_name, order.getName());
		setText(R.id.tv_buy_three_address, order.getAddress());
		setText(R.id.tv_buy_three_phone, order.getPhone());
		// Only statuses 1 and 6 show the pay button; every other status hides it.
		view.findViewById(R.id.btn_buy_three_sure).setVisibility(
				order.getStatus() == 1 || order.getStatus() == 6 ? View.VISIBLE : View.GONE);
	}

	void setText(int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message message) {
		String body = BuyCardOneFragment.body(getActivity(), message);
		if (body == null) {
			return;
		}
		if (message.what == 3) {
			HttpUtil.getOrderInfo(body);
			changeView();
		} else {
			// 快捷支付以type "3"付商城订单，付款后带结果回到BuyCardActivity
			QuickInfo.getInfo().setType("3");
			// The money text carries a trailing 元, which is stripped so QuickInfo gets a plain
			// number: "99.00元" becomes "99.00".
			QuickInfo.getInfo().setAmount(BuyPosInfoList.getBuyPosOrder().getMoney().replace("元", ""));
			Message msg = new Message();
			msg.what = StaticArguments.PAY;
			mChangeListener.onChange(msg);
		}
	}
}
