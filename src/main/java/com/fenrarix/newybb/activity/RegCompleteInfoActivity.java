/*
 * Runs the settlement-information step of registration. onCreate reads the "USER" extra into
 * RegCompleteOneFragment's static flag_getUser and into flag, builds the action bar, then adds a
 * RegCompleteTwoFragment. flag decides whether a step indicator is added and which action-bar
 * button shows. The fragment reports back through onChange: REG_STEP_2 either opens
 * RegMerchantInfoActivity in rejection mode (flag non-zero) or closes with a success toast.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.fragment.RegCompleteOneFragment;
import com.fenrarix.newybb.fragment.RegCompleteTwoFragment;
import com.fenrarix.newybb.fragment.RegStepFragment;

/**
 * 结算信息
 */
public class RegCompleteInfoActivity extends FragmentActivity implements View.OnClickListener,OnFragmentChangeListener{
	View actionBar ;
	TextView tv_title ;
	ImageView img_left ;
	TextView tv_right ;
	
	String[] step_info = {"结算信息"} ;

	int currentStep = 0 ;
	int flag = 0 ; //用来判断是否是驳回回来的 0 用户进入。 1，驳回进入
	RegCompleteTwoFragment mCompleteTwoFragment ; 
	RegStepFragment mStepFragment ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must run before setContentView, because the window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_parent) ;
		// With no extras, flag stays 0 and the static flag_getUser keeps whatever value an earlier
		// screen left in it.
		if(getIntent().getExtras() != null){
			if(getIntent().getExtras().getBoolean("USER")){
				RegCompleteOneFragment.flag_getUser = 1;
			}else{
				RegCompleteOneFragment.flag_getUser = 2;
				flag = 1 ;
			}
		}
		// initActionbar reads flag, so it has to run after the extras are parsed.
		initActionbar() ;
		mCompleteTwoFragment = new RegCompleteTwoFragment() ;
		getSupportFragmentManager().beginTransaction().add(R.id.layout_parent_fragmenthost, mCompleteTwoFragment).commitAllowingStateLoss() ;
	}
	
	private void initActionbar() {
		if(flag !=0){
			//驳回进入时显示注册步骤
			Bundle mBundle = new Bundle() ;
			// Tells the indicator to show step 2; the merchant screen passes 3 for the following
			// step.
			mBundle.putInt("reg_step_num", 2) ;
			mStepFragment = new RegStepFragment() ;
			mStepFragment.setArguments(mBundle) ;
			getSupportFragmentManager().beginTransaction().add(R.id.layout_reg_contain,mStepFragment).commitAllowingStateLoss() ;
		}
		
		actionBar = findViewById(R.id.include_actionbar) ;
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		tv_right = (TextView) actionBar.findViewById(R.id.tv_action_right);
		img_left.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		
		img_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		
		initTitle();
	}
	/**
	 * Overrides the visibility set in initActionbar: flag 0 keeps only the back arrow, and flag 1
	 * keeps only the skip label. Any other value leaves both buttons visible.
	 */
	public void initTitle(){
		if(flag == 0){
			img_left.setVisibility(View.VISIBLE);
			tv_right.setVisibility(View.GONE);
		}else if(flag == 1){
			img_left.setVisibility(View.GONE);
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText("跳过");
		}
		setCurrentTitle();
	}
	public void setCurrentTitle(){
		// step_info has a single entry, so the title does not depend on currentStep here.
		tv_title.setText(step_info[0]);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Otherwise each back press pops one back-stack entry and lowers currentStep and any
			// non-zero flag by one. After a single pop from flag 1, a later REG_STEP_2 takes the
			// toast branch instead of opening the merchant screen.
			if(currentStep ==2){
				finish() ;
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right) ;
			}else{
				if(getSupportFragmentManager().getBackStackEntryCount()>0){
					getSupportFragmentManager().popBackStack() ;
					currentStep -- ;
					if(flag != 0 ){
						flag -- ;
					}
					setCurrentTitle() ;
				}else{
					finish() ;
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				}
			}
			// Consuming the key keeps the default back handling from also running.
			return true ;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			finish() ;
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		// The skip label only finishes this screen and does not open the merchant screen.
		case R.id.tv_action_right:
			finish() ;
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onChange(Message message) {
		switch (message.what) {
		// Only REG_STEP_2 is acted on; other message codes are ignored.
		case StaticArguments.REG_STEP_2:
			OnStep_3_replace() ;
			break;
		default:
			break;
		}
	}

	private void OnStep_3_replace() {
		if(flag != 0){
			Intent mIntent = new Intent() ;
			mIntent.setClass(this, RegMerchantInfoActivity.class) ;
			// Passing false makes the merchant screen also enter rejection mode, with flag 1 and
			// flag_getUser 2.
			mIntent.putExtra("USER", false) ;
			startActivity(mIntent) ;
			finish() ;
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}else{
			finish() ;
			ShowToast.showSuccessToast(this, "修改信息成功");
		}
	}	
}
