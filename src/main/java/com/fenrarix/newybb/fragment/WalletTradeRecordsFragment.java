/*
 * Shows one tab of the wallet history, chosen by the "code" argument set in instantiate. Code 6
 * calls the walletinterest endpoint with WALLET_TRADE_INTEREST; every other code calls
 * walletrecords with WALLET_TRADE_RECORDS. Each successful reply builds a fresh adapter from the
 * records list. Pull-to-refresh triggers onRefresh again, while load-more is switched off, so the
 * whole list comes in one request.
 */
package com.fenrarix.newybb.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.newybb.adapter.WalletInterestAdapter;
import com.fenrarix.newybb.adapter.WalletRecordsAdapter;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.xlistview.XListView;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 钱包明细的一页：code 1全部 2充值 3提现 5投资（钱包流水），6分润（分润记录）
 */
public class WalletTradeRecordsFragment extends Fragment implements XListView.IXListViewListener, HttpUtils.HttpListener {
	View recordsView;
	XListView mListView;
	TextView tv_norecords;

	/**
	 * Build instances through this method: isFenRun and onRefresh read getArguments() without a
	 * null check.
	 */
	public static WalletTradeRecordsFragment instantiate(String code) {
		WalletTradeRecordsFragment fragment = new WalletTradeRecordsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("code", code);
		fragment.setArguments(bundle);
		return fragment;
	}

	boolean isFenRun() {
		return "6".equals(getArguments().getString("code"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so when the pager creates the view again it is reused
		// without a new request; only the first creation loads data.
		if (recordsView == null) {
			recordsView = inflater.inflate(R.layout.fragment_wallet_traderecords, null);
			tv_norecords = (TextView) recordsView.findViewById(R.id.tv_wallet_norecords);
			mListView = (XListView) recordsView.findViewById(R.id.xlistview_wallet_records);
			mListView.setPullLoadEnable(false);
			mListView.setXListViewListener(this);
			onRefresh();
		}
		// A view can have only one parent, so it is detached from the old container before being
		// returned; otherwise adding it again would throw IllegalStateException.
		ViewGroup parent = (ViewGroup) recordsView.getParent();
		if (parent != null) {
			parent.removeView(recordsView);
		}
		return recordsView;
	}

	@Override
	public void onRefresh() {
		String telNo = UserInfo.getInfo().getTelNo();
		Map<String, String> map = new HashMap<String, String>();
		map.put("telNo", telNo);
		// The code goes to the server unchanged as the record type, e.g. "3" for withdrawals.
		map.put("type", getArguments().getString("code"));
		try {
			map.put("signature", Util.calcMD5(telNo + UserInfo.getInfo().getMacKey()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isFenRun()) {
			HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp() + "walletinterest.htm", map), this,
					StaticArguments.WALLET_TRADE_INTEREST);
		} else {
			HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp() + "walletrecords.htm", map), this,
					StaticArguments.WALLET_TRADE_RECORDS);
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onPreGet() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPostGet(Message msg) {
		if (getActivity() == null) {
			return;
		}
		// The refresh indicator is stopped before any error check so it never keeps spinning after
		// a failed request.
		mListView.stopRefresh();
		mListView.setRefreshTime(Util.getSystemTime());
		HttpResponse response = (HttpResponse) msg.obj;
		if (!HttpUtil.isHttpGet(getActivity(), response)) {
			return;
		}
		// The parser is chosen by request code and the adapter by isFenRun. Both agree because
		// onRefresh picked the request code from isFenRun.
		Map<String, Object> result = msg.what == StaticArguments.WALLET_TRADE_INTEREST
				? HttpUtil.getWalletInterest(response.getResponseBody())
				: HttpUtil.getWalletRecords(response.getResponseBody());
		if (result == null) {
			ShowToast.showToast(getActivity(), R.string.txt_request_error);
			return;
		}
		if (!"00".equals(result.get("respCode"))) {
			ShowToast.showToast(getActivity(), (String) result.get("msg"));
			return;
		}
		List<Map<String, String>> records = (List<Map<String, String>>) result.get("records");
		// An empty list shows the placeholder, but a new adapter is still set so that rows from an
		// earlier load are cleared.
		tv_norecords.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
		BaseAdapter adapter = isFenRun() ? new WalletInterestAdapter(getActivity(), records)
				: new WalletRecordsAdapter(getActivity(), records);
		mListView.setAdapter(adapter);
	}
}
