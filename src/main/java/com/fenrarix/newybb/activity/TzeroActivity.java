/*
 * Hosts the T+0 flow's fragments in one container and acts on the messages they send through
 * onChange. It starts on TzeroOneFragment; PAY sets QuickInfo type "4" and opens
 * MyQuickPayActivity, and a PAY result from it calls changmodel on that first fragment. Message
 * 1074 swaps in TimelyListFragment or TzeroThreeFragment depending on isAuthSettlement,
 * Timely_Check pushes the check fragment onto the back stack, and 1064 pops it again.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.QuickInfo;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.fragment.TimelyCheckFragment;
import com.fenrarix.newybb.fragment.TimelyListFragment;
import com.fenrarix.newybb.fragment.TzeroOneFragment;
import com.fenrarix.newybb.fragment.TzeroThreeFragment;

/**
 * T+0秒到：先是开通页，开通后是可即时结算的交易（认证结算的商户提现前要过身份验证）
 */
public class TzeroActivity extends FragmentActivity implements OnFragmentChangeListener {
	/**
	 * Kept so onActivityResult can reach the opening fragment; it stays referenced even after
	 * later fragments replace it.
	 */
	private TzeroOneFragment one;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent);
		findViewById(R.id.include_actionbar).setVisibility(View.GONE);
		one = new TzeroOneFragment();
		show(one, false);
	}

	/**
	 * With back true the replacement joins the back stack, so popBackStack or the back key returns
	 * to the previous fragment; with false the swap cannot be undone.
	 */
	private void show(Fragment fragment, boolean back) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.layout_parent_fragmenthost, fragment);
		if (back) {
			transaction.addToBackStack(null);
		}
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onChange(Message message) {
		switch (message.what) {
		case StaticArguments.CANCEL:// 返回
			finish();
			break;
		case StaticArguments.PAY:// 没有登记持卡人：先以快捷支付付验证金额
			// The type is set on the shared QuickInfo before MyQuickPayActivity starts.
			QuickInfo.getInfo().setType("4");
			startActivityForResult(new Intent(this, MyQuickPayActivity.class), StaticArguments.PAY);
			break;
		case 1074:// 已开通
			// Not added to the back stack, so back from here leaves the activity instead of
			// returning to the opening page.
			show(UserInfo.getInfo().isAuthSettlement() ? new TimelyListFragment() : new TzeroThreeFragment(), false);
			break;
		case StaticArguments.Timely_Check:// 首次提现的身份验证
			Fragment check = new TimelyCheckFragment();
			// The message bundle is passed on as the check fragment's arguments.
			check.setArguments(message.getData());
			show(check, true);
			break;
		case 1064:// 验证并提现成功，回到列表
			getSupportFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only when both the request and the result code are PAY; cancelling the payment leaves
		// the opening page unchanged.
		if (requestCode == StaticArguments.PAY && resultCode == StaticArguments.PAY) {// 验证金额已付，开通T+0
			one.changmodel();
		}
	}
}
