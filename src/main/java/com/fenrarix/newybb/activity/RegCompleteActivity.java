/*
 * Hosts the first registration step, a fill-in-details fragment, and registers itself with the
 * application's activity list. When the fragment sends REG_STEP_1, RegPhotoActivity is opened for
 * the upload step. Whatever that activity returns sends the user to the login screen, asks the
 * application to close registered activities, and finishes this one. Back navigation pops the
 * fragment stack or finishes.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.app.YbbApplication;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.Mearchan;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.fragment.RegCompleteInfoFragment;

public class RegCompleteActivity extends FragmentActivity implements OnFragmentChangeListener, OnClickListener {
	RegCompleteInfoFragment mCompleteInfoFragment;
	View actionBar;
	ImageView img_left;
	TextView tv_title, tv_right;
	/**
	 * Titles indexed by step; step is 0 in the shown code, so the first entry is used.
	 */
	String[] step_info = new String[] { "完善信息", "上传资质图片" };
	int step = 0;
	YbbApplication mActivityManager;
	private Mearchan mearchan;
	/**
	 * Set only when the starting intent's flags equal exactly 1.
	 */
	boolean regFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		step = 0;
		if (getIntent().getFlags() == 1) {
			regFlag = true;
		}
		initActionbar();
		mCompleteInfoFragment = new RegCompleteInfoFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.layout_parent_fragmenthost, mCompleteInfoFragment)
				.commitAllowingStateLoss();
		// Stores the logged-in merchant id on the object returned by Mearchan.getMearchan();
		// mearchan is assigned from the same call.
		Mearchan mMearchan = Mearchan.getMearchan();
		mMearchan.setId(UserInfo.getInfo().getMerchantId());
		mActivityManager = YbbApplication.getInstance(getApplication());
		// Registered so the application's cancle() call in onActivityResult can close this
		// activity together with the others in its list.
		mActivityManager.addActivityToList(this);
		mearchan = Mearchan.getMearchan();
	}

	private void initActionbar() {
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		initTilte();

	}

	private void initTilte() {
		tv_title.setText(step_info[step]);
		img_left.setOnClickListener(this);
	}

	@Override
	public void onChange(Message message) {
		switch (message.what) {
		case StaticArguments.REG_STEP_1:
			Intent mIntent = new Intent();
			mIntent.setClass(this, RegPhotoActivity.class);
			// Starts the upload screen with activitytype "0" under request code REG_STEP_1, so its
			// return is handled in onActivityResult.
			mIntent.putExtra("activitytype", "0");
			startActivityForResult(mIntent, StaticArguments.REG_STEP_1);
			break;
		case StaticArguments.CANCEL:
			back();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			back();
			break;

		default:
			break;
		}
	}

	private void back() {//回退
		// With fragments on the back stack, one is popped and step returns to 0 so the first title
		// shows again; with none, the activity finishes with a slide-out animation.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			if (step != 0) {
				step = 0;
			}
			initTilte();
		} else {
			finish();
			"0".equals(mearchan.getFinishtype());
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key goes through the same path as the left image and is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果是返回键
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result for REG_STEP_1, including a cancel, leads to the login prompt; the result
		// code and intent are not read.
		switch (requestCode) {
		case StaticArguments.REG_STEP_1:
			ShowToast.showToast(this, "请重新登录");
			Intent myLoginIntent = new Intent();
			myLoginIntent.setClass(this, LoginActivity.class);
			startActivity(myLoginIntent);
			if (mActivityManager != null) {
				// The null check guards the cancle() call on the application reference set in
				// onCreate.
				mActivityManager.cancle();
			}
			finish();
			break;
		default:
			break;
		}
	}
}
