/*
 * Runs the T+0 opening screen: it shows whether the user can open T+0 settlement and lets them
 * confirm. On the first view creation it either asks the server for eligibility or, when a T0 name
 * is already stored in UserInfo, fills fixed texts locally. Both paths end in initView, which
 * fills the text fields and shows the service panel and confirm button only for respcode "00". The
 * confirm button and the reply to the public changmodel request report back to the host activity
 * by sending a Message with a code in its what field through OnFragmentChangeListener.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.fenrarix.newybb.db.QuickInfo;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class TzeroOneFragment extends Fragment implements View.OnClickListener,
		HttpUtils.HttpListener {

	/**
	 * Set in onAttach by casting the host activity, so the host must implement
	 * OnFragmentChangeListener or attaching throws ClassCastException.
	 */
	OnFragmentChangeListener mChangeListener;

	/**
	 * Root view is kept across onCreateView calls so the inflated views and loaded texts survive
	 * when the fragment's view is rebuilt.
	 */
	View v;

	View actionBar;
	ImageView img_left;
	TextView tv_title;
	TextView tv_right;

	RelativeLayout layout_fragment;
	LinearLayout layout_service;
	TextView tv_open;
	TextView tv_agreement;
	TextView tv_brief;
	ImageView img_icon;
	Button btn_sure;

	/**
	 * Filled only from a successful check reply and copied into QuickInfo when confirm takes the
	 * PAY branch.
	 */
	String amount = "";
	private String brief = "";
	private String openText = "";
	/**
	 * initView compares this with "00" to decide whether the service panel and confirm button are
	 * visible.
	 */
	private String respcode = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mChangeListener = (OnFragmentChangeListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and starts the eligibility request; later calls return the
		// cached view unchanged.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_tzero_one, null);
			layout_service = (LinearLayout) v
					.findViewById(R.id.layout_t0_one_service);
			actionBar = v.findViewById(R.id.include_actionbar);
			img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
			img_left.setVisibility(View.VISIBLE);
			img_left.setOnClickListener(this);
			tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
			tv_title.setText("T+0业务");
			layout_fragment = (RelativeLayout) v
					.findViewById(R.id.layout_t0_one_fragment);
			tv_open = (TextView) v.findViewById(R.id.tv_t0_one_open);
			tv_agreement = (TextView) v.findViewById(R.id.tv_t0_one_agreement);
			tv_brief = (TextView) v.findViewById(R.id.tv_t0_one_brief);
			img_icon = (ImageView) v.findViewById(R.id.img_t0_one_icon);
			btn_sure = (Button) v.findViewById(R.id.btn_t0_one_sure);

			tv_agreement.setOnClickListener(this);
			btn_sure.setOnClickListener(this);

			// Content stays hidden until initView runs, so nothing half-filled shows while the
			// request is pending.
			layout_fragment.setVisibility(View.GONE);
			// A null or empty stored T0 name triggers the network check; otherwise the screen is
			// filled locally with respcode forced to "00".
			if (UserInfo.getInfo().getT0Name() == null
					|| UserInfo.getInfo().getT0Name().equals("")) {
				getOpenInfo();
			} else {
				openText = "恭喜您";
				brief = "您可以直接开通T+0实时结算";
				respcode = "00";
				initView();
			}
		}

		// The cached view may still be attached to its previous container, and adding a view that
		// has a parent throws IllegalStateException, so it is detached first.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}

		return v;
	}

	/**
	 * 获取开通信息
	 */
	private void getOpenInfo() {
		// The dialog is closed in onPostGet when the reply arrives.
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
		String telNo = UserInfo.getInfo().getTelNo();
		String macKey = UserInfo.getInfo().getMacKey();
		String signature = "";
		try {
			// Signature is the MD5 of telNo followed by macKey; if hashing throws, the request
			// still goes out with an empty signature.
			signature = Util.calcMD5(telNo + macKey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("telNo", telNo);
		map.put("signature", signature);
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(
				HttpURL.getHttp() + HttpURL.tzerocheck, map), this,
				StaticArguments.Tzero_Check);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			Message mysg = new Message();
			mysg.what = StaticArguments.CANCEL;
			mChangeListener.onChange(mysg);
			break;
		case R.id.btn_t0_one_sure:
			// Because onPostGet stores checkName in UserInfo before the button becomes visible, a
			// non-empty checkName sends this click to the 1074 branch rather than to PAY.
			if (UserInfo.getInfo().getT0Name() == null
					|| UserInfo.getInfo().getT0Name().equals("")) {
				QuickInfo.getInfo().setAmount(amount);
				Message msg = new Message();
				msg.what = StaticArguments.PAY;
				mChangeListener.onChange(msg);
			} else {
				Message msg = new Message();
				msg.what = 1074;
				mChangeListener.onChange(msg);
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
	public void onPostGet(Message message) {
		// Closes the dialog for both request kinds before their replies are handled.
		LoadingDialog.closeDialog();
		switch (message.what) {
		case StaticArguments.Tzero_Check:
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			if (HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
				Map<String, String> map = HttpUtil
						.getT0check(mHttpResponse.getResponseBody());
				if (map != null && !map.isEmpty()) {
					// Both branches fill the texts; only respCode "00" also stores checkName and
					// amount.
					if (map.get("respCode").equals("00")) {
						respcode = map.get("respCode");
						openText = map.get("msg");
						brief = map.get("description");
						UserInfo.getInfo().setT0Name(map.get("checkName"));
						amount = map.get("amount");
						initView();
					} else {
						respcode = map.get("respCode");
						openText = map.get("msg");
						brief = map.get("description");
						initView();
					}
				} else {
					ShowToast.showToast(getActivity(), R.string.txt_request_error);
				}
			}
			break;
		case StaticArguments.Tzero_ChangeModel:
			HttpResponse myHttpResponse = (HttpResponse) message.obj;
			if (HttpUtil.isHttpGet(getActivity(), myHttpResponse)) {
				Map<String, String> map = HttpUtil.getchangModle(myHttpResponse
						.getResponseBody());
				if (map != null && !map.isEmpty()) {
					// "00" tells the host code 1074; any other code shows msg as a toast and also
					// passes it to the host in msg.obj with code 1075.
					if (map.get("respCode").equals("00")) {
						Message msg = new Message();
						msg.what = 1074;
						mChangeListener.onChange(msg);
					} else {
						ShowToast.showToast(getActivity(), map.get("msg"));
						Message msg = new Message();
						msg.obj = map.get("msg");
						msg.what = 1075;
						mChangeListener.onChange(msg);
					}
				} else {
					ShowToast.showToast(getActivity(), R.string.txt_request_error);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化业务页面
	 */
	private void initView() {
		layout_fragment.setVisibility(View.VISIBLE);
		img_icon.setVisibility(View.VISIBLE);
		// With an empty brief, openText moves to the brief line and the open line is hidden, e.g.
		// a failed check with msg "X" and no description shows only "X"; nothing here makes
		// tv_open visible again on a later call.
		if (StringUtils.isEmpty(brief)) {
			tv_brief.setText(openText);
			tv_open.setVisibility(View.GONE);
		} else {
			tv_open.setText(openText);
			tv_brief.setText(brief);
		}

		if (respcode.equals("00")) {
			layout_service.setVisibility(View.VISIBLE);
			btn_sure.setVisibility(View.VISIBLE);
		} else {
			btn_sure.setVisibility(View.GONE);
			layout_service.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests the "opent0" mode change, signed with MD5 of telNo + "opent0" + macKey; the reply
	 * arrives in onPostGet as Tzero_ChangeModel.
	 */
	public void changmodel() {
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);

		String telNo = UserInfo.getInfo().getTelNo();
		String mackey = UserInfo.getInfo().getMacKey();

		String type = "opent0";

		String signature = "";
		try {
			signature = Util.calcMD5(telNo + type + mackey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("telNo", telNo);
		map.put("type", type);
		map.put("signature", signature);
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(
				HttpURL.getHttp() + HttpURL.changTzeroModel, map), this,
				StaticArguments.Tzero_ChangeModel);
	}

}
