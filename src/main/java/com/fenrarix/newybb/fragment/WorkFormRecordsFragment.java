/*
 * Lists the merchant's submitted work orders and opens one when it is tapped. onCreateView sets up
 * an XListView with pull-to-refresh only and binds the adapter to items. It then calls onRefresh
 * directly, so the first load and every later pull go through the same signed GET, whose reply
 * lands in onPostGet. onPostGet always ends the refresh animation, then replaces items and toggles
 * the empty-state text. A tap sends that row's id to the host through OnFragmentChangeListener.
 * URL is package-visible because WorkFormQuestionListFragment builds its request on it.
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
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.adapter.XListWorkFormRecordsAdapter;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.xlistview.XListView;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的工单：商户提交过的工单，点一行看详情（1199）
 */
public class WorkFormRecordsFragment extends Fragment implements HttpUtils.HttpListener,
		XListView.IXListViewListener {
	/** 工单接口的地址 */
	static final String URL = "http://server.example:26008/api/jupos/workorder/";

	XListView mListView;
	TextView tv_no;
	/**
	 * The adapter holds this list, so it is changed in place instead of being reassigned;
	 * otherwise the adapter would keep showing the old rows.
	 */
	List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	XListWorkFormRecordsAdapter mAdapter;
	OnFragmentChangeListener mChangeListener;

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException when the host activity does not implement
		// OnFragmentChangeListener.
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_workform_records, null);
		tv_no = (TextView) v.findViewById(R.id.tv_fragment_workform_records_no);
		mListView = (XListView) v.findViewById(R.id.list_fragment_workform_records);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mAdapter = new XListWorkFormRecordsAdapter(getActivity(), items);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0行是下拉刷新的头部
				Message msg = new Message();
				msg.what = StaticArguments.WORKFORM_DETAIL;
				// ListView positions count the header row, so tapping position 3 reads
				// items.get(2).
				msg.obj = items.get(position - 1).get("id");
				mChangeListener.onChange(msg);
			}
		});
		onRefresh();
		return v;
	}

	/** 带商户手机号与签名MD5(telNo+macKey)的请求参数 */
	static Map<String, String> signedParams() {
		// The signature is the lowercase hex MD5 of telNo followed directly by macKey, and both
		// values come from the UserInfo singleton.
		String telNo = UserInfo.getInfo().getTelNo();
		Map<String, String> map = new HashMap<String, String>();
		map.put("telNo", telNo);
		try {
			// If hashing throws, the exception is only logged and the map goes out with telNo but
			// no signature key.
			map.put("signature", Util.calcMD5(telNo + UserInfo.getInfo().getMacKey()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	@Override
	public void onRefresh() {
		// Every refresh uses the WORKFORM_RECORDS tag, which onPostGet checks before parsing.
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(URL + "query_list.html", signedParams()), this, StaticArguments.WORKFORM_RECORDS);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onPreGet() {
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onPostGet(Message message) {
		if (getActivity() == null) {
			return;
		}
		// The header is collapsed before any reply checks, so the refresh animation ends even when
		// the request failed.
		mListView.stopRefresh();
		mListView.setRefreshTime(Util.getSystemTime());
		HttpResponse mHttpResponse = (HttpResponse) message.obj;
		// Replies with another tag, or ones HttpUtil.isHttpGet rejects, are dropped after the
		// header reset.
		if (message.what != StaticArguments.WORKFORM_RECORDS || !HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
			return;
		}
		Map<String, Object> map = HttpUtil.getWorkFormRecords(mHttpResponse.getResponseBody());
		if (map == null || map.isEmpty()) {
			ShowToast.showToast(getActivity(), R.string.txt_request_error);
		} else if (map.get("respCode").equals("00")) {
			// Clearing first makes each refresh replace the rows instead of appending, so repeated
			// pulls do not duplicate orders.
			items.clear();
			items.addAll((List<Map<String, String>>) map.get("wordOrderList"));
			mAdapter.notifyDataSetChanged();
			// The "no records" text is shown only when the server returned zero orders.
			tv_no.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		} else {
			ShowToast.showToast(getActivity(), (String) map.get("msg"));
		}
	}
}
