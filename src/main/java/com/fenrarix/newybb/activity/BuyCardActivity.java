/*
 * Drives a multi-step card purchase flow inside one fragment host, swapping five fragments and
 * keeping the action-bar title and right-hand button in step with them. Fragments report progress
 * through onChange messages, which push the next fragment and set currentStep; currentStep indexes
 * step_info for the title and decides what the right button does. The back key, the left icon and
 * the cancel message all pop one back-stack entry and map currentStep back to the step now
 * showing. They use mark_four to know whether the order fragment was shown without its own
 * back-stack entry. Step state is static and is reset, together with the purchase data in
 * BuyPosInfoList, in onDestroy.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.BuyPosInfoList;
import com.fenrarix.newybb.fragment.BuyCardFiveFragment;
import com.fenrarix.newybb.fragment.BuyCardFourFragment;
import com.fenrarix.newybb.fragment.BuyCardOneFragment;
import com.fenrarix.newybb.fragment.BuyCardThreeFragment;
import com.fenrarix.newybb.fragment.BuyCardTwoFragment;

public class BuyCardActivity extends FragmentActivity implements OnClickListener, OnFragmentChangeListener {
	BuyCardOneFragment mBuyposOneFragment;
	BuyCardTwoFragment mBuyposTwoFragment;

	BuyCardThreeFragment mBuyposThreeFragment;
	BuyCardFourFragment mBuyposFourFragment;
	TextView tv_title;
	TextView tv_right;
	ImageView img_left;

	View actionBar;

	int buy_which;
	/**
	 * Static, so it outlives this instance; it stays in 0..4 so it can index step_info, and
	 * onDestroy returns it to 0 so a new purchase starts on the first title.
	 */
	static int currentStep = 0;
	/**
	 * Set to 2 by message 1073 and to 1 by 1075; when it is 2, OnStep_3_replace adds no back-stack
	 * entry, so going back from step 3 jumps straight to step 0.
	 */
	static int mark_four;
	/**
	 * Only compared against 2 in OnStep_4_replace; the right button sets it to 1 before calling
	 * it, so that path replaces and pushes.
	 */
	static int mark_three;
	BuyCardFiveFragment mBuyposFiveFragment;
	String[] step_info = new String[] { "购买激活卡", "订单及地址", "订单", "订单详情", "提示" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView or the platform throws, so both
		// window calls come before the layout is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent);
		initActionbar();
		mBuyposOneFragment = new BuyCardOneFragment();
		// The first fragment is added without a back-stack entry, so an empty back stack means
		// step 0 and back then finishes the activity.
		getSupportFragmentManager().beginTransaction().add(R.id.layout_parent_fragmenthost, mBuyposOneFragment).commitAllowingStateLoss();
	}

	private void initActionbar() {
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		tv_right = (TextView) actionBar.findViewById(R.id.tv_action_right);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		img_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		initTitle();
	}

	/**
	 * The right button shows only on step 0, where it leads to step 2, and on step 3 when the
	 * current order status is 6, where it launches BuyAddressActivity; on every other step it is
	 * hidden.
	 */
	public void initTitle() {
		if (currentStep == 0) {
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText("订单");
		} else if (currentStep == 3) {
			if (BuyPosInfoList.getBuyPosOrder().getStatus() == 6) {
				tv_right.setVisibility(View.VISIBLE);
				tv_right.setText("编辑");
			} else {
				tv_right.setVisibility(View.GONE);
			}

		} else {
			tv_right.setVisibility(View.GONE);
		}
		setCurrentTitle();
	}

	public void setCurrentTitle() {
		tv_title.setText(step_info[currentStep]);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				// Step 2 is pushed straight from step 0 by the right button, so popping it lands
				// on step 0, not step 1.
				if (currentStep == 2) {
					currentStep = 0;
				} else if (currentStep == 3 && mark_four == 2) {
					currentStep = 0;
				} else {
					currentStep--;
				}
				initTitle();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Passes buy_which, taken from message 1072, to the second fragment; the replace is pushed so
	 * back returns to fragment one.
	 */
	public void OnStep_2_replace() {
		mBuyposTwoFragment = new BuyCardTwoFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt("buy_which", buy_which);
		mBuyposTwoFragment.setArguments(mBundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.layout_parent_fragmenthost, mBuyposTwoFragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		currentStep = 1;
		initTitle();
	}

	/**
	 * Shows the result page with the msg and type returned by the payment activity; pushed, so
	 * back moves from step 4 to step 3.
	 */
	public void OnStep_5_replace(String msg, int type) {
		mBuyposFiveFragment = new BuyCardFiveFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString("msg", msg);
		mBundle.putInt("type", type);
		mBuyposFiveFragment.setArguments(mBundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.layout_parent_fragmenthost, mBuyposFiveFragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		currentStep = 4;
		initTitle();
	}

	public void OnStep_3_replace(int orderType) {
		mBuyposThreeFragment = new BuyCardThreeFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt("OrderType", orderType);
		mBuyposThreeFragment.setArguments(mBundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.layout_parent_fragmenthost, mBuyposThreeFragment);
		// Skipping the push when mark_four is 2 makes fragment three take fragment two's place in
		// the history, which the step mapping in the back handlers relies on.
		if (mark_four != 2) {
			transaction.addToBackStack(null);

		}
		transaction.commitAllowingStateLoss();
		currentStep = 3;
		initTitle();
	}

	@Override
	public void onChange(Message message) {
		switch (message.what) {
		case StaticArguments.PAY:// 绑定支付工具
			Intent mIntent = new Intent();
			mIntent.setClass(this, MyQuickPayActivity.class);
			startActivityForResult(mIntent, StaticArguments.PAY);
			break;
		// Behaves like the back key, except that it never finishes the activity when the back
		// stack is empty.
		case StaticArguments.CANCEL:
			backStep();
			break;
		case 1072:// 第一步去订单的操作先跳转到选择地址的选项
			// message.obj must be an Integer here; a null obj throws on unboxing.
			buy_which = (Integer) message.obj;
			OnStep_2_replace();
			break;
		case 1073:
			mark_four = 2;
			OnStep_3_replace(1);
			break;
		case 1074:
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		case 1075:
			mark_four = 1;
			OnStep_3_replace(2);
			break;
		case 1076:
			finishBuy();
			break;

		}
	}

	/**
	 * Same step mapping as onKeyDown and the left icon; the three copies must stay in agreement.
	 */
	private void backStep() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			if (currentStep == 3 && mark_four == 2) {
				currentStep = 0;
			} else if (currentStep == 2) {
				currentStep = 0;
			} else {
				currentStep--;
			}
			initTitle();
		}
	}

	private void finishBuy() {
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	private void OnStep_4_replace() {
		mBuyposFourFragment = new BuyCardFourFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Taking the replace-and-push branch lets back return to step 0; the add branch would
		// place fragment four over the current fragment without a history entry.
		if (mark_three != 2) {
			transaction.replace(R.id.layout_parent_fragmenthost, mBuyposFourFragment);
			transaction.addToBackStack(null);
		} else {
			transaction.add(R.id.layout_parent_fragmenthost, mBuyposFourFragment);
		}
		transaction.commitAllowingStateLoss();
		currentStep = 2;
		initTitle();
	}

	@Override
	protected void onDestroy() {
		// Purchase data and step flags are static, so they are cleared here; otherwise a later
		// instance would open on a leftover step or order.
		BuyPosInfoList.clearBuyposInfos();
		BuyPosInfoList.clearBuyadd();
		BuyPosInfoList.setBuyPosOrder(null);
		buy_which = -1;
		currentStep = 0;
		mark_four = 0;
		mark_three = 0;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:// 后退键
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				if (currentStep == 3 && mark_four == 2) {
					currentStep = 0;
				} else if (currentStep == 2) {
					currentStep = 0;
				} else {
					currentStep--;
				}
				initTitle();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
			break;
		case R.id.tv_action_right:
			if (currentStep == 0) {
				mark_three = 1;
				OnStep_4_replace();
			} else if (currentStep == 3) {
				// Reachable only while initTitle shows the button on step 3, that is, when the
				// order status is 6; the result comes back under request 1068.
				Intent mIntent = new Intent(this, BuyAddressActivity.class);
				startActivityForResult(mIntent, 1068);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The null check guards only the payment branch; the 1068 check below runs even when no
		// data came back.
		if (data != null) {
			switch (requestCode) {
			case StaticArguments.PAY:// 绑定支付工具
				if (resultCode == StaticArguments.PAY) {
					OnStep_5_replace(data.getExtras().getString("msg"), data.getExtras().getInt("type"));
				}

				break;

			default:
				break;
			}
		}
		if (requestCode == 1068 && resultCode == RESULT_OK) {

			// mBuyposThreeFragment is the fragment made by the last OnStep_3_replace; it rebuilds
			// its view after the address activity returned RESULT_OK.
			mBuyposThreeFragment.changeView();
		}
	}
}
