/*
 * Shows the screen after a successful phone top-up: the merchant name from UserInfo, plus the
 * number from ArgumentInfo and the amount passed in the pay_sign_amount extra. The button first
 * asks the application to close the payment-choice activity, then closes this one.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.app.YbbApplication;
import com.fenrarix.newybb.db.ArgumentInfo;
import com.fenrarix.newybb.db.UserInfo;

/**
 * 充值手机成功后的提示界面
 * 
 */
public class RechargePhoneSuccessful extends Activity implements OnClickListener{
	private Button complement_btn;
	private TextView merchant;
	private TextView deal_cash;
	private YbbApplication yBBApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_rechargephone);
		complement_btn = (Button) findViewById(R.id.complement_btn);
		merchant = (TextView) findViewById(R.id.merchant);
		deal_cash = (TextView) findViewById(R.id.deal_cash);
		// The merchant name is appended only when a merchant id exists; otherwise the label ends
		// with an empty string.
		merchant.setText(this.getResources().getString(R.string.txt_pay_complete_user)+(UserInfo.getInfo().getMerchantId()!=null?UserInfo.getInfo().getMerchantName():""));
		deal_cash.setText(ArgumentInfo.getArgumentInfo().getPhonenumber()+"  ¥"+getIntent().getStringExtra("pay_sign_amount"));
		deal_cash.setTextColor(getResources().getColor(R.color.money_color));
		complement_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The payment-choice screen is closed through the application before this activity
		// finishes, so it is not left open behind this screen.
		yBBApplication=YbbApplication.getInstance(getApplication());
		yBBApplication.finishPaychooseActivity();
		finish();
	}

}
