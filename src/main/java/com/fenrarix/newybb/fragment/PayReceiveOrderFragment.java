/*
 * Lets the payer request a receipt by phone or email after a payment. The button checks that at
 * least one field is filled, then sends a signed GET with the trade id. The response handler
 * either reports the server's message or tells the host activity to move on. Amount and trade id
 * come from the fragment arguments; the user's phone number and MAC key come from UserInfo. The
 * loading dialog opened by sendRecepit stays up until onPostGet closes it.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * PayReceiveOrderFragment
 */
public class PayReceiveOrderFragment extends Fragment implements
		View.OnClickListener, HttpUtils.HttpListener {
	EditText et_phone;
	EditText et_email;
	Button btn_sure;
	TextView tv_title;
	TextView tv_right;
	TextView tv_left;
	View actionBar;
	OnFragmentChangeListener mChangeListener;
	String amount = "";
	String tradeId = "";
	String email = "";
	String telNo = "";
	String merTelNo = "";

	@Override
	public void onAttach(Activity activity) {
		// Assigned before super.onAttach; the host must implement OnFragmentChangeListener or this
		// cast throws.
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		amount = getArguments().getString("pay_sign_amount");
		tradeId = getArguments().getString("pay_sign_trade");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mReceiveOrderView = inflater.inflate(
				R.layout.fragment_receive_order, null);
		btn_sure = (Button) mReceiveOrderView
				.findViewById(R.id.btn_receive_sure);
		et_phone = (EditText) mReceiveOrderView
				.findViewById(R.id.et_receive_phone);
		et_email = (EditText) mReceiveOrderView
				.findViewById(R.id.et_receive_email);
		btn_sure.setOnClickListener(this);
		return mReceiveOrderView;
	}

	/**
	 * Reads both input fields, signs them and returns the query parameters for the receipt
	 * request.
	 */
	public Map<String, String> getMapData() {
		email = et_email.getText().toString();
		merTelNo = et_phone.getText().toString();
		telNo = UserInfo.getInfo().getTelNo();
		String mackey = UserInfo.getInfo().getMacKey();
		String signature = "";
		try {
			// The signature is the MD5 of email, UserInfo phone, typed phone, trade id and MAC key
			// concatenated in that order; if hashing throws, the signature stays empty and the
			// request is still sent.
			signature = Util.calcMD5(email + telNo + merTelNo + tradeId + mackey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("email", email);
		maps.put("telNo", merTelNo);
		maps.put("merTelNo", telNo);
		maps.put("tradeId", tradeId);
		maps.put("signature", signature);
		return maps;
	}

	/**
	 * True when at least one of phone or email is non-empty; the format of the text is not
	 * checked.
	 */
	public boolean isFlag() {
		boolean flag;
		if (StringUtils.isEmpty(et_phone.getText().toString())
				&& StringUtils.isEmpty(et_email.getText().toString())) {
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	public void sendRecepit() {
		// The dialog cannot be cancelled, so it stays up until onPostGet closes it for this
		// request code.
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
		// The request code StaticArguments.Receive_Order_Send routes the response back to
		// onPostGet through this listener.
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp()
				+ HttpURL.sendMessageOrEmail, getMapData()), this,
				StaticArguments.Receive_Order_Send);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_receive_sure:
			if (isFlag()) {
				sendRecepit();
			} else {
				ShowToast.showToast(getActivity(), R.string.txt_receive_order_notice);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onPreGet() {

	}

	@Override
	public void onPostGet(final Message message) {
		switch (message.what) {
		case StaticArguments.Receive_Order_Send:
			LoadingDialog.closeDialog();
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			// HttpUtil.isHttpGet decides whether the response can be used; if not, this method
			// only closes the dialog.
			if (HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
				Map<String, String> mReceiveMap = HttpUtil
						.getBaseHttp(mHttpResponse.getResponseBody());
				// respCode "00" counts as success: a toast confirms the send and
				// Pay_Complete_Change asks the host to switch pages.
				if (mReceiveMap.get("respCode").equals("00")) {
					ShowToast.showToast(getActivity(), "发送成功，请注意查收");
					Message msg = new Message();
					msg.what = StaticArguments.Pay_Complete_Change;
					mChangeListener.onChange(msg);
				} else {
					// Other codes show the server's msg text, or a generic error string when that
					// text is empty.
					String msg = mReceiveMap.get("msg");
					if (msg.isEmpty()) {
						ShowToast.showToast(getActivity(),
								R.string.txt_request_error);
					} else {
						ShowToast.showToast(getActivity(), msg);
					}
				}
			}
			break;
		default:
			break;
		}
	}

}
