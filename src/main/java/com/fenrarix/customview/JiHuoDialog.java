/*
 * Shows the merchant-activation dialog. check() sends a silent GET that asks whether the merchant
 * is activated, and the dialog appears only when the reply's respCode is not "00". Confirming
 * sends the entered code to the activate path. Both requests get their telNo and merchantId from
 * getMapData, which reads UserInfo. onPostGet tells the two replies apart by request code. The
 * scan button hands control to the host Activity through OnFragmentChangeListener, and the host
 * brings the scanned code back through setCode, which shows the dialog again.
 */
package com.fenrarix.customview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 激活码对话框：商户未激活时弹出，输入或扫描激活码后激活。
 * 扫码由所在的MainActivity按各标签的请求码（6164、6166、6167）发起，结果经setCode填回
 */
public class JiHuoDialog extends Dialog implements View.OnClickListener,
		HttpUtils.HttpListener {
	private Activity mActivity;
	/**
	 * This is sent to the host as Message.what when scan is tapped, so the host can tell which
	 * caller asked for the scan. The host Activity must implement OnFragmentChangeListener, or the
	 * cast in onClick throws ClassCastException.
	 */
	private int mScanCode;
	private EditText et_jihuo_number;

	public JiHuoDialog(Activity activity, int scanCode) {
		super(activity, R.style.MyJiHuoDialog);
		mActivity = activity;
		mScanCode = scanCode;
		setContentView(R.layout.jihuo_customdialog);
		et_jihuo_number = (EditText) findViewById(R.id.et_jihuo_number);
		findViewById(R.id.iv_jijuoma_scan).setOnClickListener(this);
		findViewById(R.id.tv_btn_sure).setOnClickListener(this);
		findViewById(R.id.tv_btn_quxiao).setOnClickListener(this);
	}

	/** 检查商户是否已激活，未激活时弹出 */
	public void check() {
		// No loading box is shown here, so the check runs unseen. The reply is handled under
		// CHECH_USER_ACTIVATED, where the dialog is shown only when the merchant is not activated.
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp()
				+ HttpURL.checkActivate, getMapData(null)), this, StaticArguments.CHECH_USER_ACTIVATED);
	}

	/** 扫码得到的激活码填入对话框 */
	public void setCode(String code) {
		// show() runs before the text is set, so the phone label is refreshed as the scanned code
		// arrives.
		show();
		et_jihuo_number.setText(code);
	}

	@Override
	public void show() {
		((TextView) findViewById(R.id.tv_jihuo_phone)).setText(UserInfo.getInfo().getTelNo());
		super.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_jijuoma_scan:
			dismiss();
			Message msg = new Message();
			msg.what = mScanCode;
			((OnFragmentChangeListener) mActivity).onChange(msg);
			break;
		case R.id.tv_btn_quxiao:
			dismiss();
			break;
		case R.id.tv_btn_sure:
			// The input is trimmed before the empty check, so a code of only spaces is rejected
			// and no request is sent.
			String code = et_jihuo_number.getText().toString().trim();
			if (code.equals("")) {
				ShowToast.showToast(mActivity, "请输入激活码");
				break;
			}
			// This loading box cannot be cancelled. onPostGet closes it only for the activation
			// reply; the silent check never opens one.
			LoadingDialog.showDialog(mActivity, R.string.txt_loading, false);
			HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp()
					+ HttpURL.activate, getMapData(code)), this, StaticArguments.FINISH_USER_ACTIVATED);
			break;
		}
	}

	/**
	 * With a null activeCode the map holds only telNo and merchantId, which is what check() sends.
	 * A non-null code adds activeCode for the activate request.
	 */
	private Map<String, String> getMapData(String activeCode) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("telNo", UserInfo.getInfo().getTelNo());
		maps.put("merchantId", UserInfo.getInfo().getMerchantId());
		if (activeCode != null) {
			maps.put("activeCode", activeCode);
		}
		return maps;
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message message) {
		// Replies can arrive after the Activity has started closing, and showing a dialog or toast
		// on it then would fail.
		if (mActivity.isFinishing()) {
			return;
		}
		HttpResponse mHttpResponse = (HttpResponse) message.obj;
		// The loading box is closed before isHttpGet runs, so it also closes when the request
		// failed.
		if (message.what == StaticArguments.FINISH_USER_ACTIVATED) {
			LoadingDialog.closeDialog();
		}
		if (!HttpUtil.isHttpGet(mActivity, mHttpResponse)) {
			return;
		}
		Map<String, String> mStateMap = HttpUtil.getUserActivateState(mHttpResponse.getResponseBody());
		if (message.what == StaticArguments.CHECH_USER_ACTIVATED) {
			// Any respCode other than "00" counts as not activated, and the dialog is shown.
			if (!mStateMap.get("respCode").equals("00")) {
				show();
			}
		} else if (mStateMap.get("respCode").equals("00")) {
			dismiss();
			ShowToast.showSuccessToast(mActivity, "激活成功");
		} else {
			ShowToast.showToast(mActivity, mStateMap.get("msg"));
		}
	}
}
