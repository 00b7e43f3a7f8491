/*
 * Sets or changes a six-digit wallet payment password. Type "1" selects the change layout, where
 * the first field is the old password and the second the new one; any other type selects the set
 * layout with the password and its repeat. Valid input is posted to changetradepassword.htm or
 * settradepassword.htm with a matching request tag, and onPostGet closes the page on a "00"
 * response.
 */
package com.fenrarix.newybb.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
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
 * 钱包的支付密码（type "0"：设置，"1"：凭原密码修改），6位数字
 */
public class WalletXiugaiTradePasswordActivity extends FragmentActivity implements View.OnClickListener,
		HttpUtils.HttpListener {
	View actionBar;
	TextView tv_title;
	ImageView img_left;
	/**
	 * A missing or unknown type extra means set mode.
	 */
	boolean isChange;
	/**
	 * What these fields hold depends on the mode: old and new password when changing, password and
	 * repeat when setting.
	 */
	EditText et_first, et_second;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		isChange = "1".equals(getIntent().getStringExtra("type"));
		if (isChange) {
			setContentView(R.layout.activity_xiugaitradepassword);
			actionBar = findViewById(R.id.include_xiugai_tradepassword);
			et_first = (EditText) findViewById(R.id.et_input_oldpassword);
			et_second = (EditText) findViewById(R.id.et_input_newpassword);
		} else {
			setContentView(R.layout.activity_setting_trade_password);
			actionBar = findViewById(R.id.include_setting_tradepassword);
			et_first = (EditText) findViewById(R.id.et_input_password);
			et_second = (EditText) findViewById(R.id.et_input_password_again);
		}
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		tv_title.setText(isChange ? "修改支付密码" : "设置支付密码");
		img_left.setOnClickListener(this);
		findViewById(R.id.btn_submit_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		case R.id.btn_submit_sure:
			String first = et_first.getText().toString().trim();
			String second = et_second.getText().toString().trim();
			// && binds tighter than ||, so the new password must always be six digits but the
			// first field is only format-checked in set mode; e.g. changing with old "12" and new
			// "123456" passes this check.
			if (!second.matches("\\d{6}") || !isChange && !first.matches("\\d{6}")) {
				ShowToast.showToast(this, "支付密码须为6位数字");
			} else if (!isChange && !first.equals(second)) {
				ShowToast.showToast(this, "两次输入的支付密码不一致");
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("telNo", UserInfo.getInfo().getTelNo());
				map.put("merchantId", UserInfo.getInfo().getMerchantId());
				// The two modes send different parameter names, matching their different
				// endpoints.
				if (isChange) {
					map.put("oldPassword", first);
					map.put("newPassword", second);
				} else {
					map.put("password", first);
				}
				LoadingDialog.showDialog(this, R.string.txt_loading, false);
				HttpUtils.httpPost(new HttpRequest(HttpURL.getHttp() + (isChange ? "changetradepassword.htm" : "settradepassword.htm"), map),
						this, isChange ? StaticArguments.WALLET_TRADE_CHANGEPASSWORD : StaticArguments.WALLET_TRADE_PASSWORD);
			}
			break;
		}
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message message) {
		LoadingDialog.closeDialog();
		HttpResponse response = (HttpResponse) message.obj;
		if (HttpUtil.isHttpGet(this, response)) {
			Map<String, String> map = HttpUtil.getBaseHttp(response.getResponseBody());
			// A missing or empty parsed body is shown as the generic request error.
			if (map == null || map.isEmpty()) {
				ShowToast.showToast(this, R.string.txt_request_error);
			} else if ("00".equals(map.get("respCode"))) {
				ShowToast.showSuccessToast(this, map.get("msg"));
				// The page only closes on success, so after an error the typed values stay for a
				// retry.
				finish();
			} else {
				ShowToast.showToast(this, map.get("msg"));
			}
		}
	}
}
