/*
 * Binds the quick-pay card held in QuickInfo to the phone number reserved at the bank, using two
 * requests. The code button asks for an SMS code; the confirm button sends that code together with
 * the card and holder details. onClick builds one shared parameter map for both, each is
 * MD5-signed with the user's MAC key, and onPostGet tells them apart by what 1046 or 1047. After a
 * successful bind, the host receives 1075 with the trade id for type "13", or 1074 with the server
 * msg for any other type.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.QuickInfo;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 快捷支付第三步：银行预留手机号收验证码，验证后绑卡
 */
public class MyQuickPayThreeFragment extends Fragment implements View.OnClickListener,
		HttpUtils.HttpListener {
	private EditText et_quick_three_phone;
	private EditText et_quick_three_code;
	OnFragmentChangeListener mChangeListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mChangeListener = (OnFragmentChangeListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_quick_pay_three, null);
		et_quick_three_phone = (EditText) view.findViewById(R.id.et_quick_three_phone);
		et_quick_three_code = (EditText) view.findViewById(R.id.et_quick_three_code);
		view.findViewById(R.id.btn_quick_three_code).setOnClickListener(this);
		view.findViewById(R.id.btn_quick_three_sure).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		String phone = et_quick_three_phone.getText().toString().trim();
		// Only the length is checked, so any 11 characters pass. The check runs for both buttons,
		// before the switch.
		if (phone.length() != 11) {
			et_quick_three_phone.setError("请输入银行预留的11位手机号");
			return;
		}
		QuickInfo info = QuickInfo.getInfo();
		String telNo = UserInfo.getInfo().getTelNo();
		String macKey = UserInfo.getInfo().getMacKey();
		// Fields shared by both requests; the confirm branch adds more entries to this same map.
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("telNo", telNo);
		mMap.put("pan", info.getPan());
		mMap.put("phone", phone);
		switch (v.getId()) {
		case R.id.btn_quick_three_code:// 获取验证码
			// The code-request signature covers telNo, pan, phone and the MAC key, in that order.
			mMap.put("signature", sign(telNo + info.getPan() + phone + macKey));
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp() + HttpURL.quickCode, mMap), this, 1046);
			break;
		case R.id.btn_quick_three_sure:// 确认绑卡
			String code = et_quick_three_code.getText().toString().trim();
			if (StringUtils.isEmpty(code)) {
				et_quick_three_code.setError("验证码不能为空");
				return;
			}
			mMap.put("code", code);
			mMap.put("type", info.getType());
			// Any quickpayflag other than "01", including null, is sent as cardType "00".
			mMap.put("cardType", "01".equals(info.getQuickpayflag()) ? "01" : "00");
			mMap.put("name", info.getCardHolderName());
			mMap.put("idType", info.getIdType());
			mMap.put("idno", info.getCardHolderId());
			mMap.put("expiredDate", info.getExpiredDate());
			mMap.put("cvv", info.getCvv());
			// Only types "13" and "4" send an amount; every other type sends none.
			if ("13".equals(info.getType())) {// 话费充值：以此卡付这笔充值
				mMap.put("amount", info.getAmount());
				mMap.put("chargeAmount", info.getChargeAmount());
				mMap.put("chargephone", info.getChargephone());
			} else if ("4".equals(info.getType())) {// T+0：以此卡付验证金额
				mMap.put("amount", info.getAmount());
			}
			// The bind signature inserts the code between phone and the MAC key, so it differs
			// from the code-request signature.
			mMap.put("signature", sign(telNo + info.getPan() + phone + code + macKey));
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp() + HttpURL.quickBind, mMap), this, 1047);
			break;
		}
	}

	/**
	 * Returns the MD5 of str, or "" if hashing throws, in which case the request still goes out
	 * with an empty signature.
	 */
	private String sign(String str) {
		try {
			return Util.calcMD5(str);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message message) {
		LoadingDialog.closeDialog();
		HttpResponse mHttpResponse = (HttpResponse) message.obj;
		if (!HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
			return;
		}
		Map<String, String> map = HttpUtil.getBaseHttp(mHttpResponse.getResponseBody());
		// A reply other than "00" shows the server msg for either request; the success paths
		// follow.
		if (!"00".equals(map.get("respCode"))) {
			ShowToast.showToast(getActivity(), map.get("msg"));
		} else if (message.what == 1046) {
			ShowToast.showToast(getActivity(), "验证码已发送");
		} else if ("13".equals(QuickInfo.getInfo().getType())) {// 充值已付：第四步显示流水号
			Message msg = new Message();
			msg.what = 1075;
			// The trade id is taken from a second parse of the same response body, through
			// getDealInfo.
			msg.obj = HttpUtil.getDealInfo(mHttpResponse.getResponseBody()).getTradeId();
			mChangeListener.onChange(msg);
		} else {
			Message msg = new Message();
			msg.what = 1074;
			msg.obj = map.get("msg");
			mChangeListener.onChange(msg);
		}
	}
}
