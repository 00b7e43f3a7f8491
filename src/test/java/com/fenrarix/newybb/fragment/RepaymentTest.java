/*
 * Drives credit-card repayment in RepaymentActivity, which is reached by adding and tapping 还信用卡
 * on the home grid. The form page (RepaymentOneFragment) runs a limit check on confirm and is
 * replaced by the confirm page (RepaymentTwoFragment). That page starts the card screen, which is
 * paid through MainReceiptFragmentTest.payByCard, and the card screen's result is handed back to
 * show the success page. page() always returns whatever fragment currently fills the host, so its
 * value changes as the steps advance. The tests also cover refusals, the step kept across
 * recreation, saved cards in CardHistoryActivity, and the records tabs backed by
 * backend.Backend.trades.
 */
package com.fenrarix.newybb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.fenrarix.newybb.activity.CardHistoryActivity;
import com.fenrarix.newybb.activity.NFCPayActivity;
import com.fenrarix.newybb.activity.RepaymentActivity;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.xlistview.XListView;
import com.jaldavan.ybboem55.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

/** Credit-card repayment: the form, the limit check, the NFC card payment, saved cards and records. */
@RunWith(RobolectricTestRunner.class)
public class RepaymentTest {

	/**
	 * MainPointsFragmentTest's own setUp does not run here; openGridTab, called through
	 * tapOffered, clears those statics itself. NFC is enabled so the card screen can read the test
	 * card.
	 */
	@Before
	public void setUp() throws Exception {
		backend.Backend.start();
		UserInfo.ClearInfo();
		ShadowToast.reset();
		card.Card.enableNfc();
	}

	/** Logs in and opens 还信用卡 from the grid. */
	static RepaymentActivity open() {
		// If the grid lacks 还信用卡, the tile is added through the menu customisation before it is
		// tapped.
		Intent intent = MainPointsFragmentTest.tapOffered("还信用卡");
		assertEquals(RepaymentActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(RepaymentActivity.class, intent).setup().get();
	}

	/**
	 * The current step's fragment in the activity's fragment host.
	 */
	static Fragment page(RepaymentActivity repay) {
		return repay.getSupportFragmentManager().findFragmentById(R.id.layout_parent_fragmenthost);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Fills the form and confirms; waits for the limit check's answer. */
	static void fill(final RepaymentActivity repay, String card, String name, String money) {
		View form = page(repay).getView();
		((EditText) form.findViewById(R.id.et_huan_card)).setText(card);
		((EditText) form.findViewById(R.id.et_huan_name)).setText(name);
		((EditText) form.findViewById(R.id.et_huan_money)).setText(money);
		form.findViewById(R.id.btn_huan_sure).performClick();
		// Ends on either the confirm page or any toast, so a caller filling the form twice must
		// reset toasts in between, or the second wait ends at once.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page(repay) instanceof RepaymentTwoFragment || ShadowToast.getLatestToast() != null;
			}
		});
	}

	/** Repays the card with the test NFC card and hands the card screen's result back. */
	public static RepaymentActivity repay(String card, String money) {
		RepaymentActivity repay = open();
		fill(repay, card, "张三", money);
		// This button is on the confirm page that fill has just reached, and it starts the card
		// screen for a result.
		page(repay).getView().findViewById(R.id.btn_huan_info_sure).performClick();
		ShadowActivity.IntentForResult started = shadowOf(repay).getNextStartedActivityForResult();
		assertEquals(NFCPayActivity.class.getName(), started.intent.getComponent().getClassName());
		NFCPayActivity pay = MainReceiptFragmentTest.payByCard(started.intent, "6212260200000000011", "123456");
		// The card screen's own result code and intent are passed back unchanged; idling lets the
		// success page replace the confirm page.
		shadowOf(repay).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return repay;
	}

	@Test
	public void repaymentByCardShowsSuccess() {
		RepaymentActivity repay = open();
		fill(repay, "6225880000001001", "张三", "100");
		View confirm = page(repay).getView();
		assertEquals("确认还款信息", text(repay.findViewById(R.id.include_actionbar), R.id.tv_action_title));
		assertEquals("招商银行6225880000001001", text(confirm, R.id.tv_huan_info_card));
		// 100 yuan gives a 2.00 fee, and the total shown is 102.0.
		assertEquals("2.00元", text(confirm, R.id.tv_huan_info_fee));
		assertEquals("102.0元", text(confirm, R.id.tv_huan_info_combine));
		assertEquals("招商银行还款到账周期为1至2个工作日", text(confirm, R.id.tv_huan_info_notice));
		confirm.findViewById(R.id.btn_huan_info_sure).performClick();
		ShadowActivity.IntentForResult started = shadowOf(repay).getNextStartedActivityForResult();
		// The card screen is started with request code 1113 and charged the total, "102.0", not
		// the repaid amount.
		assertEquals(1113, started.requestCode);
		assertEquals("102.0", started.intent.getStringExtra("pay_sign_amount"));
		NFCPayActivity pay = MainReceiptFragmentTest.payByCard(started.intent, "6212260200000000011", "123456");
		shadowOf(repay).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("还款成功", text(page(repay).getView(), R.id.tv_congratulations));
		// The newest trade is the last one in the list. It records the repaid card as asn and
		// keeps amount and fee apart, as 100.00 and 2.00.
		Map<String, Object> trade = backend.Backend.trades.get(backend.Backend.trades.size() - 1);
		assertEquals("6225880000001001", trade.get("asn"));
		assertEquals("100.00", trade.get("amount"));
		assertEquals("2.00", trade.get("fee"));
		// The success page's button ends the whole activity.
		page(repay).getView().findViewById(R.id.btn_sure).performClick();
		assertTrue(repay.isFinishing());
	}

	@Test
	public void aTurnedConfirmStepStaysAloneAndBackReturnsToTheForm() {
		ActivityController<RepaymentActivity> c = Robolectric.buildActivity(RepaymentActivity.class,
				MainPointsFragmentTest.tapOffered("还信用卡")).setup();
		fill(c.get(), "6225880000001001", "张三", "100");
		// Recreating on the confirm step keeps only that fragment; a back key then returns to the
		// form and its title.
		RepaymentActivity repay = c.recreate().get();
		assertEquals(1, repay.getSupportFragmentManager().getFragments().size());
		assertEquals("确认还款信息", text(repay.findViewById(R.id.include_actionbar), R.id.tv_action_title));
		repay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page(repay) instanceof RepaymentOneFragment);
		assertEquals("填写还款信息", text(repay.findViewById(R.id.include_actionbar), R.id.tv_action_title));
	}

	@Test
	public void amountOverTheLimitAndUnknownBankAreRefused() {
		RepaymentActivity repay = open();
		// 20001 is above the upper bound named in the refusal, so the form stays.
		fill(repay, "6225880000002002", "张三", "20001");
		assertEquals("还款金额必须大于10.0元小于20000.0元", ShadowToast.getTextOfLatestToast());
		assertTrue(page(repay) instanceof RepaymentOneFragment);
		// Cleared between fills because fill's wait ends on any toast, including the one before.
		ShadowToast.reset();
		// A card starting with 4000 is refused as an unsupported bank.
		fill(repay, "4000000000000002", "张三", "100");
		assertEquals("暂不支持该银行的信用卡", ShadowToast.getTextOfLatestToast());
		assertTrue(page(repay) instanceof RepaymentOneFragment);
		ShadowToast.reset();
		// An amount of only "." is refused as malformed, before any bank or limit refusal.
		fill(repay, "6225880000002002", "张三", ".");
		assertEquals("请输入正确的还款金额", ShadowToast.getTextOfLatestToast());
		assertTrue(page(repay) instanceof RepaymentOneFragment);
	}

	@Test
	public void repaidCardIsSavedAndPickingItFillsTheForm() {
		// One repayment is made and its activity finished, so the card is saved before a fresh
		// form opens.
		repay("6227000000003003", "50").finish();
		RepaymentActivity repay = open();
		// The bank icon starts CardHistoryActivity for a result.
		page(repay).getView().findViewById(R.id.img_bank).performClick();
		ShadowActivity.IntentForResult started = shadowOf(repay).getNextStartedActivityForResult();
		CardHistoryActivity cards = Robolectric.buildActivity(CardHistoryActivity.class, started.intent).setup().get();
		assertEquals("信用卡信息", text(cards.findViewById(R.id.include_actionbar), R.id.tv_action_title));
		ListView list = (ListView) cards.findViewById(R.id.list_card);
		// Rows are only children of the list once populateItems lays them out.
		shadowOf(list).populateItems();
		assertEquals("中国建设银行", text(list.getChildAt(0), R.id.tv_bank_name));
		assertEquals("6227000000003003", text(list.getChildAt(0), R.id.tv_card));
		shadowOf(list).performItemClick(0);
		// Picking the first row and handing back its result fills both the card number and the
		// name on the form.
		shadowOf(repay).receiveResult(started.intent, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
		View form = page(repay).getView();
		assertEquals("6227000000003003", text(form, R.id.et_huan_card));
		assertEquals("张三", text(form, R.id.et_huan_name));
		// the bank-card list keeps the card repaid as well
		CardHistoryActivity bankCards = Robolectric.buildActivity(CardHistoryActivity.class).setup().get();
		assertEquals(View.VISIBLE, bankCards.findViewById(R.id.list_card).getVisibility());
	}

	/** The first (newest) row of a records tab once its answer is shown: card number and amount. */
	static String firstRow(final View tab) {
		// Waits until the tab's answer has set an adapter on the list.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ListView) tab.findViewById(R.id.list_records)).getAdapter() != null;
			}
		});
		ListView list = (ListView) tab.findViewById(R.id.list_records);
		// The list wraps its adapter in a HeaderViewListAdapter, so row 0 of the wrapped adapter
		// is the first record and not a header; the row is built fresh with no recycled view.
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		// Card number and amount joined by a space, e.g. "6259070000004004 30.00".
		return text(row, R.id.tv_xlistview_one) + " " + text(row, R.id.tv_xlistview_three);
	}

	@Test
	public void pullToRefreshStopsSpinningWhenNoRepaymentIsLeft() {
		repay("6259070000005005", "30").finish();
		RepaymentActivity repay = open();
		// The right action opens the records page; firstRow waits for its first load before the
		// trades are changed.
		repay.findViewById(R.id.tv_action_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View today = page(repay).getView();
		firstRow(today);
		// by the pull the server holds no repayment of today any more
		for (Iterator<Map<String, Object>> i = backend.Backend.trades.iterator(); i.hasNext();) {
			if ("15".equals(i.next().get("type"))) {
				i.remove();
			}
		}
		ShadowToast.reset();
		XListView list = (XListView) today.findViewById(R.id.list_records);
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 to y 300 pulls the list down; right after the release the header's
		// progress bar shows that a refresh started.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_header_progressbar).getVisibility());
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		// The empty answer raises this toast and hides the progress bar again.
		assertEquals("暂无还款记录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_header_progressbar).getVisibility());
	}

	@Test
	public void recordsListTheRepayment() {
		repay("6259070000004004", "30").finish();
		RepaymentActivity repay = open();
		repay.findViewById(R.id.tv_action_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment records = page(repay);
		assertEquals("6259070000004004 30.00", firstRow(records.getView()));
		((TabHost) records.getView().findViewById(android.R.id.tabhost)).setCurrentTabByTag("1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("6259070000004004 30.00",
				firstRow(records.getChildFragmentManager().findFragmentByTag("1").getView()));
	}
}
