/*
 * Changes the login password. Local checks require the old and new passwords to be non-empty and
 * the new one to match the confirmation. The form then POSTs telNo, oldPassword, newPassword and
 * merchantId, and the server verifies the old password. In the reply, respCode "00" shows success
 * and closes the screen, any other code shows the server's msg, and a reply that yields no parsed
 * fields shows a generic error.
 */
package com.fenrarix.newybb.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.Map;

/**
 * 修改登录密码：原密码、新密码、确认新密码，由服务器校验原密码
 */
public class FixPasswordActivity extends FragmentActivity implements
		View.OnClickListener, HttpUtils.HttpListener {
	View actionBar;
	TextView tv_title;
	ImageView img_left;
	EditText et_old, et_new, et_again;
	Button btn_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The translucent status flag is used only from KitKat on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_fix_password);
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.tv_setting_password);
		img_left.setOnClickListener(this);
		et_old = (EditText) findViewById(R.id.login_old_password);
		et_new = (EditText) findViewById(R.id.login_new_1_password);
		et_again = (EditText) findViewById(R.id.login_new_2_password);
		btn_sure = (Button) findViewById(R.id.login_btn);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			finish();
			// The slide-out transition is applied right after finish.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		case R.id.login_btn:
			// Unlike the activation code, the passwords are not trimmed, so spaces count as part
			// of the password.
			String oldPassword = et_old.getText().toString();
			String newPassword = et_new.getText().toString();
			if (oldPassword.equals("") || newPassword.equals("")) {
				ShowToast.showToast(this, "请输入原密码和新密码");
			} else if (!newPassword.equals(et_again.getText().toString())) {
				ShowToast.showToast(this, "两次输入的新密码不一致");
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("telNo", UserInfo.getInfo().getTelNo());
				map.put("oldPassword", oldPassword);
				map.put("newPassword", newPassword);
				map.put("merchantId", UserInfo.getInfo().getMerchantId());
				// This loading box cannot be cancelled. The reply branch closes it before checking
				// the outcome.
				LoadingDialog.showDialog(this, R.string.txt_loading, false);
				HttpUtils.httpPost(new HttpRequest(HttpURL.getHttp() + HttpURL.FixPassword, map), this, StaticArguments.Fix_Password);
			}
			break;
		}
	}

	@Override
	public void onPreGet() {

	}

	@Override
	public void onPostGet(Message message) {
		switch (message.what) {
		case StaticArguments.Fix_Password:
			LoadingDialog.closeDialog();
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			// When isHttpGet rejects the response, nothing more is done here.
			if (HttpUtil.isHttpGet(this, mHttpResponse)) {
				Map<String, String> map = HttpUtil.getBaseHttp(mHttpResponse.getResponseBody());
				// A null or empty map is caught here, before respCode is read.
				if (map == null || map.isEmpty()) {
					ShowToast.showToast(this, R.string.txt_request_error);
				} else if (map.get("respCode").equals("00")) {
					ShowToast.showSuccessToast(this, getString(R.string.txt_fix_password_success));
					finish();
				} else {
					ShowToast.showToast(this, map.get("msg"));
				}
			}
			break;
		}
	}
}
