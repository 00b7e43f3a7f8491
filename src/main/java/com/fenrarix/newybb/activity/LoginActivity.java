/*
 * Collects a phone number and password, posts them as a login request, and on a "00" response code
 * stores the number in the shared UserInfo and opens MainActivity. The activity is its own
 * HttpUtils listener, so the request sent by login() comes back through onPostGet. At the moment
 * of success the remember box decides whether the number and password are written to preferences,
 * where onCreate reads them back on the next start, or those entries are cleared.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpRequest;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements HttpUtils.HttpListener {
	private EditText et_login_cardnum;
	private EditText et_login_password;
	private CheckBox cb_login_remember;
	/**
	 * Set when the request is sent and read again in onPostGet, so the number recorded in UserInfo
	 * is the one that was submitted, even if the field was edited while the request was running.
	 */
	private String telNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is added, which is why it
		// comes ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_login_cardnum = (EditText) findViewById(R.id.et_login_cardnum);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		cb_login_remember = (CheckBox) findViewById(R.id.cb_login_remember);
		// 记住密码时填入上次的账号密码
		if (PreferencesUtils.getBoolean(this, "Check")) {
			et_login_cardnum.setText(PreferencesUtils.getString(this, "login_name", ""));
			et_login_password.setText(PreferencesUtils.getString(this, "passWord", ""));
			cb_login_remember.setChecked(true);
		}
		((Button) findViewById(R.id.btn_login_sure)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// Both inputs are trimmed, so a field holding only spaces counts as empty and shows its
		// hint toast instead of being sent.
		telNo = et_login_cardnum.getText().toString().trim();
		String password = et_login_password.getText().toString().trim();
		if (telNo.equals("")) {
			ShowToast.showToast(this, R.string.et_login_phone_hint);
			return;
		}
		if (password.equals("")) {
			ShowToast.showToast(this, R.string.et_login_password_hint);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("telNo", telNo);
		map.put("password", password);
		// The dialog stays up until onPostGet closes it, whatever the outcome.
		LoadingDialog.showDialog(this, R.string.txt_loading, false);
		HttpUtils.httpPost(new HttpRequest(HttpURL.getHttp() + HttpURL.Login, map), this, StaticArguments.Login);
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message message) {
		// Closing first means every return path below leaves no dialog on screen.
		LoadingDialog.closeDialog();
		HttpResponse mHttpResponse = (HttpResponse) message.obj;
		if (!HttpUtil.isHttpGet(this, mHttpResponse)) {
			return;
		}
		Map<String, String> mLoginMap = HttpUtil.getLoginInfo(mHttpResponse.getResponseBody());
		if (mLoginMap == null) {
			ShowToast.showToast(this, R.string.txt_request_error);
		} else if (mLoginMap.get("respCode").equals("00")) {
			UserInfo.getInfo().setTelNo(telNo);
			boolean remember = cb_login_remember.isChecked();
			PreferencesUtils.putBoolean(this, "Check", remember);
			// Without remember, the stored name and password are overwritten with empty strings,
			// so the next start prefills nothing.
			PreferencesUtils.putString(this, "login_name", remember ? telNo : "");
			// The password is read from the field again here rather than kept from login().
			PreferencesUtils.putString(this, "passWord",
					remember ? et_login_password.getText().toString().trim() : "");
			startActivity(new Intent(this, MainActivity.class));
			// Finishing keeps the login screen off the back stack, so back from MainActivity does
			// not return here.
			finish();
		} else {
			ShowToast.showToast(this, mLoginMap.get("msg"));
		}
	}
}
