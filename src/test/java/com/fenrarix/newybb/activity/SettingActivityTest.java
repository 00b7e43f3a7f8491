/*
 * Tests the login password change and logout on the settings screen. changePasswordThenLogOut
 * needs the shared backend: it submits a wrong old password, then the right one, proves the new
 * password logs in, and puts the old password back in a finally block, because the change is
 * stored in the backend; logout runs last. mismatchedNewPasswordsAreNotSent drives the form alone,
 * without a login or backend.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenrarix.Waits;
import com.fenrarix.newybb.db.UserInfo;
import com.jaldavan.ybboem55.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** Settings: changing the login password, then logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void changePasswordThenLogOut() throws Exception {
		backend.Backend.start();
		UserInfo.ClearInfo();
		StartPathTest.loginAsMerchant(false);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.layout_setting_password).performClick();
		Intent fix = shadowOf(setting).getNextStartedActivity();
		assertEquals(FixPasswordActivity.class.getName(), fix.getComponent().getClassName());
		FixPasswordActivity screen = Robolectric.buildActivity(FixPasswordActivity.class, fix).setup().get();
		try {
			// A wrong old password is refused with the backend's message and the screen stays open
			// for the second attempt.
			assertEquals("原密码错误", submit(screen, "000000", "654321"));
			assertEquals("密码修改成功", submit(screen, "123456", "654321"));
			assertTrue(screen.isFinishing());
			// The cache is cleared so this login really checks the new password against the
			// backend; success starts the main screen.
			UserInfo.ClearInfo();
			final LoginActivity login = StartPathTest.login("13800000000", "654321", false);
			Waits.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return shadowOf(login).peekNextStartedActivity() != null;
				}
			});
			assertEquals(MainActivity.class.getName(),
					shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// The restore runs even when an assert fails, so other tests still log in with the
			// password from the data.
			restorePassword("654321", "123456");
		}

		// Logging out asks for confirmation first; afterwards the login screen is started and the
		// cached merchant id is null.
		setting.findViewById(R.id.btn_setting_log_out).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_sure).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertNull(UserInfo.getInfo().getMerchantId());
	}

	@Test
	public void mismatchedNewPasswordsAreNotSent() {
		// No backend and no login: the two new passwords are compared on the screen before any
		// request.
		FixPasswordActivity screen = Robolectric.buildActivity(FixPasswordActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.login_old_password)).setText("123456");
		((EditText) screen.findViewById(R.id.login_new_1_password)).setText("654321");
		((EditText) screen.findViewById(R.id.login_new_2_password)).setText("654322");
		screen.findViewById(R.id.login_btn).performClick();
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		// No dialog was opened, so the mismatch was caught before anything went further.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(!screen.isFinishing());
	}

	/** Types old, new and again into the screen, taps confirm and returns the toast. */
	static String submit(Activity screen, String oldPassword, String newPassword) {
		((EditText) screen.findViewById(R.id.login_old_password)).setText(oldPassword);
		((EditText) screen.findViewById(R.id.login_new_1_password)).setText(newPassword);
		((EditText) screen.findViewById(R.id.login_new_2_password)).setText(newPassword);
		// The reset makes the wait below finish only on the toast from this click.
		ShadowToast.reset();
		screen.findViewById(R.id.login_btn).performClick();
		// The answer comes from the backend after the click returns, so the helper polls until a
		// toast exists.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Puts the data file's password back for the other tests (the backend is shared). */
	static void restorePassword(String from, String to) throws Exception {
		// The password is changed by posting the form straight to the backend, with the data's
		// merchant id.
		HttpURLConnection conn = (HttpURLConnection) new URL(
				"http://posp.service.example:9466/service2/modifypassword.htm").openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(("telNo=13800000000&merchantId=880100000000001&oldPassword=" + from + "&newPassword=" + to)
				.getBytes("UTF-8"));
		out.close();
		// Reading the response code makes the request complete before the connection is closed.
		conn.getResponseCode();
		conn.disconnect();
	}
}
