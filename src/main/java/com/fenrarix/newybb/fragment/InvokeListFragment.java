/*
 * Shows a paged, pull-to-refresh list of trades filtered by start date, end date, a third date and
 * a type code. Every load goes through getItem, which signs a JSON query holding the phone number,
 * the filters, a row offset, a page size of 5 and a nonce. It sends the query with request code
 * GET_Invoke_Start. onPostGet either replaces the rows (currentStep 0) or appends to them
 * (currentStep 1). onRefresh and getList reset the offset to 0, while onLoadMore uses the number
 * of rows already held. Tapping a row sends the host a GET_Invoke_Detial message carrying that
 * row's tradeId.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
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
import com.fenrarix.internet.StringUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.adapter.XListInvokeAdapter;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.xlistview.XListView;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvokeListFragment extends Fragment implements XListView.IXListViewListener,HttpUtils.HttpListener{
	
	/**
	 * 0 means the next reply replaces items and rebuilds the adapter; 1 means the reply is
	 * appended to the existing rows.
	 */
	int currentStep;
	/**
	 * Row offset sent as "start"; 0 for a fresh load, items.size() for the next page.
	 */
	int start;
	XListView list_invoke;
	XListInvokeAdapter mListAdapter;
	
	TextView tv_no;

	/**
	 * The list the adapter shows; a fresh load swaps in the server's list object, so the adapter
	 * is rebuilt whenever that happens.
	 */
	ArrayList<Map<String,String>> items =new ArrayList<Map<String,String>>();
	OnFragmentChangeListener mChangeListener;
	/**
	 * 0 until the first load has been sent from onCreateView; onDestroy sets it back to 0.
	 */
	int flag_down = 0;
	
	//缓存的根视图
	View v;
	
	//筛选参数
	String invokeType="0";
	/**
	 * Empty dates and type "0" are the filters used before any search is applied.
	 */
	String start_time ="";
	String end_time="";
	String by_time="";
	@Override
	public void onAttach(Activity activity) {
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view and its listeners are built once and reused, so rows and scroll state
		// survive a view re-creation.
		if (v == null) {
		v = inflater.inflate(R.layout.fragment_invoke_list, null);
		
		list_invoke =(XListView) v.findViewById(R.id.list_invoke_list);
		tv_no = (TextView) v.findViewById(R.id.tv_fragment_invoke_no);
		
		list_invoke.setPullLoadEnable(true);
		list_invoke.setPullRefreshEnable(true);
		list_invoke.setXListViewListener(this);
		
		list_invoke.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Message msg =new Message();
				msg.what=StaticArguments.GET_Invoke_Detial;
				// Positions are one ahead of items, so the row at position 1 maps to items.get(0).
				msg.obj=items.get(position-1).get("tradeId");
				mChangeListener.onChange(msg);
			}
		});
		}

		// A cached view may still hang on its previous parent, and returning it without detaching
		// would make adding it again throw IllegalStateException.
		ViewGroup parent =(ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		
		// Only the first onCreateView sends the initial query; later re-creations keep the rows
		// already loaded.
		if (flag_down == 0) {
			start = 0;
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			//刚进来查询一次所有
			getItem(start,StaticArguments.GET_Invoke_Start,start_time,end_time,by_time,invokeType);
			flag_down =1;
		}
		
		return v;
	}
	
	//筛选条件的改变
	public void getList(String start_t ,String end ,String by,String code) {
		// Rows are cleared and the adapter notified before the request, so old rows are not shown
		// while the filtered query runs.
		currentStep = 0;
		items.clear();
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
		start_time=start_t;
		end_time=end;
		by_time=by;
		invokeType = code;
		start =0;
		getItem(start,StaticArguments.GET_Invoke_Start,start_time,end,by,code);
	}
	
	//访问数据，填充
	private void getItem(int start ,int what,String startDate,String endDate ,String dealEndDate,String riskStatus){
		String telNo = UserInfo.getInfo().getTelNo();
		// Fixed page size: with the offset taken from items.size(), pages start at 0, 5, 10 and so
		// on.
		String maxResult = "5";
		
		String nonce_str=Util.getRandomStr(20);
		Map<String,String> mJsonMap =new HashMap<String,String>();
		mJsonMap.put("telNo",telNo);
		mJsonMap.put("startDate",startDate);
		mJsonMap.put("endDate",endDate);
		mJsonMap.put("dealEndDate",dealEndDate);
		mJsonMap.put("riskStatus",riskStatus);
		mJsonMap.put("start", String.valueOf(start));
		mJsonMap.put("maxResult", maxResult);
		mJsonMap.put("nonce_str", nonce_str);
		
		String reqstr=Util.assemblyJson(mJsonMap);
		
		String signature = null;
		try {
			signature=Util.calcMD5(reqstr +UserInfo.getInfo().getMacKey());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Map<String,String> mHttpMap =new HashMap<String,String>();
		mHttpMap.put("reqstr", URLEncoder.encode(reqstr));
		mHttpMap.put("signature", URLEncoder.encode(signature));
		
		String UrlStr = HttpUtils.getUrlWithParas(HttpURL.getHttp() + HttpURL.getInvokeList, mHttpMap);
		// The what code returns as message.what; every caller in this class passes
		// GET_Invoke_Start.
		HttpUtils.httpGet(UrlStr, this, what);
	}

	@Override
	public void onRefresh() {
		currentStep = 0;
		items.clear();
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
		start = 0;
		getItem(start,StaticArguments.GET_Invoke_Start,start_time,end_time,by_time,invokeType);
	}

	@Override
	public void onLoadMore() {
		
	currentStep = 1;
	// Example: after two full pages items.size() is 10, so the next request asks for rows from
	// offset 10.
	start = items.size();
	getItem(start,StaticArguments.GET_Invoke_Start,start_time,end_time,by_time,invokeType);
	}

	@Override
	public void onPreGet() {
		
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onPostGet(Message message) {
		LoadingDialog.closeDialog();
		switch (message.what) {
		case StaticArguments.GET_Invoke_Start:
			// Stops both the refresh and load-more indicators on every outcome, including errors.
			onLoad();
			HttpResponse mHttpResponse =(HttpResponse) message.obj;
			if (mHttpResponse != null
					&& !StringUtils.isEmpty(mHttpResponse.getResponseBody())) {
				Map<String, Object> mMap = HttpUtil
						.geInvokeList(mHttpResponse.getResponseBody());
				if (mMap != null
						&& !mMap.isEmpty()) {
					if (mMap.get("respCode").equals("00")) {
						tv_no.setVisibility(View.GONE);
						list_invoke.setVisibility(View.VISIBLE);
						List<Map<String,String>> mList =(ArrayList<Map<String,String>>) mMap.get("objects");
						// A fresh load, or any reply before an adapter exists, takes the server
						// list as items and binds cardAsn, amount, recordTime and risk_status to
						// four text views.
						if (currentStep == 0 || mListAdapter == null) {
							items = (ArrayList<Map<String, String>>) mList;
							mListAdapter = new XListInvokeAdapter(
									getActivity(),items, R.layout.item_xlistview,
									new String[] {"cardAsn","amount","recordTime","risk_status" },
									new int[] { R.id.tv_xlistview_one, 
										R.id.tv_xlistview_three,R.id.tv_xlistview_four,
										R.id.tv_xlistview_two});
							list_invoke.setAdapter(mListAdapter);
						}
						else {
							// A load-more reply is appended to the existing rows, so the adapter
							// keeps its position.
							for (int i=0;i<mList.size();i++) {
								items.add(mList.get(i));
							}
							mListAdapter.notifyDataSetChanged();
							onLoad();
						}
						// Re-enabled on each success, so a new filter can page again after an
						// earlier list ran out.
						list_invoke.setPullLoadEnable(true);
						// total is the server's row count. Example: with total "12", pages bring
						// items to 5, 10 and then 12, and at 12 load-more is switched off.
						if (items.size() >= Integer.parseInt((String) mMap.get("total"))) {
							list_invoke.noLoad();
						}
						
					}else {
						// The empty placeholder replaces the list only when nothing is loaded;
						// after a failed load-more, the rows already shown stay visible.
						if(items == null || items.size() ==0 ){
						tv_no.setVisibility(View.VISIBLE);
						list_invoke.setVisibility(View.GONE);
						}
						ShowToast.showToast(getActivity(), (String)mMap.get("msg"));
					}
				}else {
					ShowToast.showToast(getActivity(), getResources()
							.getString(R.string.txt_request_error));
				}
			}else {
				ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mConnectivityManager.getActiveNetworkInfo() != null
						&& mConnectivityManager.getActiveNetworkInfo()
								.isAvailable()) {
					ShowToast.showToast(getActivity(), getResources()
							.getString(R.string.txt_request_error));
				} else {
					ShowToast.showToast(getActivity(), getResources()
							.getString(R.string.txt_web_error));
				}

			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		// Cleared so that the next onCreateView sends the initial query again.
		flag_down=0;
		super.onDestroy();
	}
	
	private void onLoad(){
		list_invoke.stopRefresh();
		list_invoke.stopLoadMore();
		// The current time is shown as the list's last refresh time.
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		String t=df.format(new Date());
		list_invoke.setRefreshTime(t);
	}
	

}
