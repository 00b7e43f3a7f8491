/*
 * Loads the user's trade history ten records at a time, shows the count and total amount, and
 * opens a detail screen when a row is tapped. onCreateView caches the root view and starts the
 * first load through onRefresh, while pulling up the list calls onLoadMore. Both set currentStep
 * and call getHistoryRecords, which signs and sends an asynchronous GET tagged Records_History.
 * onPostGet uses currentStep to decide whether a reply replaces the list with a new adapter or is
 * appended to items. It moves start forward by ten after each successful page.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.activity.DetailActivity;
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

public class RecordsHistoryFragment extends Fragment implements XListView.IXListViewListener, HttpUtils.HttpListener{

	View recordsHistoryView;
	
	XListView mListView;
	ArrayList<Map<String, Object>> items = new ArrayList<Map<String,Object>>(); 
	XListAdapter mListAdapter;
	
	TextView tv_no;
	
	/**
	 * Offset of the next page, sent as the start parameter. onRefresh resets it to 0 and each
	 * successful reply raises it by 10.
	 */
	int start;
	int toatle;
	
	OnFragmentChangeListener mChangeListener;
	
	TextView tv_amount, tv_num;
	
	@Override
	public void onAttach(Activity activity) {
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(recordsHistoryView == null){
			recordsHistoryView = inflater.inflate(R.layout.fragment_records_list, null);
			
			tv_no = (TextView) recordsHistoryView.findViewById(R.id.tv_fragment_records_no);
			
			mListView = (XListView) recordsHistoryView.findViewById(R.id.list_records);
			// Pull-down refresh is disabled, so onRefresh runs only from onCreateView; further
			// pages come only from pull-up loading.
			mListView.setPullRefreshEnable(false);
			mListView.setPullLoadEnable(true);
			mListView.setXListViewListener(this);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent mIntent = new Intent();
					mIntent.setClass(getActivity(), DetailActivity.class);
					// The clicked position is reduced by one before indexing items, so tapping
					// position 3 opens the record at index 2. The record's id string and
					// detail_type 1 are passed to DetailActivity.
					mIntent.putExtra("detail_tradeid", (String)items.get(arg2 - 1).get("id"));
					mIntent.putExtra("detail_type", 1);
					getActivity().startActivity(mIntent);
				}
				
			});
			
			tv_amount = (TextView) recordsHistoryView.findViewById(R.id.tv_records_money);
			tv_num = (TextView) recordsHistoryView.findViewById(R.id.tv_records_num);
			
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			onRefresh();
		}
		//缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。 
        ViewGroup parent = (ViewGroup) recordsHistoryView.getParent(); 
        if (parent != null) { 
            parent.removeView(recordsHistoryView); 
        } 
		return recordsHistoryView;
	}
	
	@Override
	public void onPostGet(Message message) {
		switch (message.what) {
		case StaticArguments.Records_History:
			onLoad();
			LoadingDialog.closeDialog();
			
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			if(HttpUtil.isHttpGet(getActivity(), mHttpResponse)){
				Map<String, Object> mListMap = HttpUtil.getTradeListInfo(mHttpResponse.getResponseBody());
				
				if(mListMap == null || mListMap.isEmpty()){
					ShowToast.showToast(getActivity(), R.string.txt_request_error);
					return;
				}
				if(mListMap.get("respCode").equals("00")){
					tv_no.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					
					// start rises by 10 per successful reply whatever the number of records
					// received: the first page is requested with start 0, the next with 10, then
					// 20.
					start += 10;
					
					List<Map<String, Object>> mList = (ArrayList<Map<String, Object>>) mListMap.get("records");
					// currentStep 0 comes from onRefresh and installs a new adapter over the
					// returned list. 1 comes from onLoadMore and appends to items, which the
					// existing adapter holds, so notifyDataSetChanged shows the new rows; this
					// path needs an adapter built by an earlier first page.
					if(currentStep==0){
						items = (ArrayList<Map<String, Object>>) mList;
						mListAdapter = new XListAdapter(getActivity(), items, R.layout.item_xlistview, 
								new String[]{"asn", "amount", "recordTime", "isResearch"}, 
								new int[]{R.id.tv_xlistview_one, R.id.tv_xlistview_three, R.id.tv_xlistview_four, R.id.layout_xlistview_contains});
						//设置适配器
						mListView.setAdapter(mListAdapter);
						
						tv_amount.setText((String)mListMap.get("totalAmount"));
						tv_num.setText((String)mListMap.get("total"));
						onLoad();
					}else{
						for (int i = 0; i < mList.size(); i++) {
							items.add(mList.get(i));
						}
						mListAdapter.notifyDataSetChanged();
						onLoad();
					}
					
				}else{
					// The placeholder appears only when no rows are loaded yet, so a failed next
					// page keeps the earlier rows and only shows the server's msg.
					if(items == null ||items.size()==0){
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

		default:
			break;
		}
		
	}
	
	@Override
	public void onPreGet() {
		
	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Util.getSystemTime());
	}
	
	@Override
	public void onRefresh() {
		// currentStep, items and start are reset together, so the next reply starts a fresh list
		// from offset 0.
		currentStep = 0;
		items.clear();
		start = 0;
		getHistoryRecords();
	}

	int currentStep = 0;
	@Override
	public void onLoadMore() {
		currentStep = 1;
		getHistoryRecords();
	}
	
	/**
	 * 根据用户id获取交易记录
	 */
	private void getHistoryRecords() {	
		String mackey = UserInfo.getInfo().getMacKey();
		String telNo = UserInfo.getInfo().getTelNo();
		String startDate = "";
		String endDate = "";
		String tradeStatus = "";
		String cardAsn = "";
		String signature = "";
		String maxResult = "10";
		try {
			// The signature is the MD5 of the parameters joined in this exact order, ending with
			// the MAC key. start enters as decimal text, so a second-page request hashes "10" for
			// start followed by "10" for maxResult. If hashing throws, signature keeps its initial
			// value and the request is still sent.
			signature = Util.calcMD5(telNo + startDate + endDate + start +  maxResult + cardAsn + tradeStatus + mackey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("telNo", telNo);
		mMap.put("startDate", startDate);
		mMap.put("endDate", endDate);
		mMap.put("start", start+"");
		mMap.put("maxResult", maxResult + "");
		mMap.put("cardAsn", cardAsn);
		mMap.put("tradeStatus", tradeStatus);
		mMap.put("signature", signature);
		
		String mHttp = HttpURL.getHttp() + HttpURL.getHistoryTradList;
		String mUrl = HttpUtils.getUrlWithParas(mHttp, mMap);
		// The request is asynchronous, and Records_History is the tag that onPostGet matches
		// before touching the list.
		HttpUtils.httpGet(mUrl, this, StaticArguments.Records_History);
	}
	
}
