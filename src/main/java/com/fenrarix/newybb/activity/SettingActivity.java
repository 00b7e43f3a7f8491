/*
 * Shows the settings screen, whose rows open the profile, bank card, login password, payment
 * password, contact and about screens, and whose logout button asks for confirmation first.
 * onCreate builds the action bar and reads the user type from Mearchan. It then wires every row to
 * the single onClick dispatcher and registers the activity with the shared YbbApplication object.
 * Rows that touch account data first pass isLogin, which checks the merchant id held in UserInfo.
 * The profile and card rows also send accounts that need completing to complete(). Confirming
 * logout clears UserInfo, starts LoginActivity and calls cancle on the application object.
 */
package com.fenrarix.newybb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.app.YbbApplication;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.newybb.db.Mearchan;
import com.fenrarix.newybb.db.UserInfo;

/**
 * 设置中心，提供用户个人信息修改服务及退出登录
 */
public class SettingActivity extends FragmentActivity implements
		OnClickListener {

	View actionBar;
	TextView tv_title;
	ImageView img_left;

	RelativeLayout layout_info;// 个人信息修改
	RelativeLayout layout_password;// 修改密码
	RelativeLayout layout_contact;// 联系我们
	RelativeLayout layout_about;// 关于
	RelativeLayout layout_card_info;// 银行卡信息
	Button btn_logout;// 注销
	RelativeLayout layout_gesture;// 手势密码

	/**
	 * Holds the logout dialog so the anonymous button listeners can dismiss it; a new dialog
	 * replaces it on each showDialog call.
	 */
	Dialog mDialog;

	/**
	 * Shared application object; it is registered with in onCreate and its cancle is called when
	 * logout is confirmed.
	 */
	YbbApplication mActivityManager;
	private View layout_change_tradepassword;
	private View layout_setting_tradepassword;
	private Mearchan mMearchan;
	/**
	 * "1" is only the starting value; onCreate overwrites it with the user type read from
	 * Mearchan.
	 */
	private String user_type="1";
	RelativeLayout layout_pay_password;// 支付密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the no-title feature to be requested before any content is added, so
		// this comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// From KitKat (API 19) on, the status bar is made translucent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_setting);
		initActionbar();
		mMearchan = Mearchan.getMearchan();
		user_type = mMearchan.getUser_type();
		// Every view looked up in initView must exist in activity_setting, or findViewById returns
		// null and the setOnClickListener calls that follow throw.
		initView();

		mActivityManager = YbbApplication.getInstance(getApplication());
		// Adds this screen to the list kept by YbbApplication, the same object whose cancle runs
		// at logout.
		mActivityManager.addActivityToList(this);
	}

	private void initView() {
		layout_card_info = (RelativeLayout) findViewById(R.id.layout_setting_card_info);
		layout_about = (RelativeLayout) findViewById(R.id.layout_setting_about);
		layout_contact = (RelativeLayout) findViewById(R.id.layout_setting_contact);
		layout_info = (RelativeLayout) findViewById(R.id.layout_setting_info);
		layout_password = (RelativeLayout) findViewById(R.id.layout_setting_password);
		btn_logout = (Button) findViewById(R.id.btn_setting_log_out);
		layout_setting_tradepassword = findViewById(R.id.layout_setting_tradepassword);
		layout_change_tradepassword = findViewById(R.id.layout_change_tradepassword);
		// All rows share this activity as listener; onClick tells them apart by view id, so a new
		// row needs both a listener here and a case there.
		layout_change_tradepassword.setOnClickListener(this);
		layout_setting_tradepassword.setOnClickListener(this);
		layout_about.setOnClickListener(this);
		layout_contact.setOnClickListener(this);
		layout_info.setOnClickListener(this);
		layout_card_info.setOnClickListener(this);
		layout_password.setOnClickListener(this);
		btn_logout.setOnClickListener(this);

		layout_gesture = (RelativeLayout) findViewById(R.id.layout_setting_gesture_password);
		layout_gesture.setOnClickListener(this);
		
		layout_pay_password= (RelativeLayout) findViewById(R.id.layout_setting_pay_password);
		layout_pay_password.setOnClickListener(this);
	}

	private void initActionbar() {
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		// initTilte uses tv_title and img_left, so it must run after they are looked up.
		initTilte();
	}

	/**
	 * 标题的设置
	 */
	private void initTilte() {
		tv_title.setText(R.string.tv_user_right);
		img_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			finish();
			break;
		case R.id.layout_setting_info:
			if (isLogin()) {
				// Because && binds tighter than ||, complete() runs when the bank account name is
				// empty, or when an update is flagged and the name is null; otherwise the merchant
				// info screen opens with USER set to true.
				if (UserInfo.getInfo().isNeedUpdate() && UserInfo.getInfo().getBankAccName()==null || "".equals(UserInfo.getInfo().getBankAccName())) {
					complete();
				} else {
					Intent mInfoIntent = new Intent(SettingActivity.this,
							RegMerchantInfoActivity.class);
					mInfoIntent.putExtra("USER", true);
					startActivity(mInfoIntent);
				}
			}
			break;
		case R.id.layout_setting_card_info:
			if (isLogin()) {
				// Same test as the profile row, but a complete account is sent to
				// RegCompleteInfoActivity instead.
				if (UserInfo.getInfo().isNeedUpdate() && UserInfo.getInfo().getBankAccName()==null || "".equals(UserInfo.getInfo().getBankAccName())) {
					complete();
				} else {
					Intent mInfoIntent = new Intent(SettingActivity.this,
							RegCompleteInfoActivity.class);
					mInfoIntent.putExtra("USER", true);
					startActivity(mInfoIntent);
				}
			}
			break;
		case R.id.layout_setting_password:// 修改登录密码
			if (isLogin()) {
				Intent mPasswordIntent = new Intent();
				mPasswordIntent
						.setClass(SettingActivity.this, FixPasswordActivity.class);
				startActivity(mPasswordIntent);
			}
			break;
		// Both trade password rows open the same activity; the "type" extra is "0" here when
		// setting a password and "1" below when changing it.
		case R.id.layout_setting_tradepassword:// 设置支付密码
			if (isLogin()) {
				Intent mContactIntent = new Intent();
				mContactIntent.setClass(SettingActivity.this,
						WalletXiugaiTradePasswordActivity.class);
				mContactIntent.putExtra("type", "0");
				startActivity(mContactIntent);
			}
			break;
		case R.id.layout_change_tradepassword:// 修改支付密码
			if (isLogin()) {
				Intent mPasswordIntent = new Intent();
				mPasswordIntent.setClass(SettingActivity.this,
						WalletXiugaiTradePasswordActivity.class);
				mPasswordIntent.putExtra("type", "1");
				startActivity(mPasswordIntent);
			}
			break;
		// Contact and about need no login, so they skip isLogin.
		case R.id.layout_setting_contact:
			Intent mContactIntent = new Intent();
			mContactIntent.setClass(SettingActivity.this,
					ContactActivity.class);
			startActivity(mContactIntent);
			break;
		case R.id.layout_setting_about:
			Intent mAboutIntent = new Intent();
			mAboutIntent.setClass(SettingActivity.this, AboutActivity.class);
			startActivity(mAboutIntent);
			break;
		case R.id.btn_setting_log_out:
			showDialog();
			break;
		default:
			break;

		}
	}

	/**
	 * 检测登陆
	 */
	private boolean isLogin() {
		// A null or empty merchant id counts as logged out: the user gets a toast, false is
		// returned and the caller starts no screen.
		if (UserInfo.getInfo().getMerchantId() == null
				|| UserInfo.getInfo().getMerchantId().equals("")) {
			ShowToast.showToast(this, R.string.txt_un_login);
			return false;
		}
		return true;
	}

	/**
	 * 完善信息
	 */
	private void complete() {
		Intent mIntent = new Intent();
		mIntent.setClass(SettingActivity.this, RegCompleteActivity.class);
		startActivity(mIntent);
	}

	/**
	 * 退出登录对话框
	 */
	public void showDialog() {
		// Built fresh on every logout tap with the customDialog style and the dialog_exit layout.
		mDialog = new Dialog(this, R.style.customDialog);// 自定义dialog样式
		mDialog.setContentView(R.layout.dialog_exit);
		TextView mTextView = (TextView) mDialog
				.findViewById(R.id.tv_dialog_message);
		mTextView.setText("是否确认退出？");

		Button btn_cancle = (Button) mDialog.findViewById(R.id.btn_dialog_cancle);
		btn_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		Button btn_sure = (Button) mDialog.findViewById(R.id.btn_dialog_sure);
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mLoginIntent = new Intent();
				mLoginIntent.setClass(SettingActivity.this, LoginActivity.class);
				// User data is cleared before LoginActivity starts; cancle is then called on the
				// application object and the slide animation is applied.
				UserInfo.ClearInfo();
				startActivity(mLoginIntent);
				mActivityManager.cancle();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
		});
		mDialog.show();
	}
}
