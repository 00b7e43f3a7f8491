/*
 * Hosts a list of trades and a detail page for one trade, then hands off to `NFCPayActivity` for
 * card reading and to `PaySignActivity` for signing. `step` (0 for the list, 1 for the detail
 * page) drives the title and the right-hand action text. Fragments report events through
 * `onChange`; opening a detail pushes it on the back stack. Back navigation pops that entry and
 * decrements `step`, or finishes when the stack is empty.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.fragment.RevokeDetailFragment;
import com.fenrarix.newybb.fragment.RevokeListFragment;

public class RevokeActivity extends FragmentActivity implements
		View.OnClickListener, OnFragmentChangeListener {

	/* ------共用actionbar--- */
	View actionBar;
	TextView tv_title;
	ImageView img_left;
	TextView tv_right;
	RevokeListFragment mListFragment;
	RevokeDetailFragment mDetailFragment;
	/**
	 * Set to 1 on opening a detail, decremented on each pop.
	 */
	int step = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_parent);
		initActionbar();
		// The list fragment is added without a tag, as the root with no back-stack entry.
		mListFragment = new RevokeListFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.layout_parent_fragmenthost, mListFragment)
				.commitAllowingStateLoss();

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			// Popping the detail returns to the list and `step` drops back to 0.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				step--;
				initTilte();
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 初始化ACTIONBAR
	 */
	private void initActionbar() {
		actionBar = this.findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		tv_right = (TextView) actionBar.findViewById(R.id.tv_action_right);
		img_left.setVisibility(View.VISIBLE);
		// The right text gets its listener only in `initTilte`, once a detail step is reached.
		img_left.setOnClickListener(this);
		initTilte();
	};

	/**
	 * 初始化actionbar
	 */
	private void initTilte() {
		// Step 0 hides the right text. Any other value shows the revoke action and registers the
		// click listener.
		if (step == 0) {
			tv_title.setText(R.string.txt_revoke_list_title);
			tv_right.setVisibility(View.GONE);
		} else {
			tv_title.setText(R.string.txt_detail_title);
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText(R.string.txt_detail_right_revoke);
			tv_right.setOnClickListener(this);
		}
	}

	@Override
	public void onChange(Message message) {

		switch (message.what) {
		// The amount and trade number from the message bundle are forwarded to `PaySignActivity`
		// with `pay_sign_only` false, and this activity closes.
		case StaticArguments.DEAL_STEP:

			Intent mIntent = new Intent();
			mIntent.putExtra("pay_sign_amount",
					message.getData().getString("pay_sign_amount"));// 原始金额
			mIntent.putExtra("pay_sign_trade",
					message.getData().getString("pay_sign_trade"));// 原订单号
			mIntent.putExtra("pay_sign_only", false);
			mIntent.setClass(this, PaySignActivity.class);
			startActivity(mIntent);
			finish();
			break;
		case StaticArguments.Revoke_Detail:// 详情页面

			// `step` is set before the fragment switch so the title already reads as the detail
			// page. `message.obj` must be the trade id String.
			step = 1;
			initTilte();
			onStepDetailChange((String) message.obj);
			break;
		case StaticArguments.NFC_PAY:// 刷卡

			// The amount is re-keyed from "amount" to "pay_sign_amount". Request code 1113 is
			// matched again in `onActivityResult`.
			Intent mIntent2 = new Intent(this, NFCPayActivity.class);
			mIntent2.putExtra("tradeId", message.getData().getString("tradeId"));
			mIntent2.putExtra("pay_sign_amount",
					message.getData().getString("amount"));
			mIntent2.putExtra("tradeType", message.getData().getInt("tradeType"));
			mIntent2.putStringArrayListExtra("ADD", message.getData()
					.getStringArrayList("ADD"));
			startActivityForResult(mIntent2, 1113);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;

		}

	}

	/**
	 * 进入详情页面
	 * 
	 * @param tradeId
	 */
	private void onStepDetailChange(String tradeId) {

		mDetailFragment = new RevokeDetailFragment();

		Bundle mCompleteBundle = new Bundle();
		// The detail fragment reads the trade id from its arguments under "detail_tradeid".
		mCompleteBundle.putString("detail_tradeid", tradeId);
		mDetailFragment.setArguments(mCompleteBundle);
		FragmentTransaction transDetailsOne = getSupportFragmentManager()
				.beginTransaction();
		transDetailsOne.replace(R.id.layout_parent_fragmenthost,
				mDetailFragment);
		transDetailsOne.addToBackStack(null);
		transDetailsOne.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				step--;
				initTilte();
			} else {
				finish();
			}
			break;
		case R.id.tv_action_right:
			// 弹出dialog
			mDetailFragment.showRevokeDialog();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		switch (requestCode) {
		case 1113:
			// Only result code 1113 without the failure flags 1111/1112 (0x457/0x458) moves on to signing.
			// Other results are passed to super.
			if (resultCode == 1113 && data.getFlags() != StaticArguments.PAY_NOACK && data.getFlags() != StaticArguments.TRADEFAIL) {
				// Amount and trade number come from the result intent's extras. Finishing after
				// the start keeps back from returning to this screen.
				Intent mIntent = new Intent(this, PaySignActivity.class);

				mIntent.putExtra("pay_sign_amount",
						data.getStringExtra("pay_sign_amount"));// 原始金额
				mIntent.putExtra("pay_sign_trade",
						data.getStringExtra("pay_sign_trade"));// 原订单号
				mIntent.putExtra("pay_sign_only", false);
				startActivity(mIntent);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);

				finish();

			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
