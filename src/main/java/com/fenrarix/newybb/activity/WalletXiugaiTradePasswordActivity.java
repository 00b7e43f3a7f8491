package com.fenrarix.newybb.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;

/**
 * 支付密码（type "0"：设置，"1"：修改），目前只有界面
 */
public class WalletXiugaiTradePasswordActivity extends FragmentActivity implements View.OnClickListener {
	View actionBar;
	TextView tv_title;
	ImageView img_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugaitradepassword);
		actionBar = findViewById(R.id.include_xiugai_tradepassword);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		tv_title.setText("1".equals(getIntent().getStringExtra("type")) ? "修改支付密码" : "设置支付密码");
		img_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		}
	}
}
