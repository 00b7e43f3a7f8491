/*
 * Shows a pull-to-refresh list of profit-share records fetched by HTTP GET. onRefresh builds the
 * query from the merchant id plus every fragment argument. HttpUtils calls onPostGet, which stops
 * the refresh indicator, checks the reply and sets a new list adapter. The inflated view is kept
 * across onCreateView calls, so the first load runs only once per fragment instance.
 */
package com.fenrarix.newybb.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.newybb.adapter.MyFenrunXListAdapter;
import com.fenrarix.newybb.db.MyMearcher;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.xlistview.XListView;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的分润明细：按日列出团队交易的分润；参数（查询时的姓名、手机号）作查询条件
 */
public class MyFenRunDetailFragment extends Fragment implements XListView.IXListViewListener, HttpUtils.HttpListener {
	View fenrunView;
	XListView mListView;
	TextView tv_no;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing fenrunView keeps the list and its data when the fragment's view is recreated;
		// the first refresh fires only on the first inflation.
		if (fenrunView == null) {
			fenrunView = inflater.inflate(R.layout.fragment_myfenrun_list, null);
			tv_no = (TextView) fenrunView.findViewById(R.id.tv_fragment_records_no);
			mListView = (XListView) fenrunView.findViewById(R.id.list_records);
			// Paging is turned off, and onLoadMore does nothing.
			mListView.setPullLoadEnable(false);
			mListView.setXListViewListener(this);
			onRefresh();
		}
		// A cached view may still be attached to its old container. It must be detached first,
		// because adding a view that already has a parent to the new container would fail.
		ViewGroup parent = (ViewGroup) fenrunView.getParent();
		if (parent != null) {
			parent.removeView(fenrunView);
		}
		return fenrunView;
	}

	@Override
	public void onRefresh() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("MerchantId", UserInfo.getInfo().getMerchantId());
		Bundle args = getArguments();
		if (args != null) {
			// Every argument is read as a string, so a non-string extra becomes a null value. An
			// argument named MerchantId overwrites the user's id.
			for (String key : args.keySet()) {
				map.put(key, args.getString(key));
			}
		}
		HttpUtils.httpGet(HttpUtils.getUrlWithParas("http://pay.example:26008/api/jupos/getsubuserfenrun.html", map), this, 6163);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message msg) {
		// Runs first so the refresh header always closes, even when the reply is rejected below.
		mListView.stopRefresh();
		mListView.setRefreshTime(Util.getSystemTime());
		HttpResponse response = (HttpResponse) msg.obj;
		if (!HttpUtil.isHttpGet(getActivity(), response)) {
			return;
		}
		MyMearcher fenrun = HttpUtil.getMearcherFenRun(response.getResponseBody());
		if (!"00".equals(fenrun.getRespCode())) {
			ShowToast.showToast(getActivity(), fenrun.getMsg());
			return;
		}
		// The empty label is shown for a null or empty list. The adapter is set in both cases.
		boolean empty = fenrun.getMylist() == null || fenrun.getMylist().isEmpty();
		tv_no.setVisibility(empty ? View.VISIBLE : View.GONE);
		mListView.setAdapter(new MyFenrunXListAdapter(getActivity(), fenrun.getMylist()));
	}
}
