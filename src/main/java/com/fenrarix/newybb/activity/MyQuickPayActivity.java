/*
 * Runs a card flow of up to four steps inside one fragment host: step 0 is MyQuickPayOneFragment,
 * and steps 1 to 3 are the Two, Three and Four fragments, each replacing the one before it and
 * pushed on the back stack. Hosted fragments move the flow forward by sending messages to
 * onChange, whose what code picks the next step. currentStep tracks the visible step so that
 * setCurrentTitle can choose the title and which action-bar controls show. The variant depends on
 * the type in the shared QuickInfo instance, and an id extra of "1" starts directly at step 2.
 * Back pops one step, or finishes the activity once the stack is empty.
 */
package com.fenrarix.newybb.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.QuickInfo;
import com.fenrarix.newybb.fragment.MyQuickPayFourFragment;
import com.fenrarix.newybb.fragment.MyQuickPayOneFragment;
import com.fenrarix.newybb.fragment.MyQuickPayThreeFragment;
import com.fenrarix.newybb.fragment.MyQuickPayTwoFragment;
import com.fenrarix.newybb.fragment.RegStepFragment;

/**
 * 信用卡还款界面
 * 
 */
public class MyQuickPayActivity extends FragmentActivity implements
		OnFragmentChangeListener, OnClickListener {

	private Intent intent;

	private View actionBar;
	private TextView tv_right;// 跳过
	private ImageView img_action_right;// 右侧的图片按钮
	private ImageView img_customtitle_right;
	private ImageView img_left;
	private TextView tv_title;// 标题

	/**
	 * Index into step_info or Step_info_reg; the step methods set it to 1, 2 or 3, and each back
	 * pop decrements it.
	 */
	int currentStep = 0;// 当前进行的步骤
	/**
	 * Titles for the default flow; Step_info_reg is used instead when the QuickInfo type is 2 or
	 * 4.
	 */
	String[] step_info = { "银行卡信息", "证件信息", "输入验证码", "提示" };
	String[] Step_info_reg = { "信用卡号", "完善信息", "输入验证码", "提示" };

	private MyQuickPayOneFragment myQuickPayOneFragment;
	private MyQuickPayTwoFragment mTwoFragment;
	private MyQuickPayThreeFragment mThreeFragment;
	private MyQuickPayFourFragment mFourFragment;
	private RegStepFragment mStepFragment;
	private String typeId;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_parent);

		// initActionbar runs before the first step is chosen, so the title is first set while
		// currentStep is still 0.
		initActionbar();
		intent = getIntent();
		typeId = intent.getStringExtra("id");
		// With id 1 the first two steps are skipped: step 2 is pushed at once, and back handling
		// then finishes the activity instead of popping.
		if ("1".equals(typeId)) {
			OnStep_3_replace();
		} else {
			myQuickPayOneFragment = new MyQuickPayOneFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_parent_fragmenthost, myQuickPayOneFragment)
					.commitAllowingStateLoss();
		}

	}

	private void initActionbar() {

		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		tv_right = (TextView) actionBar.findViewById(R.id.tv_action_right);
		img_action_right = (ImageView) actionBar
				.findViewById(R.id.img_action_right);

		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);

		img_left.setVisibility(View.VISIBLE);
		img_left.setOnClickListener(this);

		img_customtitle_right = (ImageView) actionBar
				.findViewById(R.id.img_customtitle_right);
		img_customtitle_right.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		initTitle();
	}

	/**
	 * For QuickInfo type 2, adds a RegStepFragment with argument reg_step_num 1 into
	 * layout_reg_contain, then sets the title for the current step.
	 */
	public void initTitle() {

		if (QuickInfo.getInfo().getType() != null
				&& QuickInfo.getInfo().getType().equals("2")) {
			Bundle mBundle = new Bundle();
			mBundle.putInt("reg_step_num", 1);
			mStepFragment = new RegStepFragment();
			mStepFragment.setArguments(mBundle);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_reg_contain, mStepFragment)
					.commitAllowingStateLoss();
		}
		setCurrentTitle();
	}

	/**
	 * Picks the title and control visibility from QuickInfo type and currentStep; for example,
	 * type 2 at step 0 hides back, shows the right text as 跳过 and titles the screen 信用卡号, while
	 * the default flow at step 3 hides back and shows 提示.
	 */
	public void setCurrentTitle() {

		if (QuickInfo.getInfo().getType().equals("2")) {
			if (currentStep == 0) {
				img_left.setVisibility(View.GONE);
				tv_right.setVisibility(View.VISIBLE);
				tv_right.setText("跳过");
			} else {
				img_left.setVisibility(View.VISIBLE);
				tv_right.setVisibility(View.GONE);
			}
			tv_title.setText(Step_info_reg[currentStep]);
		} else if (QuickInfo.getInfo().getType().equals("4")) {
			img_left.setVisibility(View.VISIBLE);
			tv_right.setVisibility(View.GONE);
			tv_title.setText(Step_info_reg[currentStep]);
		} else {
			if (currentStep == 3) {
				img_left.setVisibility(View.GONE);
			} else {
				img_left.setVisibility(View.VISIBLE);
			}
			tv_title.setText(step_info[currentStep]);

			// In the default flow the right image shows only on step 0; later steps hide both
			// right-side controls.
			if (currentStep == 0) {
				img_customtitle_right.setVisibility(View.VISIBLE);
			} else {
				tv_right.setVisibility(View.GONE);
				img_customtitle_right.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			// With id 1 this activity has no earlier step to return to, so back always closes it
			// with the slide-out animation.
			if ("1".equals(typeId)) {
				finish();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
			} else {

				// Pops one step and moves currentStep back to match; popBackStack runs
				// asynchronously, but the title is updated at once from the decremented index.
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getSupportFragmentManager().popBackStack();
					currentStep--;
					setCurrentTitle();// 设置顶部标题
				} else {
					finish();// 结束当前页面
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_right);
				}
			}
			break;
		case R.id.tv_action_right:// 跳过
		// Both right-side controls share this handler: type 2 skips the flow by closing the
		// screen, and other types open NewMyQuickPayActivity.
		case R.id.img_customtitle_right:
			if (QuickInfo.getInfo().getType().equals("2")) {
				finish();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
			} else {
				showBankList();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Starts NewMyQuickPayActivity with a slide-in-left enter animation and no exit animation, and
	 * this activity stays on the stack.
	 */
	private void showBankList() {
		Intent intent = new Intent(this, NewMyQuickPayActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, 0);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down event is handled, so holding the key does not pop several steps.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			// The id 1 branch finishes and then reaches the super call, while the other branch
			// returns true to consume the key itself.
			if ("1".equals(typeId)) {
				finish();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
			} else {
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getSupportFragmentManager().popBackStack();
					currentStep--;
					setCurrentTitle();// 设置顶部标题
				} else {
					finish();// 结束当前页面
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_right);
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showCardDialog() {

		LayoutInflater mInflater = LayoutInflater.from(this);
		View mView = mInflater.inflate(R.layout.cardlistlayout, null);

		dialog = new AlertDialog.Builder(this).setView(mView).create();

		Button btn_close = (Button) mView.findViewById(R.id.btn_close);

		btn_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	@Override
	public void onChange(Message message) {
		// Codes from the hosted fragments: 1072 moves to step 1, 1073 sets qpay_fromlist to 0 and
		// moves to step 2, 1074 and 1075 move to the result step, and 1076 closes the flow; other
		// codes are ignored.
		switch (message.what) {
		case 1072:
			OnStep_2_replace();
			break;
		case 1073:
			QuickInfo.getInfo().setQpay_fromlist("0");
			OnStep_3_replace();
			break;
		case 1074:
			onStep_4_replace(message);
			break;
		case 1075:
			onStep_4_replace(message);
			break;
		case 1076:
			onStep_5_replace();
			break;
		}
	}

	private void onStep_5_replace() {
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	/**
	 * For types 4 and 3 the result goes back to the caller: the what code and the message text are
	 * returned under result code PAY. Otherwise MyQuickPayFourFragment receives detail_type, plus
	 * detail_tradeid taken from obj only for 1075, and becomes step 3.
	 */
	private void onStep_4_replace(Message message) {
		if (QuickInfo.getInfo().getType().equals("4")) {

			Intent mIntent = new Intent();
			mIntent.putExtra("type", message.what);
			mIntent.putExtra("msg", (String) message.obj);
			setResult(StaticArguments.PAY, mIntent);
			finish();
		} else if (QuickInfo.getInfo().getType().equals("3")) {

			Intent mIntent = new Intent();
			mIntent.putExtra("type", message.what);
			mIntent.putExtra("msg", (String) message.obj);
			setResult(StaticArguments.PAY, mIntent);
			finish();
		} else {
			mFourFragment = new MyQuickPayFourFragment();
			Bundle mBundle = new Bundle();
			mBundle.putInt("detail_type", message.what);
			if (message.what == 1075) {
				mBundle.putString("detail_tradeid", (String) message.obj);
			}
			mFourFragment.setArguments(mBundle);

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.layout_parent_fragmenthost, mFourFragment);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
			currentStep = 3;
			setCurrentTitle();// 设置顶部标题
		}
	}

	/**
	 * Pushes step 2; it is called from onChange and also directly from onCreate when id is 1.
	 */
	private void OnStep_3_replace() {
		mThreeFragment = new MyQuickPayThreeFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.layout_parent_fragmenthost, mThreeFragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		currentStep = 2;
		setCurrentTitle();// 设置顶部标题

	}

	/**
	 * Pushes step 1 when the first fragment sends code 1072.
	 */
	private void OnStep_2_replace() {
		mTwoFragment = new MyQuickPayTwoFragment();

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.layout_parent_fragmenthost, mTwoFragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		currentStep = 1;
		setCurrentTitle();// 设置顶部标题

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
