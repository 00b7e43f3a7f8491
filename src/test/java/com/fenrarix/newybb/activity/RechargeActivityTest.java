/*
 * Covers a phone top-up started from the main grid, from the number form through the pay-way
 * screen to the trade the backend holds, the success page and the records tabs. Robolectric builds
 * every activity on its own. The helpers carry each intent started for result to the next screen
 * and pass the result back with receiveResult, as the system would. openForm followed by payByCard
 * is the usual path. Separate tests run the contact picker against the Contacts provider, WeChat
 * pay, quick pay and the records tabs, all checked against backend.Backend.trades.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.fragment.MainPointsFragmentTest;
import com.fenrarix.newybb.fragment.MainReceiptFragmentTest;
import com.jaldavan.ybboem55.R;
import com.jaldavan.ybboem55.wxapi.WXPayEntryActivity;
import com.tencent.mm.WeChatApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/** Phone top-up from the grid: the form, the pay way, an NFC card, the result and the records. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
	/**
	 * The card number the NFC payment reads; the backend records it as the trade's asn.
	 */
	static final String CARD = "6212260200000000011";

	/**
	 * Runs before each test: it starts the backend, clears the user and turns NFC on through
	 * card.Card.
	 */
	@Before
	public void setUp() throws Exception {
		backend.Backend.start();
		UserInfo.ClearInfo();
		card.Card.enableNfc();
		// the pay-way screen also asks that NFC is switched on
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		// Clears earlier toasts so each test's toast checks start empty.
		ShadowToast.reset();
	}

	/** Logs in, taps the grid's 手机充值, picks the 50元 face value and types the number twice. */
	static RechargeActivity openForm(String number, String again) {
		// Goes through the grid so the form opens with the same intent the app builds.
		MainActivity main = MainPointsFragmentTest.openGridTab().get();
		Intent open = MainPointsFragmentTest.tap(main, "手机充值");
		assertEquals(RechargeActivity.class.getName(), open.getComponent().getClassName());
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, open).setup().get();
		// The face value is picked from an alert dialog; item 0 is the 50元 entry, later seen as
		// faceAmount 50 and a payment of 49.80.
		recharge.findViewById(R.id.layout_phone_money).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) recharge.findViewById(R.id.phone_no_1)).setText(number);
		((EditText) recharge.findViewById(R.id.phone_no_2)).setText(again);
		// Submitting either toasts an error and stays, or starts the pay-way screen for result;
		// each caller checks which one happened.
		recharge.findViewById(R.id.make_sure).performClick();
		return recharge;
	}

	/** Chooses the NFC way on the pay-way screen and pays with the test card; returns the pay-way screen. */
	static PayTypeChooseActivity payByCard(ShadowActivity.IntentForResult choose) {
		PayTypeChooseActivity payType = Robolectric.buildActivity(PayTypeChooseActivity.class, choose.intent).setup().get();
		// The pay-way screen shows the amount to pay, 49.80, and not the 50 face value.
		assertEquals("支付  ¥49.80", ((TextView) payType.findViewById(R.id.tv_paytype_zhifumoney)).getText().toString());
		payType.findViewById(R.id.rl_paytype_nfc).performClick();
		payType.findViewById(R.id.tv_paytype_submit).performClick();
		// The NFC way starts NFCPayActivity for result, and MainReceiptFragmentTest.payByCard runs
		// it with the test card.
		ShadowActivity.IntentForResult started = shadowOf(payType).getNextStartedActivityForResult();
		assertEquals(NFCPayActivity.class.getName(), started.intent.getComponent().getClassName());
		NFCPayActivity pay = MainReceiptFragmentTest.payByCard(started.intent, CARD, "123456");
		// Hands the card's result to the pay-way screen, which then starts the success page and
		// finishes.
		shadowOf(payType).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		return payType;
	}

	/** The phone's contacts: contact 7 has the number +86 139 1234 0001. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor found;
			// A phone-data query returns the number only when the first selection argument is "7";
			// any other id gives an empty cursor with the same columns.
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				found = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, "data9" });
				if ("7".equals(args[0])) {
					found.addRow(new Object[] { "+86 139 1234 0001", null });
				}
			} else {
				// Any other uri, such as the picked contact's, gets one row whose id is the uri's
				// last segment and whose HAS_PHONE_NUMBER is "1", so the screen goes on to ask for
				// the numbers.
				found = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.HAS_PHONE_NUMBER });
				found.addRow(new Object[] { uri.getLastPathSegment(), "1" });
			}
			return found;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The provider is read-only: insert, delete and update change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The backend's top-up of that number. */
	static Map<String, Object> held(String number) {
		// Returns the first trade whose topupTelNo equals the number, or null when there is none;
		// each test uses its own number so trades from earlier tests never match.
		for (Map<String, Object> trade : backend.Backend.trades) {
			if (number.equals(trade.get("topupTelNo"))) {
				return trade;
			}
		}
		return null;
	}

	@Test
	public void topUpByNfcCardIsHeldAndShowsNumberAndAmount() {
		// The two numbers differ in the last digit, so the form refuses with 手机号码错误 and starts
		// nothing.
		RechargeActivity recharge = openForm("13912340001", "13912340002");
		assertEquals("手机号码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(recharge).getNextStartedActivity());
		ShadowToast.reset();

		// the contact picker hands back the picked contact; both fields take its number
		recharge.findViewById(R.id.imag_phone_book).performClick();
		// The phone book icon starts an ACTION_PICK for result.
		ShadowActivity.IntentForResult pick = shadowOf(recharge).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The provider must exist before the result arrives, because handling the pick queries it.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		// The result carries the contact uri with id 7, the one contact the provider has a number
		// for.
		shadowOf(recharge).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// Runs the queued main-thread work so the contact query and the field updates finish.
		shadowOf(Looper.getMainLooper()).idle();
		// The stored "+86 139 1234 0001" arrives without country code or spaces as 13912340001,
		// and both fields take it, so the earlier mismatch is gone.
		assertEquals("13912340001", ((EditText) recharge.findViewById(R.id.phone_no_2)).getText().toString());
		recharge.findViewById(R.id.make_sure).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(recharge).getNextStartedActivityForResult();
		assertEquals(PayTypeChooseActivity.class.getName(), choose.intent.getComponent().getClassName());
		PayTypeChooseActivity payType = payByCard(choose);

		// The backend holds the top-up with face value 50, charged 49.80, against the test card.
		Map<String, Object> held = held("13912340001");
		assertEquals("50", held.get("faceAmount"));
		assertEquals("49.80", held.get("amount"));
		assertEquals(CARD, held.get("asn"));

		Intent success = shadowOf(payType).getNextStartedActivity();
		assertEquals(RechargePhoneSuccessful.class.getName(), success.getComponent().getClassName());
		RechargePhoneSuccessful page = Robolectric.buildActivity(RechargePhoneSuccessful.class, success).setup().get();
		// The success page shows the merchant name of the logged-in user.
		assertEquals("商户名称：" + UserInfo.getInfo().getMerchantName(),
				((TextView) page.findViewById(R.id.merchant)).getText().toString());
		// The success page shows the number and the face value, separated by two spaces.
		assertEquals("13912340001  ¥50", ((TextView) page.findViewById(R.id.deal_cash)).getText().toString());
		page.findViewById(R.id.complement_btn).performClick();

		// the pay-way screen hands the card's result back: the top-up ends on its result step
		assertEquals(true, payType.isFinishing());
		// The pay-way screen's result goes back to the form by hand, and idling lets the form
		// handle it.
		shadowOf(recharge).receiveResult(choose.intent, shadowOf(payType).getResultCode(), shadowOf(payType).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("充值成功", ((TextView) recharge.findViewById(R.id.tv_congratulations)).getText().toString());
	}

	@Test
	public void aTurnedHistoryStepStaysAloneAndTheFormStillTakesAContact() {
		Intent open = MainPointsFragmentTest.tap(MainPointsFragmentTest.openGridTab().get(), "手机充值");
		ActivityController<RechargeActivity> c = Robolectric.buildActivity(RechargeActivity.class, open).setup();
		// The right action replaces the form with the history step.
		c.get().findViewById(R.id.tv_action_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate() destroys and rebuilds the activity as a configuration change does; the
		// history step must come back alone, not on top of a second form, with the action bar
		// hidden.
		RechargeActivity recharge = c.recreate().get();
		assertEquals(1, recharge.getSupportFragmentManager().getFragments().size());
		assertEquals(View.GONE, recharge.findViewById(R.id.include_actionbar).getVisibility());
		// Back from the history step returns to the form, titled 手机充值.
		recharge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("手机充值", ((TextView) recharge.findViewById(R.id.tv_action_title)).getText().toString());
		// The rebuilt form must still take a picked contact, filling phone_no_1.
		recharge.findViewById(R.id.imag_phone_book).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(recharge).getNextStartedActivityForResult();
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		shadowOf(recharge).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13912340001", ((EditText) recharge.findViewById(R.id.phone_no_1)).getText().toString());
	}

	@Test
	public void recordsTabsListTheTopUp() {
		// The two numbers match, so the form goes straight to the pay-way screen.
		RechargeActivity recharge = openForm("13912340003", "13912340003");
		payByCard(shadowOf(recharge).getNextStartedActivityForResult());
		recharge.findViewById(R.id.tv_action_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The records tabs are child fragments of the fragment in layout_parent_fragmenthost,
		// tagged "0" and "1".
		FragmentManager tabs = recharge.getSupportFragmentManager().findFragmentById(R.id.layout_parent_fragmenthost)
				.getChildFragmentManager();
		// Here rows() reads the phone number in the first column, then the amount; startsWith
		// leaves out the time, which varies.
		String row = "13912340003 50";
		assertTrue(RecordsActivityTest.rows(RecordsActivityTest.shownList(tabs.findFragmentByTag("0").getView()))
				.get(0).startsWith(row));
		((TabHost) recharge.findViewById(android.R.id.tabhost)).setCurrentTabByTag("1");
		// Idling lets the switched tab attach its fragment and view.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RecordsActivityTest.rows(RecordsActivityTest.shownList(tabs.findFragmentByTag("1").getView()))
				.get(0).startsWith(row));
	}

	@Test
	public void weChatPaymentShowsTheWeChatAppsAnswer() throws Exception {
		// Installs WeChatApp so the pay-way screen finds the package it hands the order to.
		WeChatApp.install();
		RechargeActivity recharge = openForm("13912340004", "13912340004");
		final PayTypeChooseActivity payType = Robolectric.buildActivity(PayTypeChooseActivity.class,
				shadowOf(recharge).getNextStartedActivityForResult().intent).setup().get();
		payType.findViewById(R.id.rl_paytype_wechat).performClick();
		payType.findViewById(R.id.tv_paytype_submit).performClick();
		// After submit the screen places the order with the backend, starts WeChat and finishes
		// itself; this is polled because the order request is asynchronous.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return payType.isFinishing();
			}
		});
		Intent toWeChat = shadowOf(payType).getNextStartedActivity();
		assertEquals(WeChatApp.PACKAGE, toWeChat.getComponent().getPackageName());
		// WeChatApp.answer turns the outgoing intent into the callback WXPayEntryActivity
		// receives, here a success.
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, WeChatApp.answer(toWeChat, true))
				.setup().get();
		P2PPayResultActivity result = Robolectric.buildActivity(P2PPayResultActivity.class,
				shadowOf(entry).getNextStartedActivity()).setup().get();
		assertEquals("交易成功", ((TextView) result.findViewById(R.id.tv_p2p_result_notice)).getText().toString());
		// The backend recorded the trade as paid through 微信, for 49.80.
		assertEquals("微信", held("13912340004").get("payWay"));
		assertEquals("49.80", held("13912340004").get("amount"));
	}

	@Test
	public void weChatOrderPaysTheWholeCents() throws Exception {
		WeChatApp.install();
		RechargeActivity recharge = openForm("13912340007", "13912340007");
		// The amount extra on the pay-way intent is replaced with 19.99 before the screen is
		// built, so the order is placed for 19.99 and not 49.80.
		Intent choose = shadowOf(recharge).getNextStartedActivityForResult().intent.putExtra("amount", "19.99");
		final PayTypeChooseActivity payType = Robolectric.buildActivity(PayTypeChooseActivity.class, choose).setup().get();
		payType.findViewById(R.id.rl_paytype_wechat).performClick();
		payType.findViewById(R.id.tv_paytype_submit).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return payType.isFinishing();
			}
		});
		WeChatApp.answer(shadowOf(payType).getNextStartedActivity(), true);
		// An amount with a nonzero cents part must be held in full, 19.99 exactly.
		assertEquals("19.99", held("13912340007").get("amount"));
	}

	@Test
	public void quickPayTopUpIsPaidWithTheBoundCardAndListed() throws Exception {
		RechargeActivity recharge = openForm("13912340005", "13912340005");
		PayTypeChooseActivity payType = Robolectric.buildActivity(PayTypeChooseActivity.class,
				shadowOf(recharge).getNextStartedActivityForResult().intent).setup().get();
		payType.findViewById(R.id.rl_paytype_kuaijie).performClick();
		payType.findViewById(R.id.tv_paytype_submit).performClick();
		// The quick-pay way starts MyQuickPayActivity with a plain start, not for result.
		MyQuickPayActivity quick = Robolectric.buildActivity(MyQuickPayActivity.class,
				shadowOf(payType).getNextStartedActivity()).setup().get();
		String code = MyQuickPayActivityTest.toCode(quick, "6222021414000323412", "13911113030");
		((EditText) quick.findViewById(R.id.et_quick_three_code)).setText(code.equals("000000") ? "111111" : "000000");
		quick.findViewById(R.id.btn_quick_three_sure).performClick();
		// A wrong code only toasts 验证码错误, and no trade is held for the number.
		MyQuickPayActivityTest.waitToast("验证码错误");
		assertNull(held("13912340005"));

		// The same screen then accepts the right code.
		String tip = MyQuickPayActivityTest.bind(quick, code);
		Map<String, Object> held = held("13912340005");
		// The tip's serial is the id of the trade the backend holds.
		assertEquals("支付成功，流水号：" + held.get("id"), tip);
		assertEquals("49.80", held.get("amount"));
		assertEquals("快捷支付", held.get("payWay"));

		// The form's right action opens the records; tab "1" must list the quick-pay top-up as
		// well.
		recharge.findViewById(R.id.tv_action_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((TabHost) recharge.findViewById(android.R.id.tabhost)).setCurrentTabByTag("1");
		shadowOf(Looper.getMainLooper()).idle();
		FragmentManager tabs = recharge.getSupportFragmentManager().findFragmentById(R.id.layout_parent_fragmenthost)
				.getChildFragmentManager();
		assertTrue(RecordsActivityTest.rows(RecordsActivityTest.shownList(tabs.findFragmentByTag("1").getView()))
				.get(0).startsWith("13912340005 50"));
	}
}
