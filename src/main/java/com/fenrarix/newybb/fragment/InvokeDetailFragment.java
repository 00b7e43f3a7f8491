/*
 * Shows the details of one trade whose id arrives in the fragment arguments under
 * "detail_tradeid". onCreateView binds the views and then calls getinvokeDetials. That method
 * builds a JSON request from the user's phone number, the trade id and a random nonce, signs it,
 * and sends it as a GET. The reply returns through onPostGet, which fills the views. It then tells
 * the host activity, through OnFragmentChangeListener, whether to show revoke options
 * (Updata_invoke with the trade id) or not (Updata_no_invoke). The views must be bound before the
 * request goes out, because the callback writes to them directly.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.internet.StringUtil;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.InvokeType;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.ImageUtils;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InvokeDetailFragment extends Fragment implements HttpUtils.HttpListener{
	
	OnFragmentChangeListener mChangeListener;
	
	TextView tv_needinfo,tv_riskStatus,tv_time,tv_asn,tv_tradeStatus,tv_id,tv_recordTime,tv_amount,tv_authcode,tv_no_signature;
	ImageView img_picture;

	
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host activity does not implement
		// OnFragmentChangeListener; every later onChange call goes through this reference.
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is inflated fresh on every onCreateView, so each new view sends a new detail
		// request.
		View v = inflater.inflate(R.layout.fragment_invoke_detail, null);
		
		tv_needinfo =(TextView) v.findViewById(R.id.tv_invoke_detail_needinfo);
		tv_riskStatus = (TextView) v.findViewById(R.id.tv_riskstatus);
		tv_time = (TextView) v.findViewById(R.id.tv_invoke_detail_time);
		tv_no_signature = (TextView) v.findViewById(R.id.tv_invoke_detail_no_signature);
		tv_asn = (TextView) v.findViewById(R.id.tv_detail_card_num);
		tv_tradeStatus =(TextView) v.findViewById(R.id.tv_detail_trade_type);
		tv_id =(TextView) v.findViewById(R.id.tv_detail_trade_id);
		tv_recordTime =(TextView)v.findViewById(R.id.tv_detail_trade_time);
		tv_authcode =(TextView) v.findViewById(R.id.tv_detail_customer_phone);
		tv_amount =(TextView) v.findViewById(R.id.tv_detail_trade_amount);
		img_picture =(ImageView) v.findViewById(R.id.img_detail_customer_signature);
		
		//bundle传递过来的id
		String code =getArguments().getString("detail_tradeid");
		// The request starts as soon as the views exist; the caller must have set arguments or
		// getArguments() returns null here.
		getinvokeDetials(code);

		return v;
	}
	
	public void getinvokeDetials(String tradeId){
		// The dialog is only closed in onPostGet, so each request is expected to end in that
		// callback.
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
		// A new 20-character nonce goes into the signed JSON, so two requests for the same trade
		// carry different signatures.
		String nonce_str=Util.getRandomStr(20);
		
		Map<String,String> mJsonMap =new HashMap<String,String>();
		mJsonMap.put("telNo", UserInfo.getInfo().getTelNo());
		mJsonMap.put("tradeId", tradeId);
		mJsonMap.put("nonce_str", nonce_str);
		
		String reqstr=Util.assemblyJson(mJsonMap);
		
		String signature = null;
		try {
			// The MD5 covers the exact reqstr text with the MAC key appended; reqstr must not be
			// rebuilt between signing and sending.
			signature=Util.calcMD5(reqstr +UserInfo.getInfo().getMacKey());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Map<String,String> mHttpMap =new HashMap<String,String>();
		mHttpMap.put("reqstr", URLEncoder.encode(reqstr));
		mHttpMap.put("signature", URLEncoder.encode(signature));
		
		// The last argument is the request code that comes back as message.what in onPostGet.
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp() + HttpURL.getInvokeDetial, mHttpMap), this, 
				StaticArguments.GET_Invoke_Detial);
	}

	@Override
	public void onPreGet() {
		
	}

	//回调解析数据
	@SuppressWarnings("unchecked")
	@Override
	public void onPostGet(Message message) {
		// Closed first so the dialog disappears on every outcome, including the error toasts.
		LoadingDialog.closeDialog();
		switch (message.what) {
		case StaticArguments.GET_Invoke_Detial:
			HttpResponse mHttpResponse =(HttpResponse) message.obj;
			if (mHttpResponse != null
					&& !StringUtils.isEmpty(mHttpResponse.getResponseBody())) {
				Map<String,Object> mMap = HttpUtil.geInvokeDetial(mHttpResponse.getResponseBody());
				if (mMap != null
						&& !mMap.isEmpty()){
					// Only respCode "00" counts as success; any other code shows the server's msg
					// text and leaves the views unchanged.
					if (mMap.get("respCode").equals("00")) {
						
						tv_needinfo.setText((String)mMap.get("needInfo"));
						tv_riskStatus.setText((String)mMap.get("riskStatus"));
						tv_time.setText((String)mMap.get("endTime"));
						tv_asn.setText((String)mMap.get("asn"));
						tv_tradeStatus.setText((String)mMap.get("tradeStatus"));
						tv_id.setText((String)mMap.get("id"));
						tv_recordTime.setText((String)mMap.get("recordTime"));
						tv_authcode.setText((String)mMap.get("authCode"));
						tv_amount.setText((String)mMap.get("amount"));
						
						//图片设置
						if(!StringUtils.isEmpty((String)mMap.get("image"))){
							try {
								Bitmap img =ImageUtils.byteToBitmap(StringUtil.hexStrToBytes((String)mMap.get("image")));
								img_picture.setImageBitmap(img);
								tv_no_signature.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							tv_no_signature.setVisibility(View.VISIBLE);
						}
						
						//可撤销跳转时传递到可撤销条形表中，不可撤销则传递另外的
						if( (Integer) mMap.get("invokeType") == 1 ){
							Message mMsg =new Message();
							mMsg.what =StaticArguments.Updata_invoke;
							mMsg.obj =mMap.get("id");
							//设置可用的状态
							InvokeType.setInvokeType((ArrayList<Map<String, String>>) mMap.get("tradeInvokeType"));
							mChangeListener.onChange(mMsg);
						}else{
							Message mMsg =new Message();
							mMsg.what =StaticArguments.Updata_no_invoke;
							mChangeListener.onChange(mMsg);
						}
						
					}else {
						ShowToast.showToast(getActivity(), (String)mMap.get("msg"));
					}
				}else {
					ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_request_error));
				}
			}else {
				// An empty or missing response picks its toast by connectivity: an available
				// network means the request itself failed, and no network means a connection
				// error.
				ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mConnectivityManager.getActiveNetworkInfo() != null
						&& mConnectivityManager.getActiveNetworkInfo().isAvailable()) {
					ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_request_error));
				}else {
					ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_web_error));
				}

			}
			break;

		default:
			break;
		}
	}

}
