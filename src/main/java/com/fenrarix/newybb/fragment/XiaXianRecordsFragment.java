/*
 * Lists the merchant's sub-users at one level, filtered by the status passed to instantiate. The
 * view is inflated once and kept in xiaxianView. Later onCreateView calls detach it from its old
 * parent and return it again, so the first request fires only once per fragment instance.
 * onRefresh merges the merchant id, the level type from MyMearcher and every argument into the
 * query. onPostGet builds a fresh adapter from the parsed list on each reply.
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
import com.fenrarix.newybb.adapter.XiaXianRecordsAdapter;
import com.fenrarix.newybb.db.MyMearcher;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.xlistview.XListView;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的下线：某一等级（MyMearcher的mearcher_type）下按状态列出的商户；参数里的每一项都作查询条件
 */
public class XiaXianRecordsFragment extends Fragment implements XListView.IXListViewListener, HttpUtils.HttpListener {
	View xiaxianView;
	XListView mListView;
	TextView tv_norecords;

	/** status：2全部 1认证通过 0审核中 3未完善 4未激活 */
	public static XiaXianRecordsFragment instantiate(String status) {
		XiaXianRecordsFragment fragment = new XiaXianRecordsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("status", status);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing the view keeps the loaded list and avoids a second initial request when the
		// fragment's view is rebuilt.
		if (xiaxianView == null) {
			xiaxianView = inflater.inflate(R.layout.fragment_xiaxian_records, null);
			tv_norecords = (TextView) xiaxianView.findViewById(R.id.tv_xiaxian_norecords);
			mListView = (XListView) xiaxianView.findViewById(R.id.xlistview_xiaxian_records);
			mListView.setPullLoadEnable(false);
			mListView.setXListViewListener(this);
			onRefresh();
		}
		// A View can have only one parent. Returning the cached view while it is still attached to
		// its old container would throw when the framework adds it again.
		ViewGroup parent = (ViewGroup) xiaxianView.getParent();
		if (parent != null) {
			parent.removeView(xiaxianView);
		}
		return xiaxianView;
	}

	@Override
	public void onRefresh() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("MerchantId", UserInfo.getInfo().getMerchantId());
		map.put("type", MyMearcher.getInfo().getMearcher_type());
		Bundle args = getArguments();
		// Arguments are copied after the two fixed keys, so an argument named "MerchantId" or
		// "type" would override them. Every argument is read as a String.
		for (String key : args.keySet()) {
			map.put(key, args.getString(key));
		}
		// onPostGet treats every reply the same way and does not look at this tag.
		HttpUtils.httpGet(HttpUtils.getUrlWithParas("http://pay.example:26008/api/jupos/getsubuserlist.html", map), this, 6162);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message msg) {
		// The header is reset first, so pull-to-refresh ends even when the request failed.
		mListView.stopRefresh();
		mListView.setRefreshTime(Util.getSystemTime());
		HttpResponse response = (HttpResponse) msg.obj;
		if (!HttpUtil.isHttpGet(getActivity(), response)) {
			return;
		}
		MyMearcher xiaxian = HttpUtil.getXiaxianStatus(response.getResponseBody());
		// Comparing from the literal side means a null respCode counts as a failure and shows the
		// message.
		if (!"00".equals(xiaxian.getRespCode())) {
			ShowToast.showToast(getActivity(), xiaxian.getMsg());
			return;
		}
		boolean empty = xiaxian.getMylist() == null || xiaxian.getMylist().isEmpty();
		tv_norecords.setVisibility(empty ? View.VISIBLE : View.GONE);
		// A new adapter on every successful reply replaces the old rows rather than appending to
		// them.
		mListView.setAdapter(new XiaXianRecordsAdapter(getActivity(), xiaxian.getMylist()));
	}
}
