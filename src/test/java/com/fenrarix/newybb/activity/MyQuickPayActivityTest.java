/*
 * Drives the quick-pay card binding screen in Robolectric against a backend started once for the
 * class. Each test logs in as a merchant and seeds the shared QuickInfo with a pay type. It then
 * opens the screen and moves it through card entry, identity document, SMS code and result. The
 * static helpers open, type, toCode and bind are called in that order, and RechargeActivityTest
 * reuses them. toCode reads the real SMS code from the backend over HTTP, so the backend must be
 * running.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.fenrarix.newybb.db.Mearchan;
import com.fenrarix.newybb.db.QuickInfo;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.xlistview.XListView;
import com.jaldavan.ybboem55.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Quick-pay card binding: card, ID document, SMS code, result tip; the bound cards; the step bar. */
@RunWith(RobolectricTestRunner.class)
public class MyQuickPayActivityTest {

	/**
	 * Starts the backend once for the whole class; the screens' HTTP calls and the SMS lookup in
	 * toCode all go to it.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	/**
	 * Runs before each test: it clears the stored user, logs in as a merchant, then empties
	 * QuickInfo so a pay type or amounts left by an earlier test never reach the screen.
	 */
	@Before
	public void login() {
		UserInfo.ClearInfo();
		StartPathTest.loginAsMerchant(false);
		QuickInfo.cleanQuickInfo();
	}

	/** Opens the screen as PayTypeChooseActivity does for a quick-pay top-up (or with the given type). */
	static MyQuickPayActivity open(String type) {
		// The screen is built with an empty intent, so the type set on the QuickInfo singleton
		// selects its variant: "13" gives the top-up flow titled 银行卡信息, and "2" gives the
		// registration flow titled 信用卡号.
		QuickInfo.getInfo().setType(type);
		QuickInfo.getInfo().setPhone_flag("0000");
		// Only type "13" gets amounts: a 50 face value paid as 49.80, the same figures
		// RechargeActivityTest checks on the pay-way screen and in the held trade.
		if ("13".equals(type)) {// the top-up form's values, as RechargeOneFragment leaves them
			QuickInfo.getInfo().setChargeAmount("50");
			QuickInfo.getInfo().setAmount("49.80");
			QuickInfo.getInfo().setChargephone("13912340009");
		}
		// setup() runs create, start and resume, so the first step is laid out before the test
		// touches it.
		return Robolectric.buildActivity(MyQuickPayActivity.class, new Intent()).setup().get();
	}

	/** Taps a field and types into the editor that pops up for it. */
	static void type(Activity a, int field, String text) {
		// Fields are not edited in place: a click opens a popup window whose EditText takes the
		// text, so the latest popup is always the one this click opened.
		a.findViewById(field).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.et_input_neirong)).setText(text);
	}

	/**
	 * Reads the shared action bar title, which tells which step is on screen.
	 */
	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_action_title)).getText().toString();
	}

	/**
	 * Polls until the newest toast has exactly this text; callers reset ShadowToast first so an
	 * older toast with the same text cannot satisfy it.
	 */
	static void waitToast(final String text) {
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Each step swaps in its own layout, so a step's view id appearing means that step is shown;
	 * polling covers the wait for the backend's answer.
	 */
	static void waitView(final Activity a, final int id) {
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(id) != null;
			}
		});
	}

	/** Steps 1 to 3 up to the SMS; returns the code the phone received. */
	static String toCode(MyQuickPayActivity a, String pan, String phone) throws Exception {
		// The expiry 0730 and CVV2 123 are fixed; only the card number and the phone vary between
		// callers.
		type(a, R.id.et_inputcardnumber, pan);
		type(a, R.id.et_canuser_month, "0730");
		type(a, R.id.et_canuser_cvv2, "123");
		// The holder name is not typed here because the screen fills it in for this merchant, and
		// the next step likewise shows the ID number already on file.
		assertEquals("张伟", ((TextView) a.findViewById(R.id.et_inputcardaccountname)).getText().toString());
		a.findViewById(R.id.btn_next_step).performClick();
		waitView(a, R.id.tv_idcard_number);
		assertEquals("110101198001011234", ((TextView) a.findViewById(R.id.tv_idcard_number)).getText().toString());
		a.findViewById(R.id.btn_next_step).performClick();
		waitView(a, R.id.et_quick_three_phone);
		// The third step, where the phone is entered and the SMS code is asked for.
		assertEquals("输入验证码", title(a));
		((EditText) a.findViewById(R.id.et_quick_three_phone)).setText(phone);
		// Cleared so that waitToast sees only the toast this send produces.
		ShadowToast.reset();
		a.findViewById(R.id.btn_quick_three_code).performClick();
		waitToast("验证码已发送");
		// The backend exposes the SMS sent to the phone; the regex takes the six digits after 验证码,
		// so a message holding 验证码123456 yields "123456".
		InputStream in = new URL("http://api.example:26008/sms/" + phone).openStream();
		Matcher m = Pattern.compile("验证码(\\d{6})").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		// Fails the test when no six-digit code follows 验证码 in the message.
		assertTrue(m.find());
		return m.group(1);
	}

	/** Pays in the quick-pay screen that the host started for result, with a new card, and hands the result back. */
	static void payFor(Activity host, ShadowActivity.IntentForResult pay, String pan, String phone) throws Exception {
		// Built from the intent the host started for result, so the extras come from the host's
		// own flow.
		final MyQuickPayActivity quick = Robolectric.buildActivity(MyQuickPayActivity.class, pay.intent).setup().get();
		String code = toCode(quick, pan, phone);
		((EditText) quick.findViewById(R.id.et_quick_three_code)).setText(code);
		quick.findViewById(R.id.btn_quick_three_sure).performClick();
		// A right code ends with the screen finishing itself with a result; this is polled because
		// confirming waits on the backend.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return quick.isFinishing();
			}
		});
		// Activities built on their own are not linked, so the quick screen's result code and
		// intent are handed to the host by hand, as the system would deliver them.
		shadowOf(host).receiveResult(pay.intent, shadowOf(quick).getResultCode(), shadowOf(quick).getResultIntent());
	}

	/** Types the SMS code and confirms; returns the result step's tip. */
	static String bind(MyQuickPayActivity a, String code) {
		((EditText) a.findViewById(R.id.et_quick_three_code)).setText(code);
		// The tip view of the result step appearing marks that the confirmation was answered.
		a.findViewById(R.id.btn_quick_three_sure).performClick();
		waitView(a, R.id.tv_p2p_result_notice);
		// The title 提示 shows that the screen reached the result step and did not stay on the SMS
		// step.
		assertEquals("提示", title(a));
		return ((TextView) a.findViewById(R.id.tv_p2p_result_notice)).getText().toString();
	}

	@Test
	public void boundCardsListTheNewCard() throws Exception {
		MyQuickPayActivity a = open("13");
		assertEquals("银行卡信息", title(a));
		// In the top-up flow the tip is 支付成功，流水号： followed by the serial.
		assertTrue(bind(a, toCode(a, "4367421414000123458", "13911110002")).startsWith("支付成功，流水号："));
		// The result step's button closes the screen.
		a.findViewById(R.id.btn_p2p_result_sure).performClick();
		assertTrue(a.isFinishing());

		// A fresh screen, whose right title icon opens the list of cards the backend now holds as
		// bound.
		MyQuickPayActivity again = open("13");
		again.findViewById(R.id.img_customtitle_right).performClick();
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(NewMyQuickPayActivity.class.getName(), next.getComponent().getClassName());
		final NewMyQuickPayActivity list = Robolectric.buildActivity(NewMyQuickPayActivity.class, next).setup().get();
		final XListView listView = (XListView) list.findViewById(R.id.xlistview_qpay_banklist);
		// The list gets its adapter only when the backend answers, and XListView wraps it in a
		// HeaderViewListAdapter, so that type shows the cards have arrived.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return listView.getAdapter() instanceof HeaderViewListAdapter;
			}
		});
		// Rows come from the wrapped adapter so the header and footer views are skipped.
		ListAdapter cards = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		boolean shown = false;
		for (int i = 0; i < cards.getCount(); i++) {
			View row = cards.getView(i, null, listView);
			// Numbers appear masked, first four and last four digits around eight stars, so
			// 4367421414000123458 shows as 4367********3458; other bound cards may be listed and
			// are ignored.
			if ("4367********3458".equals(((TextView) row.findViewById(R.id.tv_bankcard_number)).getText().toString())) {
				assertEquals("中国建设银行", ((TextView) row.findViewById(R.id.tv_bankcard_name)).getText().toString());
				assertEquals("信用卡", ((TextView) row.findViewById(R.id.tv_bankcard_type)).getText().toString());
				shown = true;
			}
		}
		assertTrue(shown);
	}

	@Test
	public void merchantOfTypeThreeTypesTheHoldersNameAndPassport() throws Exception {
		// Set after the login in login() so that it is the value the screen reads; with user type
		// 3 the holder name becomes a field the user types.
		Mearchan.getMearchan().setUser_type("3");// as the login answers for such a merchant
		MyQuickPayActivity a = open("13");
		type(a, R.id.et_inputcardnumber, "4367421414000123458");
		type(a, R.id.et_canuser_month, "0730");
		type(a, R.id.et_canuser_cvv2, "123");
		type(a, R.id.et_inputcardaccountname, "王芳");
		// The latest popup is the holder-name editor; its input class must be plain text and not a
		// number class, since a name is typed.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int inputType = ((EditText) popup.findViewById(R.id.et_input_neirong)).getInputType();
		assertEquals(InputType.TYPE_CLASS_TEXT, inputType & InputType.TYPE_MASK_CLASS);
		a.findViewById(R.id.btn_next_step).performClick();
		waitView(a, R.id.tv_idcard_number);
		// Opens the ID type chooser; performItemClick needs a row view, so one is built from the
		// adapter for position 1, the passport entry.
		a.findViewById(R.id.tv_idcard_type).performClick();
		ListView types = (ListView) a.findViewById(R.id.lv_cardtype);
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);// 护照
		// A passport number mixes letters and digits, which the number field has to take.
		type(a, R.id.tv_idcard_number, "E12345678");
		a.findViewById(R.id.btn_next_step).performClick();
		// Reaching the SMS step is the check: the typed name and the passport were accepted.
		waitView(a, R.id.et_quick_three_phone);
	}

	/**
	 * Works only for views whose background is a plain ColorDrawable; any other background throws
	 * ClassCastException.
	 */
	static int color(Activity a, int id) {
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	/**
	 * Returns the resource id that the image's drawable was loaded from, so tests compare
	 * R.drawable ids rather than bitmaps.
	 */
	static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void stepBarMarksEachStep() throws Exception {
		// The colour that marks a step as reached.
		int blue = RuntimeEnvironment.getApplication().getResources().getColor(R.color.tv_text_blue);
		// The registration variant: step bar at step 1, the registration notice, and the tip at the end.
		MyQuickPayActivity a = open("2");
		// The registration variant opens at step 1: the certify icon is selected, the left part of
		// step 1 is blue and step 2 is not.
		assertEquals(R.drawable.img_scroll_selete, icon(a, R.id.img_reg_step_certify));
		assertEquals(blue, color(a, R.id.tv_reg_step_left_1));
		assertTrue(blue != color(a, R.id.tv_reg_step_left_2));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_reg_notice).getVisibility());
		// The registration variant opens with a dialog that must be dismissed before the form can
		// be used.
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals("信用卡号", title(a));
		// In the registration flow the tip is 银行卡绑定成功, with no serial.
		assertEquals("银行卡绑定成功", bind(a, toCode(a, "6228481414000123457", "13911110003")));

		// A merchant sent back to complete the details is at step 3.
		Activity info = Robolectric.buildActivity(RegMerchantInfoActivity.class,
				new Intent().putExtra("USER", false)).setup().get();
		// With USER false the merchant info screen is at step 3: the settle icon is selected, both
		// sides of step 3 are blue and step 4 is not.
		assertEquals(R.drawable.img_scroll_selete, icon(info, R.id.img_reg_step_settle));
		assertEquals(blue, color(info, R.id.tv_reg_step_right_3));
		assertEquals(blue, color(info, R.id.tv_reg_step_left_3));
		assertTrue(blue != color(info, R.id.tv_reg_step_left_4));
	}

	@Test
	public void registrationsSkipLeavesTheScreen() {
		MyQuickPayActivity a = open("2");
		ShadowDialog.getLatestDialog().dismiss();
		// The registration variant offers 跳过 at the right of the action bar, and it finishes the
		// screen without binding a card.
		assertEquals("跳过", ((TextView) a.findViewById(R.id.tv_action_right)).getText().toString());
		a.findViewById(R.id.tv_action_right).performClick();
		assertTrue(a.isFinishing());
	}
}
