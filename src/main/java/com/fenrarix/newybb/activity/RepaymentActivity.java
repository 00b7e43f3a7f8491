/*
 * Runs a multi-step repayment flow in one fragment host, swapping entry, confirmation,
 * RepaymentSureFragment and history screens, with `currentStep` recording which one is showing.
 * Fragments report events through `onChange`, which maps message codes either to the
 * step-switching methods or to toasts. Each step switch replaces the host content, pushes the
 * transaction onto the back stack, sets `currentStep` and refreshes the action bar through
 * `initTilte`. The back key and the left icon finish the activity on step 2. Otherwise they pop
 * one back-stack entry and adjust `currentStep`, or finish when the stack is empty. `currentStep`
 * survives recreation through the saved state bundle.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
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
import com.fenrarix.newybb.db.TradeInfo;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.fragment.RepaymentListFragment;
import com.fenrarix.newybb.fragment.RepaymentOneFragment;
import com.fenrarix.newybb.fragment.RepaymentSureFragment;
import com.fenrarix.newybb.fragment.RepaymentTwoFragment;
import com.fenrarix.utils.BankListChange;

import java.util.HashMap;
import java.util.Map;

public class RepaymentActivity extends FragmentActivity implements
		OnFragmentChangeListener, View.OnClickListener {

	/**
	 * Named values for `currentStep` 0 and 1. Steps 2 (RepaymentSureFragment) and 3 (history)
	 * appear below as plain numbers.
	 */
	public static final int STEP_TWO = 1;
	public static final int STEP_ONE = 0;
	/* -------共用actionbar------- */
	View actionBar;
	TextView tv_title;
	ImageView img_left;
	TextView tv_right;
	/**
	 * Titles indexed by `currentStep`. Index 3 is never displayed, because `initTilte` hides the
	 * whole action bar on step 3.
	 */
	String[] step_info = { "填写还款信息", "确认还款信息", "提示", "历史记录" };
	/**
	 * Must stay within 0..3. `initTilte` has no default branch, so any other value leaves the
	 * action bar as it was.
	 */
	int currentStep = STEP_ONE;
	RepaymentOneFragment mHuankuanFragment;// 填写
	RepaymentTwoFragment mHuankuanInfoFragment; // 确认还款信息
	RepaymentListFragment mListFragment;// 历史记录
	RepaymentSureFragment mHuankuanSureFragment;
	public String money;
	public String card;
	public String name;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		// A window feature must be requested before `setContentView` adds content. The
		// keep-screen-on flag holds the display awake for the whole flow.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent);
		// Restored before `initActionbar` so the title matches the fragment the fragment manager
		// restores.
		if (savedInstanceState != null) {
			currentStep = savedInstanceState.getInt("currentStep");
		}
		initActionbar();
		// Looking the fragment up by tag "one" reuses the instance restored after recreation
		// instead of adding a second copy. `onActivityResult` writes the chosen card into this
		// field.
		mHuankuanFragment = (RepaymentOneFragment) getSupportFragmentManager().findFragmentByTag("one");
		if (mHuankuanFragment == null) {
			mHuankuanFragment = new RepaymentOneFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_parent_fragmenthost, mHuankuanFragment, "one")
					.commitAllowingStateLoss();
		}
	};

	@Override
	protected void onSaveInstanceState(android.os.Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentStep", currentStep);
	}

	private void initActionbar() {
		actionBar = this.findViewById(R.id.include_actionbar);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		tv_right = (TextView) actionBar.findViewById(R.id.tv_action_right);
		img_left.setVisibility(View.VISIBLE);
		// The right text opens the history list; `initTilte` shows it only on step 0.
		tv_right.setOnClickListener(this);
		img_left.setOnClickListener(this);
		initTilte();
	}

	/**
	 * Sets the bar per step. For example, step 1 shows "确认还款信息" and hides the right text, while
	 * step 3 hides the bar entirely. Case 0 makes the bar visible again after returning from
	 * history.
	 */
	private void initTilte() {
		switch (currentStep) {

		case 0:
			actionBar.setVisibility(View.VISIBLE);
			tv_title.setText(step_info[currentStep]);
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText("还款历史");
			break;
		case 1:
			actionBar.setVisibility(View.VISIBLE);
			tv_title.setText(step_info[currentStep]);
			tv_right.setVisibility(View.GONE);
			break;
		case 2:
			actionBar.setVisibility(View.VISIBLE);
			tv_title.setText(step_info[currentStep]);
			tv_right.setVisibility(View.GONE);
			break;

		case 3:
			actionBar.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			// The RepaymentSureFragment step closes the activity instead of popping back to the
			// confirmation screen.
			if (currentStep == 2) {
				finish();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
			} else {
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getSupportFragmentManager().popBackStack();
					// History is treated as opened from step 0, so leaving it goes to step 0.
					// Other steps go back one, for example 1 becomes 0.
					if (currentStep == 3) {
						currentStep = 0;
					} else {
						currentStep = currentStep - 1;
					}
					initTilte();
				} else {
					finish();
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_right);
				}
			}
		} else {
			// Keys other than back get the default handling and its return value.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:// 返回
			if (currentStep == 2) {
				finish();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
			} else {
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getSupportFragmentManager().popBackStack();
					if (currentStep == 3) {
						currentStep = 0;
					} else {
						currentStep = currentStep - 1;
					}
					initTilte();
				} else {
					finish();
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_right);
				}
			}
			break;
		case R.id.tv_action_right:// 还款记录

			// History needs a non-empty merchant id. Without one, only the not-logged-in toast is
			// shown.
			if (UserInfo.getInfo().getMerchantId() != null
					&& !UserInfo.getInfo().getMerchantId().equals("")) {
				OnStep_3_replace();
			} else {
				ShowToast.showToast(RepaymentActivity.this,
						R.string.txt_un_login);
			}
			break;

		}
	}

	/**
	 * Replaces the host content with a new history list and pushes it, so back returns to the
	 * screen that was showing. `commitAllowingStateLoss` lets the commit run even after state was
	 * saved, at the cost of the change possibly not being restored.
	 */
	private void OnStep_3_replace() {
		mListFragment = new RepaymentListFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.layout_parent_fragmenthost, mListFragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		currentStep = 3;
		initTilte();

	}

	@Override
	public void onChange(Message message) {
		// `message.what` carries a `StaticArguments` code sent by the hosted fragments.
		switch (message.what) {
		case StaticArguments.Repayment_Next:
			OnStep_2_replace();
			break;
		// These pay and card outcome codes all show the same hint and jump to the history list.
		case StaticArguments.PAY_NOACK:
		case StaticArguments.DHBlueCard:
		case StaticArguments.DHBlueCHIPCARD:
		case StaticArguments.DHCard:
		case StaticArguments.DHCHIPCARD:
			ShowToast.showToast(this, "请在历史记录中查询");
			OnStep_3_replace();
			break;
		case StaticArguments.DEAL_STEP:
			OnStep_4_replace();
			break;
		case StaticArguments.Un_Login:// 未登录
			ShowToast.showToast(RepaymentActivity.this, R.string.txt_un_login);
			break;
		case StaticArguments.Repayment_Back:
			// Same pop logic as the back key, but without the step 2 special case.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				if (currentStep == 3) {
					currentStep = 0;
				} else {
					currentStep = currentStep - 1;
				}
				initTilte();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
			}
			break;
		case StaticArguments.CARD:
			// The extra `CARD`=1 is passed to `CardHistoryActivity`; the chosen card comes back
			// through `onActivityResult` under request code `CARD`.
			Intent mIntent = new Intent();
			mIntent.putExtra("CARD", 1);
			mIntent.setClass(RepaymentActivity.this, CardHistoryActivity.class);
			startActivityForResult(mIntent, StaticArguments.CARD);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);

			break;

		}

	}

	private void OnStep_4_replace() {
		// The card from the `TradeInfo` singleton is saved as a map with keys num, name, bank and
		// code through `BankListChange` before the RepaymentSureFragment screen appears.
		Map<String, String> card = new HashMap<String, String>();
		card.put("num", TradeInfo.getTradeInfo().getCard());
		card.put("name", TradeInfo.getTradeInfo().getName());
		card.put("bank", TradeInfo.getTradeInfo().getBankName());
		card.put("code", TradeInfo.getTradeInfo().getAddMap().get("bankmyCode"));
		BankListChange.saveCard(this, card);
		mHuankuanSureFragment = new RepaymentSureFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.layout_parent_fragmenthost,
				mHuankuanSureFragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		// Step 2 makes both the back key and the left icon finish the activity.
		currentStep = 2;
		initTilte();

	}

	public void OnStep_2_replace() {

		mHuankuanInfoFragment = new RepaymentTwoFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.layout_parent_fragmenthost,
				mHuankuanInfoFragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		// Step 1 hides the history link on the confirmation screen.
		currentStep = 1;
		initTilte();

	}

	/**
	 * 添加银行卡回传 修改的卡
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		// A null result intent is ignored for both request codes.
		if (data != null) {
			switch (requestCode) {
			case StaticArguments.CARD:
				// The card is applied only when the result code equals the request code `CARD`.
				if (resultCode == StaticArguments.CARD) {
					if (data.getExtras() != null) {
						// The returned card array goes to the step one fragment that onCreate
						// added or found.
						String card[] = data.getStringArrayExtra("card");
						// 将回传的值显示到界面上
						mHuankuanFragment.setCardView(card);

					}

				}
				break;
			case 1113:
				if (resultCode == 1113 && null != data) {
					// The intent flags carry the outcome. `DEAL_STEP` saves the card and shows the
					// RepaymentSureFragment screen, and `PAY_NOACK` closes the activity.
					if (data.getFlags() == StaticArguments.DEAL_STEP) {

						OnStep_4_replace();

					} else if (data.getFlags() == StaticArguments.PAY_NOACK) {

						finish();

					}
				}
				break;

			}
		}

	}
}
