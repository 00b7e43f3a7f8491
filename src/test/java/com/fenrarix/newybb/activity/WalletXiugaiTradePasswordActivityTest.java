/*
 * Logs in, opens settings, then sets the trade password and changes it three times, each time
 * through a fresh screen started from a settings row. submit picks its two fields by the intent's
 * type extra, so one call covers both set and change, and whether the screen finishes tells
 * success from refusal. The steps depend on order: 246802 becomes current only after the first
 * change succeeds, after which the old 135790 is refused.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fenrarix.Waits;
import com.fenrarix.newybb.db.UserInfo;
import com.jaldavan.ybboem55.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The wallet's trade password from the settings: set it, then change it; a wrong old one is refused. */
@RunWith(RobolectricTestRunner.class)
public class WalletXiugaiTradePasswordActivityTest {

	/** Opens the settings row, types both fields, submits and returns the screen once the reply's toast shows. */
	static WalletXiugaiTradePasswordActivity submit(SettingActivity setting, int row, String first, String second) {
		setting.findViewById(row).performClick();
		Intent open = shadowOf(setting).getNextStartedActivity();
		final WalletXiugaiTradePasswordActivity screen = Robolectric.buildActivity(WalletXiugaiTradePasswordActivity.class, open).setup().get();
		// Type "1" is the change screen with old and new fields; anything else is the set screen
		// with a password and its repeat.
		boolean change = "1".equals(open.getStringExtra("type"));
		((EditText) screen.findViewById(change ? R.id.et_input_oldpassword : R.id.et_input_password)).setText(first);
		((EditText) screen.findViewById(change ? R.id.et_input_newpassword : R.id.et_input_password_again)).setText(second);
		// Cleared so the wait ends on this reply's toast, not the previous one.
		ShadowToast.reset();
		screen.findViewById(R.id.btn_submit_sure).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return screen;
	}

	@Test
	public void setThenChangeTradePassword() throws Exception {
		backend.Backend.start();
		UserInfo.ClearInfo();
		Robolectric.buildActivity(MainActivity.class, StartPathTest.loginAsMerchant(false)).setup();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

		assertTrue(submit(setting, R.id.layout_setting_tradepassword, "135790", "135790").isFinishing());
		assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());

		// A wrong old password keeps the screen open.
		assertFalse(submit(setting, R.id.layout_change_tradepassword, "000000", "246802").isFinishing());
		assertEquals("原支付密码错误", ShadowToast.getTextOfLatestToast());

		assertTrue(submit(setting, R.id.layout_change_tradepassword, "135790", "246802").isFinishing());
		assertEquals("支付密码修改成功", ShadowToast.getTextOfLatestToast());

		// After the change, 135790 is no longer current and is refused.
		assertFalse(submit(setting, R.id.layout_change_tradepassword, "135790", "111111").isFinishing());
		assertEquals("原支付密码错误", ShadowToast.getTextOfLatestToast());
	}
}
