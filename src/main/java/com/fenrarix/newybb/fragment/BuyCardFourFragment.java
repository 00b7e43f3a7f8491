/*
 * Shows the mall order list. On creation it requests the list through BuyCardOneFragment.get with
 * code 5. onPostGet lets BuyCardOneFragment.body vet the response before HttpUtil.getOrderList
 * parses it into an "orderList" entry, which fills the ListView; the empty notice appears when
 * that list has no orders. Tapping a row stores that order in BuyPosInfoList, where
 * BuyCardThreeFragment reads the current order, and sends 1075 to the host activity.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.adapter.BuyPosOrderAdapter;
import com.fenrarix.newybb.db.BuyPosInfoList;
import com.fenrarix.newybb.db.BuyPosOrder;
import com.fenrarix.utils.HttpUtil;

import java.util.List;
import java.util.Map;

/**
 * 商城的订单列表，点一个订单看详情（1075）
 */
public class BuyCardFourFragment extends Fragment implements HttpUtils.HttpListener {
	OnFragmentChangeListener mChangeListener;
	ListView list_order;
	View tv_no;
	List<BuyPosOrder> orders;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mChangeListener = (OnFragmentChangeListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_buypos_four, null);
		list_order = (ListView) view.findViewById(R.id.list_buy_four_hositry);
		tv_no = view.findViewById(R.id.tv_fragment_buypos_order_no);
		list_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// orders is assigned only after a successful response, and the adapter is built
				// from that same list, so a row position always indexes the matching order.
				BuyPosInfoList.setBuyPosOrder(orders.get(position));
				Message msg = new Message();
				msg.what = 1075;
				mChangeListener.onChange(msg);
			}
		});
		BuyCardOneFragment.get(getActivity(), this, HttpURL.getOrderList, 5);
		return view;
	}

	@Override
	public void onPreGet() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPostGet(Message message) {
		String body = BuyCardOneFragment.body(getActivity(), message);
		Map<String, Object> map = body == null ? null : HttpUtil.getOrderList(body);
		// The map is null when the request failed, when respCode was not "00" (body has already
		// shown a toast), or when parsing gave nothing. The list and the notice then stay as they
		// were.
		if (map == null) {
			return;
		}
		orders = (List<BuyPosOrder>) map.get("orderList");
		tv_no.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
		list_order.setAdapter(new BuyPosOrderAdapter(getActivity(), orders));
	}
}
