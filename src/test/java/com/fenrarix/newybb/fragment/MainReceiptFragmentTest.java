/*
 * Drives the home screen's first tab, the receipt tab under fragment tag "0": it types an amount
 * on its keypad, picks a pay way, and follows a card payment through NFCPayActivity,
 * PaySignActivity and PayCompleteActivity. Every screen that another one starts is built by hand
 * from the Intent the shadow recorded, and each result is handed back with receiveResult in the
 * order the app would deliver it. Trades are checked against backend.Pay's records.
 * card.Card.enableNfc in setUp is what lets card.Card.tap present a card; payByCard and typePin
 * are static so RepaymentTest can reuse them. Digits are typed as cents: "2357" becomes "23.57".
 */
package com.fenrarix.newybb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.fenrarix.newybb.activity.DetailActivity;
import com.fenrarix.newybb.activity.MainActivity;
import com.fenrarix.newybb.activity.NFCPayActivity;
import com.fenrarix.newybb.activity.PayCompleteActivity;
import com.fenrarix.newybb.activity.PaySignActivity;
import com.fenrarix.newybb.activity.QrCodeActivity;
import com.fenrarix.newybb.activity.QrGunPayActivity;
import com.fenrarix.newybb.activity.StartPathTest;
import com.fenrarix.newybb.db.UserInfo;
import com.jaldavan.ybboem55.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/** The home tab's amount and a card payment: card tap, PIN, signature, receipt. */
@RunWith(RobolectricTestRunner.class)
public class MainReceiptFragmentTest {
	/**
	 * Card number presented over NFC; the trade records it as asn.
	 */
	static final String CARD = "6212260200000000011";
	/**
	 * Indexed by digit: PIN_KEYS[d] is the view id of the key for d on the home keypad. The card
	 * screen shows the same ids with shuffled labels, so typePin looks up keys by their text
	 * instead.
	 */
	static final int[] PIN_KEYS = { R.id.tv_keyboard_0, R.id.tv_keyboard_1, R.id.tv_keyboard_2, R.id.tv_keyboard_3,
			R.id.tv_keyboard_4, R.id.tv_keyboard_5, R.id.tv_keyboard_6, R.id.tv_keyboard_7, R.id.tv_keyboard_8,
			R.id.tv_keyboard_9 };

	MainActivity main;

	@Before
	public void setUp() throws Exception {
		backend.Backend.start();
		UserInfo.ClearInfo();
		// A fresh logged-in home screen for every test.
		main = Robolectric.buildActivity(MainActivity.class, StartPathTest.loginAsMerchant(false)).setup().get();
		shadowOf(main).clearNextStartedActivities();
		// Toasts raised while logging in are cleared, because the waits below end on any toast.
		ShadowToast.reset();
		card.Card.enableNfc();
	}

	/**
	 * The home tab's fragment, found under tag "0".
	 */
	MainReceiptFragment tab() {
		return (MainReceiptFragment) main.getSupportFragmentManager().findFragmentByTag("0");
	}

	/** Types the amount's digits on the home tab and taps the shown pay way (NFC first). */
	void typeAndPay(String digits) {
		View v = tab().getView();
		for (char c : digits.toCharArray()) {
			// The character '5' gives index 5 and tv_keyboard_5; any character outside '0' to '9'
			// gives an index outside the array and throws.
			v.findViewById(PIN_KEYS[c - '0']).performClick();
		}
		// The middle button is tapped whatever pay way it shows. With no digits typed it pays with
		// the amount as it stands.
		v.findViewById(R.id.tv_receipt_part_middle).performClick();
	}

	/** Opens the card screen that a screen started, taps the card, types the PIN and confirms. */
	public static NFCPayActivity payByCard(Intent started, String number, String pin) {
		final NFCPayActivity pay = Robolectric.buildActivity(NFCPayActivity.class, started).setup().get();
		// The card is tapped only after the screen is set up; idling then lets the read card
		// number reach the input page.
		card.Card.tap(number);
		shadowOf(Looper.getMainLooper()).idle();
		// The input page is whatever fragment currently fills the screen's fragment host.
		View input = pay.getSupportFragmentManager().findFragmentById(R.id.layout_parent_fragmenthost).getView();
		assertEquals(number, ((TextView) input.findViewById(R.id.tv_card_num)).getText().toString());
		typePin(pay, pin);
		return pay;
	}

	/** Types the PIN on the card screen's shuffled keyboard, confirms, and waits for the screen to end or refuse. */
	public static void typePin(final NFCPayActivity pay, String pin) {
		// Idles first so the shuffled key labels are in place before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		View input = pay.getSupportFragmentManager().findFragmentById(R.id.layout_parent_fragmenthost).getView();
		for (char c : pin.toCharArray()) {
			for (int key : PIN_KEYS) {
				// the PIN keyboard is shuffled: press the key that shows the digit
				if (((TextView) input.findViewById(key)).getText().toString().equals(String.valueOf(c))) {
					input.findViewById(key).performClick();
					break;
				}
			}
		}
		input.findViewById(R.id.btn_card_sure).performClick();
		// Returns on either outcome: the screen finishing on success or a toast on refusal. Any
		// toast counts, so the toast list has to be empty beforehand, as setUp leaves it.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pay.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
	}

	@Test
	public void emptyAmountIsRefusedAndEachPayWayOpensItsScreen() {
		View v = tab().getView();
		v.findViewById(R.id.tv_keyboard_5).performClick();
		// One digit and then the cancel key bring the shown amount back to 0.00.
		v.findViewById(R.id.img_keyboard_cancle).performClick();
		assertEquals("0.00", ((TextView) v.findViewById(R.id.tv_receipt_amount)).getText().toString());
		// Paying a zero amount raises a toast and starts no screen.
		typeAndPay("");
		assertEquals("请输入收款金额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The right arrow moves to the next pay way; the middle label shows which one is current.
		v.findViewById(R.id.img_receipt_pay_right).performClick();
		assertEquals("微信收款", ((TextView) v.findViewById(R.id.tv_receipt_part_middle)).getText().toString());
		// Under this pay way 5678 starts QrCodeActivity for a result with request code 1085.
		typeAndPay("5678");
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(QrCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(1085, scan.requestCode);
		v.findViewById(R.id.img_receipt_pay_right).performClick();
		// No digits are typed here, yet the scan-gun screen gets 5678 as a long, so the amount
		// typed before the QR screen is still held.
		typeAndPay("");
		Intent gun = shadowOf(main).getNextStartedActivity();
		assertEquals(QrGunPayActivity.class.getName(), gun.getComponent().getClassName());
		assertEquals(5678L, gun.getLongExtra("scangunmoney", 0));
	}

	@Test
	public void cardPaymentIsSignedAndReceiptSent() {
		// "2357" reaches the card screen as the string "23.57".
		typeAndPay("2357");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(NFCPayActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("23.57", started.intent.getStringExtra("pay_sign_amount"));
		NFCPayActivity pay = payByCard(started.intent, CARD, "123456");
		// A finished card payment ends with result code 1113 and the trade id under
		// "pay_sign_trade".
		assertEquals(1113, shadowOf(pay).getResultCode());
		Intent result = shadowOf(pay).getResultIntent();
		final String tradeId = result.getStringExtra("pay_sign_trade");
		Map<String, Object> trade = backend.Pay.trade(tradeId);
		assertEquals("23.57", trade.get("amount"));
		assertEquals(CARD, trade.get("asn"));

		// back on home: the tab is emptied and the signature screen opens
		shadowOf(main).receiveResult(started.intent, 1113, result);
		assertEquals("0.00", ((TextView) tab().getView().findViewById(R.id.tv_receipt_amount)).getText().toString());
		Intent signIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(PaySignActivity.class.getName(), signIntent.getComponent().getClassName());
		final PaySignActivity sign = Robolectric.buildActivity(PaySignActivity.class, signIntent).setup().get();
		// One stroke of three touch events, 50 ms apart, gives the signature screen something to
		// submit.
		long t = SystemClock.uptimeMillis();
		sign.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		sign.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 350, 0));
		sign.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 320, 0));
		// The right action submits the signature; the wait ends once the screen finishes, and the
		// trade then holds a non-empty signPhoto.
		sign.findViewById(R.id.tv_action_right).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sign.isFinishing();
			}
		});
		assertFalse(String.valueOf(trade.get("signPhoto")).isEmpty());

		// the receipt screen sends the receipt to the customer's phone, then shows the completed payment
		Intent receiptIntent = shadowOf(sign).getNextStartedActivity();
		assertEquals(PayCompleteActivity.class.getName(), receiptIntent.getComponent().getClassName());
		final PayCompleteActivity complete = Robolectric.buildActivity(PayCompleteActivity.class, receiptIntent).setup().get();
		((EditText) complete.findViewById(R.id.et_receive_phone)).setText("13912345678");
		complete.findViewById(R.id.btn_receive_sure).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// deal_cash is only found once the completed-payment view is shown, which happens
				// after the send succeeds.
				return complete.findViewById(R.id.deal_cash) != null;
			}
		});
		assertEquals("发送成功，请注意查收", ShadowToast.getTextOfLatestToast());
		assertEquals("13912345678", trade.get("receiptTelNo"));
		// Only the end of the label is checked, so text before the amount does not matter.
		assertTrue(((TextView) complete.findViewById(R.id.deal_cash)).getText().toString().endsWith("23.57"));
	}

	@Test
	public void cardPaymentsDetailShowsTerminalIssuingBankAndReference() {
		typeAndPay("2468");
		NFCPayActivity pay = payByCard(shadowOf(main).getNextStartedActivityForResult().intent, CARD, "123456");
		String tradeId = shadowOf(pay).getResultIntent().getStringExtra("pay_sign_trade");
		// opened as a row of the trade records opens it
		final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent()
				.putExtra("detail_tradeid", tradeId).putExtra("detail_type", 1)).setup().get();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The content view turns visible only once the trade's details are shown.
				return detail.findViewById(R.id.content).getVisibility() == View.VISIBLE;
			}
		});
		// the phone's NFC sends "nfctem" as its terminal
		assertEquals("nfctem", ((TextView) detail.findViewById(R.id.tv_detail_device_id)).getText().toString());
		assertEquals("中国工商银行", ((TextView) detail.findViewById(R.id.tv_detail_card_bank)).getText().toString());
		String reference = ((TextView) detail.findViewById(R.id.tv_detail_reference_num)).getText().toString();
		// The reference is twelve digits and equals the trade's thirdSerialNo.
		assertTrue(reference.matches("\\d{12}"));
		assertEquals(backend.Pay.trade(tradeId).get("thirdSerialNo"), reference);
	}

	@Test
	public void wrongPinShowsTheRefusal() {
		typeAndPay("1999");
		// With a refused PIN, typePin returns on the toast and the card screen stays open.
		NFCPayActivity pay = payByCard(shadowOf(main).getNextStartedActivityForResult().intent, CARD, "000000");
		assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
	}

	@Test
	public void aTurnedReceiptScreenKeepsItsStep() {
		ActivityController<PayCompleteActivity> c = Robolectric.buildActivity(PayCompleteActivity.class,
				new Intent().putExtra("pay_sign_amount", "23.57").putExtra("pay_sign_trade", "1")).setup();
		c.get().findViewById(R.id.tv_action_right).performClick();
		PayCompleteActivity complete = c.recreate().get();
		// After recreation only one fragment is present and the title still shows the completion
		// step.
		assertEquals(1, complete.getSupportFragmentManager().getFragments().size());
		assertEquals("交易完成", ((TextView) complete.findViewById(R.id.tv_action_title)).getText().toString());
	}
}
