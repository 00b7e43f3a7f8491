/*
 * Collects the withdrawer's name, ID number and, when mobile authentication is on, phone number
 * for a T+0 withdrawal on one card and trade, then sends them in a signed GET. The card number and
 * trade id come from the arguments under cardAsn and pay_sign_trade. Pressing confirm runs isFlag,
 * and if it passes, checkCard shows a loading dialog and sends the request. onPostGet handles the
 * Timely_Check reply: it toasts success and sends what 1064 to the host activity, or it shows the
 * server's message.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * T+0校验提现人姓名 身份证
 * 
 * @title TimelyCheckFragment
 * @package com.fenrarix.newybb.fragment
 */
public class TimelyCheckFragment extends Fragment implements View.OnClickListener,
		HttpUtils.HttpListener {
	/* T+0提现卡 */
	TextView tv_card;
	/* 提现人姓名 */
	EditText et_name;
	/* 提现人身份证号 */
	EditText et_idcard;
	/**
	 * The phone field and its row take part only when UserInfo reports mobile authentication;
	 * isFlag, checkCard and initView all check that same flag.
	 */
	EditText et_phone;
	LinearLayout layout_phone;
	/* 确认按钮 */
	Button btn_sure;
	/* 传过来的卡号 */
	String cardStr;
	/* 传过来的交易号 */
	String tradeId;

	/* fragment切换监听器 */
	OnFragmentChangeListener mChangeListener;

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OnFragmentChangeListener, or this cast throws when the
		// fragment is attached.
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}

	/**
	 * The fragment must be created with an arguments bundle, because getArguments() is read
	 * without a null check.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/* 获取数据 */
		cardStr = this.getArguments().getString("cardAsn");
		tradeId = this.getArguments().getString("pay_sign_trade");
		/* 创建界面 */
		View v = inflater.inflate(R.layout.fragment_timely_check, null);
		/* 提现卡号 */
		tv_card = (TextView) v.findViewById(R.id.tv_fragment_timely_card);
		et_name = (EditText) v.findViewById(R.id.et_fragment_timely_name);
		et_phone = (EditText) v.findViewById(R.id.et_fragment_timely_phone);
		et_idcard = (EditText) v.findViewById(R.id.et_fragment_timely_idcard);
		layout_phone = (LinearLayout) v
				.findViewById(R.id.layout_fragment_timely_phone);
		/* 确认按钮 */
		btn_sure = (Button) v.findViewById(R.id.btn_fragment_timely_sure);
		btn_sure.setOnClickListener(this);
		initView();
		return v;
	}

	private void initView() {
		// Hiding the row is consistent with validation and the request, which also skip the phone
		// when mobile authentication is off.
		if (!UserInfo.getInfo().isAuthMobile()) {
			layout_phone.setVisibility(View.GONE);
		}
		tv_card.setText(cardStr);
	}

	@Override
	public void onPreGet() {

	}

	@Override
	public void onPostGet(Message message) {
		switch (message.what) {
		case StaticArguments.Timely_Check:
			// The dialog is closed only for Timely_Check replies, the one request this fragment
			// sends.
			LoadingDialog.closeDialog();
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			if (HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
				/* 收到数据 */
				Map<String, String> map = HttpUtil.getBaseHttp(mHttpResponse
						.getResponseBody());
				if (map != null && !map.isEmpty()) {
					if (map.get("respCode").equals("00")) {
						ShowToast.showToast(getActivity(), "提现成功");
						Message msg=new Message();
						// The host gets what 1064 with no payload and decides which screen
						// follows.
						msg.what=1064;
						mChangeListener.onChange(msg);
					} else {
						// Falls back to txt_request_error when the server's msg is missing or
						// empty.
						ShowToast
								.showToast(getActivity(),
										map.get("msg") == null
												|| map.get("msg").equals("") ? getResources()
												.getString(
														R.string.txt_request_error)
												: map.get("msg"));
					}
				} else {
					// A null or empty parsed map also gets the generic error.
					ShowToast.showToast(getActivity(),
							R.string.txt_request_error);
				}

			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_fragment_timely_sure:
			// The request is sent only when every field passes validation; isFlag has already
			// shown a toast for the first field that failed.
			if (isFlag()) {
				checkCard();
			}
			break;
		default:
			break;
		}
	}

	private void checkCard() {
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
		/* 获取用户信息 本地数据库中 */
		String telNo = UserInfo.getInfo().getTelNo();
		String macKey = UserInfo.getInfo().getMacKey();
		String name = et_name.getText().toString().trim();
		String idcard = et_idcard.getText().toString().trim();
		String mobile = et_phone.getText().toString().trim();
		// The mobile value is blanked so that the signature uses an empty string in its place when
		// the phone is not collected.
		if (!UserInfo.getInfo().isAuthMobile()) {
			mobile = "";
		}
		// The same random value goes into both the signature and the query, so the server can
		// recompute the hash.
		String random = Util.GetRdom(5);
		/* 组装签名因子 */
		String signature = "";
		try {
			// Order matters: telNo, tradeId, name, idcard, mobile, random, macKey. The name is
			// hashed raw, but it is sent URL-encoded below.
			signature = Util.calcMD5(telNo + tradeId + name + idcard + mobile
					+ random + macKey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		/* 准备请求参数 */
		Map<String, String> map = new HashMap<String, String>();
		/* 请求参数[暂放在集合] */
		map.put("telNo", telNo);
		map.put("tradeId", tradeId);
		// Only the name is encoded, because it may hold non-ASCII characters; the one-argument
		// URLEncoder.encode uses the platform default charset.
		map.put("name", URLEncoder.encode(name));
		map.put("idno", idcard);
		// Without mobile authentication the mobile parameter is left out entirely rather than sent
		// empty.
		if (UserInfo.getInfo().isAuthMobile()) {
			map.put("mobile", mobile);
		}
		map.put("random", random);
		map.put("signature", signature);
		/* 请求地址参数 */
		String url = HttpUtils.getUrlWithParas(
				HttpURL.getHttp() + HttpURL.timelyCheck, map);
		HttpUtils.httpGet(url, this, StaticArguments.Timely_Check);
	}

	/**
	 * Checks run in order (name, phone if required, then ID) and stop at the first failure with
	 * its own toast.
	 */
	private boolean isFlag() {
		boolean flag = false;
		String nameStr = this.et_name.getText().toString().trim();
		if (nameStr == null || nameStr.equals("")) {
			ShowToast.showToast(getActivity(), "请输入持卡人姓名");
			return flag;
		}
		if (UserInfo.getInfo().isAuthMobile()) {
			String phoneStr = this.et_phone.getText().toString().trim();
			// The phone check is length only: 10 characters fail and 11 or more pass, with no
			// digit check.
			if (phoneStr == null || phoneStr.equals("")
					|| phoneStr.length() < 11) {
				ShowToast.showToast(getActivity(), "请输入正确的持卡人手机号");
				return flag;
			}
		}
		String idcardStr = this.et_idcard.getText().toString().trim();
		if (idcardStr == null || idcardStr.equals("")) {
			ShowToast.showToast(getActivity(), "请输入正确的持卡人身份证号");
			return flag;
		}
		/* 去掉身份证的校验位 */
		String nonCheckCodeCardId = idcardStr.substring(0,
				idcardStr.length() - 1);
		// The last character is dropped before the check, so an 18-character ID ending in X leaves
		// 17 digits and passes, a 15-digit ID leaves 14 and passes, and a 14-character ID leaves
		// 13 and fails. An empty ID never reaches substring because the check above returns first.
		if (nonCheckCodeCardId == null
				|| nonCheckCodeCardId.trim().length() < 14
				|| !nonCheckCodeCardId.matches("\\d+")) {
			ShowToast.showToast(getActivity(), "身份证号格式错误");
			return flag;
		}
		flag = true;
		return flag;
	}

}
