/*
 * Covers the start path of splash, login and home against the shared backend, with the stored user
 * cleared before each test. login fills and submits the form; loginAsMerchant also polls until the
 * screen either starts its next activity or shows a toast, and returns that intent, which is null
 * when login is refused. Other test classes enter the app through loginAsMerchant. login blanks
 * the backend's announcement path, so only a test that sets it afterwards gets the announcement
 * page.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Waits;
import com.fenrarix.newybb.db.UserInfo;
import com.jaldavan.ybboem55.R;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The start path: splash, login, home. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	/**
	 * Starts the shared backend once before any test in this class.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	@Before
	public void clearUser() {
		// Clears the stored user so a remembered login from an earlier test can't prefill the form
		// or change which screen opens.
		UserInfo.ClearInfo();
	}

	/** Types the phone and password into the login screen and taps login. */
	public static LoginActivity login(String telNo, String password, boolean remember) {
		// no announcement unless a test asks for one: its page would open at a random moment on the home screen
		backend.Backend.data.setProperty("notice.path", "");
		// A new LoginActivity each call, so fields and the remember box start from whatever the
		// stored user holds.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_cardnum)).setText(telNo);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		((CheckBox) login.findViewById(R.id.cb_login_remember)).setChecked(remember);
		// a toast left by an earlier step would end loginAsMerchant's wait before the reply
		ShadowToast.reset();
		// Empty fields are refused on this tap, before any request is sent.
		login.findViewById(R.id.btn_login_sure).performClick();
		return login;
	}

	/** Logs the data file's merchant in and returns the screen that login opened. */
	public static Intent loginAsMerchant(boolean remember) {
		// The phone and password must match the merchant in the backend's data file.
		final LoginActivity login = login("13800000000", "123456", remember);
		final Intent[] next = new Intent[1];
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity consumes the intent, so it is kept for returning. A toast
				// also ends the wait, in which case null is returned.
				next[0] = shadowOf(login).getNextStartedActivity();
				return next[0] != null || ShadowToast.getLatestToast() != null;
			}
		});
		return next[0];
	}

	@Test
	public void splashOpensLoginAfterTwoSeconds() {
		BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
		assertNull(shadowOf(begin).getNextStartedActivity());
		// Advances the main looper by 2000 ms; just before this no activity had started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(begin).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(begin.isFinishing());
	}

	@Test
	public void loginWithDataFileMerchantOpensHome() {
		Intent next = loginAsMerchant(false);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// UserInfo is filled from the login reply.
		assertEquals("13800000000", UserInfo.getInfo().getTelNo());
		assertEquals("星光便利店", UserInfo.getInfo().getMerchantName());
	}

	@Test
	public void wrongPasswordShowsRefusalAndStays() {
		final LoginActivity login = login("13800000000", "000000", false);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		// The refusal text comes from the backend's reply for a wrong password.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void emptyFieldsAskBeforeSending() {
		login("", "123456", false);
		// The empty-field toasts are read without waiting because they are raised synchronously on
		// the tap.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		login("13800000000", "", false);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// No dialog at all shows that neither attempt got as far as showing one.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void unreachableServerShowsRequestErrorAndStays() {
		// Points the client at a port where nothing listens, so the request fails. The finally
		// block restores the base URL the other tests use.
		HttpURL.setHttp("http://127.0.0.1:1/");
		try {
			final LoginActivity login = login("13800000000", "123456", false);
			Waits.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ShadowToast.getLatestToast() != null;
				}
			});
			assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(login).getNextStartedActivity());
		} finally {
			HttpURL.setHttp("http://posp.service.example:9466/service2/");
		}
	}

	@Test
	public void rememberFillsBothFieldsOnNextStart() {
		loginAsMerchant(true);
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000000",
				((EditText) again.findViewById(R.id.et_login_cardnum)).getText().toString());
		assertEquals("123456",
				((EditText) again.findViewById(R.id.et_login_password)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_login_remember)).isChecked());

		// logging in again without the tick forgets them
		ShadowToast.reset();
		loginAsMerchant(false);
		again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", ((EditText) again.findViewById(R.id.et_login_cardnum)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.et_login_password)).getText().toString());
	}

	@Test
	public void homeShowsAnnouncementAndAsksBeforeQuitting() {
		Intent home = loginAsMerchant(false);
		// Set after login, since login blanks it, and before home starts, so home fetches the
		// announcement.
		backend.Backend.data.setProperty("notice.path", "/notice/1.html");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent queued, so it can still be consumed further down.
				Intent next = shadowOf(main).peekNextStartedActivity();
				return next != null && ShareRulesActivity.class.getName().equals(
						next.getComponent().getClassName());
			}
		});
		// registered for pushes under the merchant
		assertEquals("880100000000001", XGPushManager.getAccount());
		// Home also starts the push service.
		assertEquals(XGPushService.class.getName(),
				shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
		Intent notice = shadowOf(main).getNextStartedActivity();
		assertEquals("公告", notice.getStringExtra("title"));
		// The page URL is built from the backend's base and notice.path.
		assertEquals("http://api.example:26008/notice/1.html", notice.getStringExtra("url"));
		ShareRulesActivity page = Robolectric.buildActivity(ShareRulesActivity.class, notice).setup().get();
		assertEquals("公告", ((TextView) page.findViewById(R.id.tv_action_title)).getText().toString());

		// Back on home opens a confirmation dialog instead of finishing.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		assertEquals("是否确认退出？",
				((TextView) quit.findViewById(R.id.tv_dialog_message)).getText().toString());
	}
}
