/*
 * Runs the merchant-information step of registration. The extras handling matches the settlement
 * screen, and a RegCompleteOneFragment is hosted. In onChange, REG_STEP_1 opens RegPhotoActivity
 * for a result, and code 1071 either opens VictoryActivity with TYPE 3 (flag non-zero) or just
 * finishes. A REG_STEP_3 result from the photo screen also finishes this activity, and the back
 * key always finishes it.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.os.Build;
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
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.fragment.RegCompleteOneFragment;
import com.fenrarix.newybb.fragment.RegCompleteTwoFragment;
import com.fenrarix.newybb.fragment.RegStepFragment;

/**
 * 商户信息
 */
public class RegMerchantInfoActivity extends FragmentActivity implements View.OnClickListener,OnFragmentChangeListener{
	View actionBar ;
	TextView tv_title ;
	ImageView img_left ;
	TextView tv_right ;
	
	String[] step_info = {"商户信息","上传资质图片"} ;
	
	int currentStep = 0 ;
    int flag = 0 ; //用来判断是否是驳回回来的 0 用户进入。 1，驳回进入
    RegCompleteOneFragment mCompleteOneFragment ;
    RegCompleteTwoFragment mCompleteTwoFragment ;
    RegStepFragment mStepFragment ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		//半透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_parent) ;
		if(getIntent().getExtras() != null){
			if(getIntent().getExtras().getBoolean("USER")){
				RegCompleteOneFragment.flag_getUser = 1;
			}else{
				// The false branch is also taken when extras exist but lack "USER", because
				// getBoolean defaults to false.
				RegCompleteOneFragment.flag_getUser = 2;
				flag = 1 ;
			}
		}
		initActionbar() ;
		mCompleteOneFragment = new RegCompleteOneFragment() ;
		getSupportFragmentManager().beginTransaction().add(R.id.layout_parent_fragmenthost, mCompleteOneFragment).commitAllowingStateLoss() ;
	}
	
	private void initActionbar(){
		if(flag !=0){
			//驳回进入时显示注册步骤
			Bundle mBundle = new Bundle() ;
			// Tells the indicator to show step 3; the settlement screen passes 2.
			mBundle.putInt("reg_step_num", 3) ;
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
	 * Beyond the two states of the settlement screen, flag 2 hides both buttons and leaves only
	 * the title.
	 */
	public void initTitle(){
		if(flag == 0){
			img_left.setVisibility(View.VISIBLE);
			tv_right.setVisibility(View.GONE);
		}else if(flag == 1){
			img_left.setVisibility(View.GONE);
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText("跳过");
		}else if(flag == 2){
			img_left.setVisibility(View.GONE);
			tv_right.setVisibility(View.GONE);
		}
		setCurrentTitle();
	}
	public void setCurrentTitle(){
		// currentStep indexes step_info, so only 0 or 1 are valid; any other value throws
		// ArrayIndexOutOfBoundsException.
		tv_title.setText(step_info[currentStep]) ;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
				// Unlike the settlement screen, back closes this screen directly without popping
				// fragments.
				finish() ;
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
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
		case StaticArguments.REG_STEP_1:
			OnStep_3_replace() ;
			break;
		case 1071:
				// In rejection mode the flow continues to VictoryActivity; for a normal user entry
				// the screen simply closes.
				if(flag != 0){
				Intent myLoginIntent = new Intent();
				myLoginIntent.putExtra("TYPE", 3);
				myLoginIntent.setClass(RegMerchantInfoActivity.this,VictoryActivity.class);
				startActivity(myLoginIntent);
				RegMerchantInfoActivity.this.finish();
				}else{
					finish() ;
				}
			break;
		default:
			break;
		}		
	}
	private void OnStep_3_replace() {
		Intent mIntent = new Intent() ;
		mIntent.setClass(this, RegPhotoActivity.class) ;
		// The "activitytype" extra is sent as the string "1", not as an int.
		mIntent.putExtra("activitytype", "1") ;
		// The same REG_STEP_3 constant is checked as the request code in onActivityResult.
		startActivityForResult(mIntent, StaticArguments.REG_STEP_3); 
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case StaticArguments.REG_STEP_3:
			// Both the request code and the result code must equal REG_STEP_3; any other result
			// leaves this screen open.
			if(resultCode== StaticArguments.REG_STEP_3){
				finish() ;
			}
			break;
		default:
			break;
		}
	}
}
