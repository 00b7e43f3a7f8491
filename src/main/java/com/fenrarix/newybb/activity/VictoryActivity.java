/*
 * Shows a pass icon with a two-line message and a single back button; TYPE 3 shows the
 * submitted-for-review text, any other value the payment-received text.
 */
package com.fenrarix.newybb.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;

/**
 * 结果页。TYPE 2：收款成功；TYPE 3：商户资料已提交
 */
public class VictoryActivity extends FragmentActivity implements View.OnClickListener {
	ImageView img_icon;
	TextView tv_congratulations, tv_through;
	Button btn_back, btn_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Reuses the fragment_tzero_two layout: its back button is hidden and the confirm button
		// is relabelled to close the page.
		setContentView(R.layout.fragment_tzero_two);
		img_icon = (ImageView) findViewById(R.id.img_face);
		tv_congratulations = (TextView) findViewById(R.id.tv_congratulations);
		tv_through = (TextView) findViewById(R.id.tv_through);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		img_icon.setImageResource(R.drawable.t_icon_pass);
		btn_back.setVisibility(View.GONE);
		btn_sure.setText("返回");
		// The default of 2 means a missing extra, or any value other than 3, shows the payment
		// text.
		if (getIntent().getIntExtra("TYPE", 2) == 3) {
			tv_congratulations.setText("提交成功");
			tv_through.setText("商户资料已提交，请等待审核");
		} else {
			tv_congratulations.setText("收款成功");
			tv_through.setText("款项将按结算方式到账");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}
}
