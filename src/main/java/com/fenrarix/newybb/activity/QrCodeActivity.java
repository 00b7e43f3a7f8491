package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.customview.ShowToast;

/**
 * 扫一扫。这里没有摄像头，二维码内容由输入框给出（相当于扫码枪）。
 * 结果码同调用方的请求码：type为1（收银台绑定）1085；flag_type "0" 6164、"2" 6166、"3" 6167；其余1085。
 * 二维码内容放在extra "result"。
 */
public class QrCodeActivity extends FragmentActivity implements View.OnClickListener {
	View actionBar;
	TextView tv_title, tv_right;
	ImageView img_left;
	EditText et_code;
	int resultCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		String flagType = getIntent().getStringExtra("flag_type");
		if (getIntent().getIntExtra("type", 0) == 1) {
			resultCode = 1085;
		} else if ("0".equals(flagType)) {
			resultCode = 6164;
		} else if ("2".equals(flagType)) {
			resultCode = 6166;
		} else if ("3".equals(flagType)) {
			resultCode = 6167;
		} else {
			resultCode = 1085;
		}
		et_code = (EditText) findViewById(R.id.et_wechat_qrcode);
		initActionbar();
	}

	private void initActionbar() {
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		tv_right = (TextView) actionBar.findViewById(R.id.tv_action_right);
		img_left.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		tv_title.setText("扫一扫");
		tv_right.setText("确定");
		img_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			finish();
			break;
		case R.id.tv_action_right:
			String code = et_code.getText().toString().trim();
			if (code.equals("")) {
				ShowToast.showToast(this, "请扫描或输入二维码");
				break;
			}
			Intent mIntent = new Intent();
			mIntent.putExtra("result", code);
			setResult(resultCode, mIntent);
			finish();
			break;
		default:
			break;
		}
	}
}
