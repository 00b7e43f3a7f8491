/*
 * Fetches a signed list of today's records for the logged-in user and shows them with their count
 * and total amount. onCreateView inflates and caches the root view once, shows a loading dialog
 * and calls onRefresh; pull-to-refresh calls the same method. getTodayRecords sends an
 * asynchronous GET whose reply comes back to onPostGet tagged Repayment_Today. onPostGet closes
 * the dialog, stops the list's refresh animation, and then either rebuilds the adapter from the
 * reply or shows the empty placeholder and the server message.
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
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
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

public class RechargeTodayFragment extends Fragment implements XListView.IXListViewListener, HttpUtils.HttpListener{

	View recordsTodayView;
	
	XListView mListView;
	ArrayList<Map<String, Object>> items = new ArrayList<Map<String,Object>>(); 
	XListAdapter mListAdapter;
	
	TextView tv_no;
	
	TextView tv_amount, tv_num;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built only once per fragment instance and later calls reuse it, so the
		// loading dialog and the first request happen only on first creation.
		if(recordsTodayView == null){
			recordsTodayView = inflater.inflate(R.layout.fragment_records_list, null);
			
			tv_no = (TextView) recordsTodayView.findViewById(R.id.tv_fragment_records_no);
			
			mListView = (XListView) recordsTodayView.findViewById(R.id.list_records);
			// Only pull-down refresh drives reloads here, because onLoadMore does nothing.
			mListView.setPullLoadEnable(false);
			mListView.setXListViewListener(this);
			
			tv_amount = (TextView) recordsTodayView.findViewById(R.id.tv_records_money);
			tv_num = (TextView) recordsTodayView.findViewById(R.id.tv_records_num);
			
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			onRefresh();
		}
		//缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。 
        ViewGroup parent = (ViewGroup) recordsTodayView.getParent(); 
        if (parent != null) { 
            parent.removeView(recordsTodayView); 
        } 
		return recordsTodayView;
	}
	
	@Override
	public void onPostGet(Message message) {
		if (getActivity() == null) {// 应答到时此页已不在（如屏幕已旋转）
			return;
		}
		// The dialog is closed before the message type is checked, so any reply reaching a live
		// fragment dismisses it.
		LoadingDialog.closeDialog();
		switch (message.what) {
		case StaticArguments.Repayment_Today:			
			onLoad();
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			if(HttpUtil.isHttpGet(getActivity(), mHttpResponse)){
				Map<String, Object> mListMap = HttpUtil.getTradeListInfo(mHttpResponse.getResponseBody());
				if(mListMap == null || mListMap.isEmpty()){
					ShowToast.showToast(getActivity(), R.string.txt_request_error);
					return;
				}
				// Only a respCode of "00" fills the list. Each such reply builds a new adapter
				// over the returned records, so the rows are replaced, never appended.
				if(mListMap.get("respCode").equals("00")){
					tv_no.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					
					List<Map<String, Object>> mList = (ArrayList<Map<String, Object>>) mListMap.get("records");

					items = (ArrayList<Map<String, Object>>) mList;
					mListAdapter = new XListAdapter(getActivity(), items, R.layout.item_xlistview, 
							new String[]{"asn", "amount", "recordTime", "isResearch"}, 
							new int[]{R.id.tv_xlistview_one, R.id.tv_xlistview_three, R.id.tv_xlistview_four, R.id.layout_xlistview_contains});
					//设置适配器
					mListView.setAdapter(mListAdapter);
					
					tv_amount.setText((String)mListMap.get("totalAmount"));
					tv_num.setText((String)mListMap.get("total"));
				}else{
					// The placeholder appears only when nothing was loaded before, so a failed
					// refresh keeps the rows already on screen and only shows the server's msg.
					if(items == null||items.size()==0){
						tv_no.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
					String msg = (String) mListMap.get("msg");
					if(msg!=null&&!msg.isEmpty()){
						ShowToast.showToast(getActivity(), msg);
					}
				}
			}
			break;
		}
		
	}
	
	@Override
	public void onPreGet() {
		
	}
	
	/**
	 * Called for every matching reply, so the list header stops its spinner and shows the time of
	 * the latest response.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Util.getSystemTime());
	}
	
	@Override
	public void onRefresh() {
		getTodayRecords();
	}

	@Override
	public void onLoadMore() {

	}
	
	/**
	 * 根据用户id获取交易记录
	 */
	private void getTodayRecords() {	
		String mackey = UserInfo.getInfo().getMacKey();
		String telNo = UserInfo.getInfo().getTelNo();
		String type = "13";
		String signature = "";
		try {
			// The signature is the MD5 of telNo, the fixed type and the user's MAC key, joined in
			// that order. If hashing throws, the stack trace is printed, signature keeps its
			// initial value, and the request is still sent.
			signature = Util.calcMD5(telNo + type + mackey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("telNo", telNo);
		mMap.put("type", type);
		mMap.put("signature", signature);
		
		String mHttp = HttpURL.getHttp() + HttpURL.getRepaymentToday;
		String mUrl = HttpUtils.getUrlWithParas(mHttp, mMap);
		// The request is asynchronous; this fragment is the listener, and
		// StaticArguments.Repayment_Today is the tag that onPostGet matches.
		HttpUtils.httpGet(mUrl, this, StaticArguments.Repayment_Today);
	}
	
	
}
