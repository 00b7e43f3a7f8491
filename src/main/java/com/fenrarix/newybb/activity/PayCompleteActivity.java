/*
 * Runs a two-step flow in one fragment container. Step 0 shows PayReceiveOrderFragment with its
 * title and two action-bar buttons, and step 1 replaces it with PayCompleteFragment and hides the
 * buttons. The amount and trade id from the "pay_sign_amount" and "pay_sign_trade" extras are
 * passed unchanged to each fragment and back to PaySignActivity. The step moves to 1 when the
 * right button is pressed or when a fragment sends Pay_Complete_Change through onChange. The step
 * is saved across recreation so the title matches the restored fragment.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.fragment.PayCompleteFragment;
import com.fenrarix.newybb.fragment.PayReceiveOrderFragment;

public class PayCompleteActivity extends FragmentActivity implements View.OnClickListener, OnFragmentChangeListener{
	/*actionbar*/
	View actionBar;
	TextView tv_title;
	TextView tv_left;
	TextView tv_right;
	/*fragment*/
	PayReceiveOrderFragment mOrderFragment;
	PayCompleteFragment mCompleteFragment;
	/*step*/
	int Step=0;
	/*sign*/
	String amount;
	String tradeId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		/* translucent status bar */
		if(Build.VERSION.SDK_INT >= 19){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		/**setViewuse*/
		setContentView(R.layout.activity_parent);
		// Step must be restored before initActionbar runs, so that initTilte picks the completion
		// title after recreation. Step is 0 for the order step and 1 for the completion step.
		if(savedInstanceState!=null){
			this.Step=savedInstanceState.getInt("Step");
		}
		initActionbar();
		amount=this.getIntent().getStringExtra("pay_sign_amount");
		tradeId=this.getIntent().getStringExtra("pay_sign_trade");
		// The order fragment is built every time but added only on a fresh start. On recreation
		// the fragment manager restores whichever fragment was showing, and this new instance is
		// never attached.
		this.mOrderFragment=new PayReceiveOrderFragment();
		Bundle mBundle=new Bundle();
		mBundle.putString("pay_sign_amount", amount);
		mBundle.putString("pay_sign_trade", tradeId);
		this.mOrderFragment.setArguments(mBundle);
		if(savedInstanceState==null){
			this.getSupportFragmentManager().beginTransaction()
				.add(R.id.layout_parent_fragmenthost,this.mOrderFragment).commitAllowingStateLoss();	
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Step", this.Step);
	}
	/**
	 * @Title initActionbar 
	 * @Description use Custom Actionbar
	 * @return void
	 */
	private void initActionbar(){
		actionBar=findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title=(TextView)actionBar.findViewById(R.id.tv_action_title);
		tv_left=(TextView)actionBar.findViewById(R.id.tv_action_left);
		tv_right=(TextView)actionBar.findViewById(R.id.tv_action_right);	
		// Both side buttons are made visible here first, and initTilte hides them again when Step
		// is 1.
		tv_left.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		initTilte();
	}
	private void initTilte() {
		if(this.Step==0){
			tv_title.setText(R.string.txt_receive_order_title);
			tv_left.setText(R.string.txt_receive_order_left);
			tv_right.setText(R.string.txt_receive_order_right);
			tv_left.setOnClickListener(this);
			tv_right.setOnClickListener(this);
		}else{
			tv_left.setVisibility(View.GONE);
			tv_right.setVisibility(View.GONE);
			tv_title.setText(R.string.txt_pay_complete_title);			
		}
		
	}
	@Override
	public void onChange(Message message) {
		switch(message.what){
		case StaticArguments.Pay_Complete_Change:	
			onStepCompleteChange();
		break;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Goes back to signing by reopening PaySignActivity with the same amount and trade id.
		// sign-only is false, so a successful upload there leads back to this activity. This
		// screen finishes so it is not stacked twice.
		case R.id.tv_action_left:
			/*if left one-photo*/
			Intent mPaySignIntent=new Intent();
			mPaySignIntent.putExtra("pay_sign_amount", amount);
			mPaySignIntent.putExtra("pay_sign_trade", tradeId);
			mPaySignIntent.putExtra("pay_sign_only", false);
			mPaySignIntent.setClass(this, PaySignActivity.class);
			this.startActivity(mPaySignIntent);
			this.finish();
			break;
		case R.id.tv_action_right:
			onStepCompleteChange();
			break;
		}
	}
	/**
	 * Step is set before initTilte so the bar switches to the completion title and hides the
	 * buttons. A new completion fragment with the same amount and trade id then replaces whatever
	 * occupies the container. commitAllowingStateLoss lets the swap run even after state has been
	 * saved, but the transaction can be lost if the activity is then recreated.
	 */
	private void onStepCompleteChange() {
		this.Step=1;
		initTilte();
		this.mCompleteFragment=new PayCompleteFragment();
		Bundle mCompleteBundle=new Bundle();
		mCompleteBundle.putString("pay_sign_amount", this.amount);
		mCompleteBundle.putString("pay_sign_trade", this.tradeId);
		this.mCompleteFragment.setArguments(mCompleteBundle);
		FragmentTransaction transDetailsOne=this.getSupportFragmentManager()
				.beginTransaction();
		transDetailsOne.replace(R.id.layout_parent_fragmenthost, this.mCompleteFragment);
		transDetailsOne.commitAllowingStateLoss();
	}
}
