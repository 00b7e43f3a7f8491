/*
 * Shows the merchant's repayment history in a paged, load-more list. onRefresh starts again at
 * offset 0 and onLoadMore moves the offset on by one page of 10. Both send the same signed GET
 * request. onPostGet then either rebuilds the adapter from the first page or appends later pages
 * to the shared items list. currentStep is what tells the response which of the two to do. The
 * inflated view is kept on the instance, so a recreated view shows the rows already loaded instead
 * of fetching again.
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

/**
 * 历史还款记录界面
 * @ClassName: RepaymentHistoryFragment
 */
public class RepaymentHistoryFragment extends Fragment implements XListView.IXListViewListener,HttpUtils.HttpListener{

	/**暂无交易记录文本*/
	TextView tv_no;
	/**记录列表*/
	XListView mListView;
	/**列表Adapter*/
	XListAdapter mListAdapter;
	/**还款总金额*/
	TextView tv_amount;
	/**还款总笔数*/
	TextView tv_num;
	/**列表数据*/
	ArrayList<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
	/**计数器*/
	int currentStep=0;
	
	/**开始的条数*/
	int start;
	
	/**总记录条数*/
	int toatle;
	
	/**显示容器布局*/
	View recordsHistoryView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Only the first call inflates, binds and sends the first request; later calls reuse the
		// kept view and its rows.
		if(recordsHistoryView==null){
			recordsHistoryView = inflater.inflate(R.layout.fragment_records_list,null);
			tv_no = (TextView) recordsHistoryView.findViewById(R.id.tv_fragment_records_no);
			mListView = (XListView) recordsHistoryView.findViewById(R.id.list_records);
			mListView.setPullRefreshEnable(false);// 设置 XListView 的头部 刷新
			mListView.setPullLoadEnable(true);// 设置XListView 的尾部加载更多
			mListView.setXListViewListener(this);
			//总金额
			tv_amount = (TextView) recordsHistoryView.findViewById(R.id.tv_records_money);
			//总笔数
			tv_num = (TextView) recordsHistoryView.findViewById(R.id.tv_records_num);
			// The dialog is closed in onLoad when the response arrives.
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			onRefresh();
		}
		// The kept view may still be attached to the previous container, and a view with a parent
		// cannot be returned for adding again, so it is detached first.
		ViewGroup parent = (ViewGroup) recordsHistoryView.getParent();
		if (parent != null) {
			parent.removeView(recordsHistoryView);
		}
		return recordsHistoryView;
	}

	@Override
	public void onPreGet() {
		
	}

	@Override
	public void onPostGet(Message message) {
		switch (message.what) {
			case StaticArguments.Repayment_Hostpry:
				// Called before any check, so the dialog and the refresh/load-more indicators stop
				// even when the request or parse fails.
				onLoad();
				HttpResponse mHttpResponse = (HttpResponse) message.obj;
				if (HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
					Map<String, Object> mListMap = HttpUtil.getTradeListInfo(mHttpResponse.getResponseBody());
					if (mListMap != null && !mListMap.isEmpty()) {
						// "00" marks success. Any other code leaves the current rows untouched and
						// shows the server's msg if it has one.
						if (mListMap.get("respCode").equals("00")) {
							//正常显示
							tv_no.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							
							List<Map<String,Object>> mList = (ArrayList<Map<String, Object>>) mListMap.get("records");
							/**第一步通用*/
							if (currentStep==0) {
								// First page: items becomes the returned list itself, and the
								// adapter is built on it, so later appends to items are what the
								// adapter displays.
								items = (ArrayList<Map<String, Object>>) mList;
								// Keys map to views by position: asn to the first text, amount to
								// the third, recordTime to the fourth, and isResearch to the
								// container layout.
								mListAdapter = new XListAdapter(getActivity(), items, R.layout.item_xlistview, new String[]{ "asn","amount","recordTime","isResearch"},
										new int[]{R.id.tv_xlistview_one,R.id.tv_xlistview_three,R.id.tv_xlistview_four,R.id.layout_xlistview_contains});
								mListView.setAdapter(mListAdapter);
								//总金额
								tv_amount.setText((String)mListMap.get("totalAmount"));
								//总笔数
								tv_num.setText((String)mListMap.get("total"));
								onLoad();
							}else{
								
								// Later pages go into the same list the adapter holds, so
								// notifyDataSetChanged is enough to show them.
								for(int i =0 ;i<mList.size();i++){
									items.add(mList.get(i));
								}
								mListAdapter.notifyDataSetChanged();
								onLoad();
							}
						}else{
							//错误标志
							if(items==null||items.size()==0){
								// The empty-state text replaces the list only when nothing has
								// loaded yet; rows from earlier pages stay visible after a later
								// error.
								tv_no.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							}
							String msg = (String) mListMap.get("msg");
							if(msg!=null&&!msg.isEmpty()){
								ShowToast.showToast(getActivity(), msg);
							}
						}
					}else {
						ShowToast.showToast(getActivity(), R.string.txt_request_error);
					}
				}
				break;
				
			default:
				break;
		}
	}

	/** 设置布局条目状态 */
	private void onLoad() {
		LoadingDialog.closeDialog();
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Util.getSystemTime());
	}

	@Override
	public void onRefresh() {
		// currentStep 0 makes onPostGet replace the adapter instead of appending. Clearing items
		// and resetting start restarts paging at the first record.
		currentStep = 0;
		items.clear();
		start = 0;
		getHistoryRecords();
	}

	@Override
	public void onLoadMore() {
		currentStep = 1;
		// Offsets step by the page size sent as maxResult, giving pages at 0, 10, 20 and so on.
		start += 10;
		getHistoryRecords();
	}
	
	/**
	 * 发起历史还款记录请求
	 */
	private void getHistoryRecords(){
		// The mac key is used only inside the signature and is not sent as a parameter.
		String mackey = UserInfo.getInfo().getMacKey();
		/**商户手机号码*/
		String telNo = UserInfo.getInfo().getTelNo();
		/**开始时间 YYYYMMDDHHMMSS*/
		String startDate = "";
		/**结束时间YYYYMMDDHHMMSS*/
		String endDate = "";
		/**交易状态*/
		String tradeStatus="";
		/**银行卡号*/
		String cardAsn ="";
		/**签名信息*/
		String signature  ="";
		/**一次取得最大纪录数*/
		String maxResult = "10";
		/**记录查询类型*/
		String type = "15";
		/**开始条数*/
		String  startStr= start+"";
		try {
			// MD5 over the fields joined in this fixed order: telNo, startDate, endDate, start,
			// maxResult, cardAsn, tradeStatus, type, mac key. Changing the order or any value
			// changes the digest. If hashing throws, signature stays empty and the request is
			// still sent.
			signature = Util.calcMD5( telNo+startDate+endDate+startStr+maxResult+cardAsn+tradeStatus+type+mackey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
				
		// Carries the same values that were signed; the dates, card and status go out as empty
		// strings.
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("telNo", telNo);
		mMap.put("type", type);
		mMap.put("startDate",startDate);
		mMap.put("endDate",endDate );
		mMap.put("start",""+start);
		mMap.put("maxResult", ""+maxResult);
		mMap.put("cardAsn",cardAsn);
		mMap.put("tradeStatus",tradeStatus);
		mMap.put("signature", signature);
		String URLStr = HttpUtils.getUrlWithParas(
				HttpURL.getHttp() + HttpURL.getRepamentHistory,
				mMap);
		// The response comes back through onPostGet tagged Repayment_Hostpry.
		HttpUtils.httpGet(URLStr, this,
				StaticArguments.Repayment_Hostpry);
	}
	
}
