/*
 * Shows the list of consumption trades that can be revoked, and opens a trade's detail when it is
 * tapped. onCreateView builds the view once, shows a loading dialog and calls getRevokeRecords,
 * which sends a signed GET. onPostGet receives the response under Revoke_List, replaces items and
 * rebuilds the adapter. Pull-to-refresh clears items and requests the list again. A tap sends
 * Revoke_Detail with the record's id to the host activity, and deleteByTradeId lets the host drop
 * a revoked trade from the same items list.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.adapter.XListAdapter;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.xlistview.XListView;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消费撤销列表
 * 
 * @title RevokeListFragment
 * @package com.fenrarix.newybb.fragment
 */
public class RevokeListFragment extends Fragment implements HttpUtils.HttpListener,
		XListView.IXListViewListener {
	/* 列表界面 */
	View mSearchListView;
	/* 数据列表 */
	XListView mListView;
	/**
	 * items is shared by the adapter, the click handler and deleteByTradeId; a successful response
	 * replaces the whole reference.
	 */
	ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	LinearLayout layout_action;
	XListAdapter mListAdapter;

	/* 没有数据 */
	TextView tv_no;
	/* 总笔数 总金额 */
	TextView tv_num, tv_amount;

	OnFragmentChangeListener mChangeListener;

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OnFragmentChangeListener, otherwise this cast throws
		// ClassCastException when the fragment is attached.
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached in a field, so the loading dialog and the first request happen only
		// on the first creation; later calls reuse the same view and its data.
		if (mSearchListView == null) {
			// 创建界面
			mSearchListView = inflater.inflate(
					R.layout.fragment_records_list, null);
			tv_no = (TextView) mSearchListView
					.findViewById(R.id.tv_fragment_records_no);
			// 隐藏操作栏
			layout_action = (LinearLayout) mSearchListView
					.findViewById(R.id.layout_records_action);
			layout_action.setVisibility(View.GONE);
			/* 数据列表 */
			mListView = (XListView) mSearchListView
					.findViewById(R.id.list_records);
			/* 允许下拉刷新 */
			mListView.setPullRefreshEnable(true);
			// Load-more stays off because every record arrives in one response; onLoadMore does
			// nothing.
			mListView.setPullLoadEnable(false);
			/* 设置下拉刷新的回调函数 */
			mListView.setXListViewListener(this);
			/* 设置列表的单击事件 */
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// The tapped position is reduced by one before indexing items, so position 1 maps
				// to items[0] (position 0 is the list's pull-to-refresh header).
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					/* 通知切换界面 */
					Message mRevokeMsg = new Message();
					/* 标识消息 */
					mRevokeMsg.what = StaticArguments.Revoke_Detail;
					/* 对应的消费流水号 */
					mRevokeMsg
							.obj = items.get(arg2 - 1).get("id");
					mChangeListener.onChange(mRevokeMsg);
				}

			});
			/* 交易金额和交易笔数 */
			tv_amount = (TextView) mSearchListView
					.findViewById(R.id.tv_records_money);
			tv_num = (TextView) mSearchListView
					.findViewById(R.id.tv_records_num);
			/* 赋值操作放到数据获取之后 */
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			/* 获取数据 */
			getRevokeRecords();
		}
		/* 从当前父容器中移除 */
		ViewGroup parent = (ViewGroup) mSearchListView.getParent();
		// The cached view may still be attached to a previous container, and returning a view that
		// already has a parent would make the fragment manager throw IllegalStateException.
		if (parent != null) {
			parent.removeView(mSearchListView);
		}
		return mSearchListView;
	}

	@Override
	public void onPreGet() {

	}

	@Override
	public void onPostGet(Message message) {
		// The dialog is closed for every response, including ones that fail HttpUtil.isHttpGet.
		LoadingDialog.closeDialog();
		switch (message.what) {
		case StaticArguments.Revoke_List:
			/* 停止加载 */
			onLoad();
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			if (HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
				/* 收到数据 */
				Map<String, Object> mListMap = HttpUtil
						.getTradeListInfo(mHttpResponse.getResponseBody());
				if (mListMap != null && !mListMap.isEmpty()) {
					// Only respCode "00" counts as success; any other code leaves the current rows
					// in place.
					if (mListMap.get("respCode").equals("00")) {
						tv_no.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> mList = (ArrayList<Map<String, Object>>) mListMap
								.get("records");
						// items now points at the parsed list itself, so later deletes and clears
						// act on the list that the new adapter shows.
						items = (ArrayList<Map<String, Object>>) mList;
						/* 构建数据适配器 */
						mListAdapter = new XListAdapter(getActivity(), items,
								R.layout.item_xlistview, new String[] { "asn",
										"amount", "recordTime", "isResearch" },
								new int[] { R.id.tv_xlistview_one,
										R.id.tv_xlistview_three,
										R.id.tv_xlistview_four,
										R.id.layout_xlistview_contains });
						// A new adapter is needed because items is a new reference. It binds asn,
						// amount, recordTime and isResearch to the four row views.
						mListView.setAdapter(mListAdapter);
						/* 总笔数 总金额 */
						tv_amount.setText((String) mListMap.get("totalAmount"));
						// Both totals are shown exactly as the server's strings, with no
						// formatting.
						tv_num.setText((String) mListMap.get("total"));
					} else {
						// The "no data" text appears only when nothing is listed. After a
						// pull-to-refresh, onRefresh has already emptied items, so a failed
						// refresh shows it.
						if (items == null || items.size() == 0) {
							tv_no.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
						String msg = (String) mListMap.get("msg");
						if (msg != null && !msg.isEmpty()) {
							ShowToast.showToast(getActivity(), msg);
						}
					}
				}
			}
			break;
		}
	}

	/* 回调函数 停止刷新和加载 */
	private void onLoad() {
		// Both the refresh and load-more states are reset so the header or footer stops spinning,
		// whichever one started the request.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		/* 设置刷新时间 */
		mListView.setRefreshTime(Util.getSystemTime());
	}

	@Override
	public void onRefresh() {
		// Clearing in place and notifying removes the old rows at once, before the new response
		// arrives.
		items.clear();
		// The adapter is null until the first successful response.
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
		/* 获取数据 */
		getRevokeRecords();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 网络获取交易撤单列表
	 */
	private void getRevokeRecords() {
		/* 获取用户信息 本地数据库中 */
		String mackey = UserInfo.getInfo().getMacKey();
		String telNo = UserInfo.getInfo().getTelNo();
		/* 组装签名因子 */
		String signature = "";
		// The signature is the MD5 of telNo followed by the MAC key; if hashing throws, it stays
		// empty and the request is still sent.
		try {
			signature = Util.calcMD5(telNo + mackey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		/* 准备请求参数 */
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("telNo", telNo);
		mMap.put("signature", signature);
		// The response comes back through onPostGet tagged with Revoke_List.
		String url = HttpUtils.getUrlWithParas(HttpURL.getHttp()
				+ HttpURL.getRevokeTradeList, mMap);
		/* 获取交易的列表信息 */
		HttpUtils.httpGet(url, RevokeListFragment.this, StaticArguments.Revoke_List);
	}

	/**
	 * 删除一个已经撤销的交易
	 * 
	 * @param mTradeId
	 */
	public void deleteByTradeId(String mTradeId) {
		// The loop removes only the first row whose id matches and returns right away, so the
		// cached length and the shifted indices are never used after a removal; if no id matches,
		// nothing changes.
		int length = items.size();
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				if (StringUtils.isEquals((String) items.get(i).get("id"), mTradeId)) {
					/* 删除交易数据 */
					items.remove(i);
					mListAdapter.notifyDataSetChanged();
					/* 退出循环 */
					return;
				}
			}
		}
	}

}
