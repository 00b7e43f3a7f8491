/*
 * Tests revoking a card payment. A payment is made through the NFC pay screen, the revoke screen
 * lists it, tapping its row shows the detail, and confirming starts the NFC screen again with
 * tradeType 1; a matching card leads on to signing. Each test pays a distinct amount, so its row
 * can be found among the trades left in the shared backend by other tests. The helpers pay,
 * openRevoke, list and revoke are static and reuse helpers from StartPathTest,
 * MainReceiptFragmentTest, MainPointsFragmentTest and RecordsActivityTest, so these tests depend
 * on that shared driving code.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenrarix.Waits;
import com.fenrarix.newybb.bean.AppManage;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.fragment.MainPointsFragment;
import com.fenrarix.newybb.fragment.MainPointsFragmentTest;
import com.fenrarix.newybb.fragment.MainReceiptFragmentTest;
import com.fenrarix.newybb.xlistview.XListView;
import com.jaldavan.ybboem55.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/** 撤销: the day's card payments, revoked with their card, then signed. */
@RunWith(RobolectricTestRunner.class)
public class RevokeActivityTest {
	static final String CARD = "6212260200000000011";

	/**
	 * Static state lives on between tests in the same JVM: the cached user, the AppManage
	 * singleton and both isDelete flags are reset here. NFC is enabled both in the card module and
	 * on the shadow adapter, so the NFC screen can read.
	 */
	@Before
	public void setUp() throws Exception {
		backend.Backend.start();
		UserInfo.ClearInfo();
		AppManage.appManage = null;
		MainPointsFragment.isDelete = false;
		MyDIYMenuActivity.isDelete = false;
		card.Card.enableNfc();
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
	}

	/** Pays the amount by card on the card screen that the home tab's NFC way starts; returns the trade. */
	static Map<String, Object> pay(String amount) {
		StartPathTest.loginAsMerchant(false);
		// tradeType 0 starts a payment; revoke() later expects the revoke screen to ask for
		// tradeType 1.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), NFCPayActivity.class)
				.putExtra("pay_sign_amount", amount).putExtra("tradeType", 0);
		NFCPayActivity pay = MainReceiptFragmentTest.payByCard(start, CARD, "123456");
		// The NFC screen returns the trade id in its result intent; backend.Pay.trade looks up the
		// backend's record, from which the tests read id, amount and tradeStatus.
		return backend.Pay.trade(shadowOf(pay).getResultIntent().getStringExtra("pay_sign_trade"));
	}

	/** Taps the grid's 撤销 (ticked in the menu customisation) and waits for its list. */
	static RevokeActivity openRevoke() {
		Intent open = MainPointsFragmentTest.tapOffered("撤销");
		assertEquals(RevokeActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(RevokeActivity.class, open).setup().get();
	}

	static XListView list(RevokeActivity revoke) {
		return RecordsActivityTest.shownList(revoke.findViewById(R.id.layout_parent_fragmenthost));
	}

	/** Opens the trade's row, checks its receipt, taps 撤销 and confirms; returns the card screen it starts. */
	static Intent revoke(final RevokeActivity revoke, Map<String, Object> trade) {
		XListView list = list(revoke);
		// The position is the trade's index plus one, so it counts from the list's second child. A
		// missing trade gives indexOf -1, hence position 0, which the assert catches.
		int position = RecordsActivityTest.rows(list).indexOf(RecordsActivityTest.row(trade)) + 1;
		assertTrue(position > 0);
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		// The detail part appears only after its data loads, so the wait polls until the content
		// view exists and is visible.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View content = revoke.findViewById(R.id.content);
				return content != null && content.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("交易详情", RecordsActivityTest.text(revoke.getWindow().getDecorView(), R.id.tv_action_title));
		assertEquals(trade.get("id"), RecordsActivityTest.text(revoke.findViewById(R.id.content), R.id.tv_detail_trade_id));
		assertEquals("￥" + trade.get("amount"),
				RecordsActivityTest.text(revoke.findViewById(R.id.content), R.id.tv_detail_trade_amount));
		revoke.findViewById(R.id.tv_action_right).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent read = shadowOf(revoke).getNextStartedActivity();
		assertEquals(NFCPayActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(1, read.getIntExtra("tradeType", -1));
		return read;
	}

	@Test
	public void revokedWithItsCardGoesToSigningLeavesTheListAndShowsRevokedInRecords() {
		Map<String, Object> trade = pay("31.07");
		RevokeActivity revoke = openRevoke();
		Intent read = revoke(revoke, trade);
		NFCPayActivity pay = MainReceiptFragmentTest.payByCard(read, CARD, "123456");
		assertEquals(1113, shadowOf(pay).getResultCode());
		// 1113 is the code the NFC screen finishes with after reading the original card; with its
		// result intent it makes the revoke screen start signing.
		shadowOf(revoke).receiveResult(read, 1113, shadowOf(pay).getResultIntent());
		Intent sign = shadowOf(revoke).getNextStartedActivity();
		assertEquals(PaySignActivity.class.getName(), sign.getComponent().getClassName());
		// The signed amount is the original one negated: 31.07 becomes "-31.07".
		assertEquals("-31.07", sign.getStringExtra("pay_sign_amount"));
		assertEquals(trade.get("id"), sign.getStringExtra("pay_sign_trade"));

		// A fresh revoke list must no longer offer the trade, while the records' today tab still
		// lists it and its detail shows the revoke type.
		assertFalse(RecordsActivityTest.rows(list(openRevoke())).contains(RecordsActivityTest.row(trade)));
		RecordsActivity records = RecordsActivityTest.openRecords();
		XListView today = RecordsActivityTest.shownList(RecordsActivityTest.tab(records, 0));
		int position = RecordsActivityTest.rows(today).indexOf(RecordsActivityTest.row(trade)) + 1;
		today.performItemClick(today.getChildAt(position), position, position);
		final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				shadowOf(records).getNextStartedActivity()).setup().get();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.findViewById(R.id.content).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("撤销", RecordsActivityTest.text(detail.findViewById(R.id.content), R.id.tv_detail_trade_type));
	}

	@Test
	public void aRowTappedWhileTheListRefreshesOpensNothing() {
		final Map<String, Object> trade = pay("31.10");
		final RevokeActivity revoke = openRevoke();
		XListView list = list(revoke);
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 down to y 300 (290 px) pulls the list into a refresh; the tap on the
		// middle of child 1 follows while that refresh runs.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
		View row = list.getChildAt(1);
		int y = row.getTop() + row.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
		// After the refresh ends the trade is listed again, and the title is still the list's, so
		// the tap during the refresh opened no detail.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return RecordsActivityTest.rows(list(revoke)).contains(RecordsActivityTest.row(trade));
			}
		});
		assertEquals("消费撤销", RecordsActivityTest.text(revoke.getWindow().getDecorView(), R.id.tv_action_title));
	}

	@Test
	public void anotherCardIsRefusedWithTheBackendsMessage() {
		Map<String, Object> trade = pay("31.08");
		Intent read = revoke(openRevoke(), trade);
		// A different card and PIN: the backend refuses, its message is toasted, the NFC screen
		// stays open and the trade still reads 消费.
		NFCPayActivity pay = MainReceiptFragmentTest.payByCard(read, "6217000010000000022", "654321");
		assertEquals("卡号与原交易不符", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertEquals("消费", trade.get("tradeStatus"));
	}

	@Test
	public void failedCardStepOpensNoSignature() {
		Map<String, Object> trade = pay("31.09");
		RevokeActivity revoke = openRevoke();
		Intent read = revoke(revoke, trade);
		// The NFC screen is built without reading a card; handing it a 1112 message sets a result,
		// which is passed back unchanged. The revoke screen then starts nothing and stays open.
		NFCPayActivity pay = Robolectric.buildActivity(NFCPayActivity.class, read).setup().get();
		Message failed = new Message();
		failed.what = 1112;
		pay.onChange(failed);
		shadowOf(revoke).receiveResult(read, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertNull(shadowOf(revoke).getNextStartedActivity());
		assertFalse(revoke.isFinishing());
	}
}
