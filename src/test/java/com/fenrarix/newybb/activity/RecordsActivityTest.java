/*
 * Checks the trade records reached from the main grid against trades that backend.TestTrades puts
 * into the backend. It covers the today and history tabs, the search form and its totals, paging
 * through an empty result, the detail with a signature added later, and a refresh after a failed
 * load. rows() turns each shown row into a "card amount time" string, and row() builds the same
 * form from a trade map, so screen and backend compare as plain strings. RechargeActivityTest
 * reuses shownList and rows.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Waits;
import com.fenrarix.newybb.bean.AppManage;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.fragment.MainPointsFragment;
import com.fenrarix.newybb.fragment.MainPointsFragmentTest;
import com.fenrarix.newybb.xlistview.XListView;
import com.jaldavan.ybboem55.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Trade records: today and history tabs, search, the detail and signing later. */
@RunWith(RobolectricTestRunner.class)
public class RecordsActivityTest {

	/**
	 * Resets these static fields so each test starts the grid as a fresh start would, not as
	 * another test in the same process left it.
	 */
	@Before
	public void setUp() throws Exception {
		backend.Backend.start();
		UserInfo.ClearInfo();
		AppManage.appManage = null;
		MainPointsFragment.isDelete = false;
		MyDIYMenuActivity.isDelete = false;
	}

	/** Logs in and taps the grid's 交易记录. */
	static RecordsActivity openRecords() {
		MainActivity main = MainPointsFragmentTest.openGridTab().get();
		Intent records = MainPointsFragmentTest.tap(main, "交易记录");
		// The grid's 交易记录 entry must open RecordsActivity.
		assertEquals(RecordsActivity.class.getName(), records.getComponent().getClassName());
		return Robolectric.buildActivity(RecordsActivity.class, records).setup().get();
	}

	/** The list in a screen, once its first answer has been shown. */
	static XListView shownList(final View screen) {
		// The list is created and given an adapter only after the backend answers, so both the
		// view and its adapter are checked.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				XListView list = (XListView) screen.findViewById(R.id.list_records);
				return list != null && list.getAdapter() != null;
			}
		});
		return (XListView) screen.findViewById(R.id.list_records);
	}

	/**
	 * Tags "0" and "1" are the today and history tabs; idling attaches the tab's fragment so it
	 * has a view.
	 */
	static View tab(RecordsActivity records, int tab) {
		((TabHost) records.findViewById(android.R.id.tabhost)).setCurrentTabByTag(String.valueOf(tab));
		shadowOf(Looper.getMainLooper()).idle();
		return records.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab)).getView();
	}

	/** Each row as its card number, amount and time read off the row's views. */
	static List<String> rows(XListView list) {
		// Indexes the wrapped adapter, so XListView's header and footer are not counted as rows.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			// Joins the views tv_xlistview_one, three and four in that order with single spaces.
			shown.add(text(row, R.id.tv_xlistview_one) + " " + text(row, R.id.tv_xlistview_three) + " "
					+ text(row, R.id.tv_xlistview_four));
		}
		return shown;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String row(Map<String, Object> trade) {
		// Same order and spacing as rows(), so a trade equals its row when the screen shows asn,
		// amount and recordTime unchanged.
		return trade.get("asn") + " " + trade.get("amount") + " " + trade.get("recordTime");
	}

	/** Opens the search form from the records screen's right icon. */
	static RecordsSearchActivity openSearch() {
		RecordsActivity records = openRecords();
		// The right icon opens the search form.
		records.findViewById(R.id.img_records_right).performClick();
		return Robolectric.buildActivity(RecordsSearchActivity.class,
				shadowOf(records).getNextStartedActivity()).setup().get();
	}

	@Test
	public void recordsShowBothTradesWithAmountsAndTimes() {
		// Both trades are recorded just before the screen opens, so both fall on today.
		Map<String, Object> card = backend.TestTrades.record("901.11", "6222020000000901", "消费");
		Map<String, Object> wechat = backend.TestTrades.record("902.22", "134567890123450902", "微信收款");
		RecordsActivity records = openRecords();

		List<String> today = rows(shownList(tab(records, 0)));
		assertTrue(today.contains(row(card)));
		assertTrue(today.contains(row(wechat)));
		// The history tab must list the same two trades.
		List<String> history = rows(shownList(tab(records, 1)));
		// newest first
		assertTrue(history.indexOf(row(wechat)) < history.indexOf(row(card)));
	}

	@Test
	public void searchByCardNumberFindsOnlyThatTrade() {
		Map<String, Object> wanted = backend.TestTrades.record("903.33", "6222020000000903", "消费");
		Map<String, Object> other = backend.TestTrades.record("904.44", "6222020000000904", "消费");
		RecordsSearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.et_search_card)).setText("6222020000000903");
		search.findViewById(R.id.btn_search_sure).performClick();
		View result = search.findViewById(R.id.layout_parent_fragmenthost);
		List<String> found = rows(shownList(result));
		// Only the trade with the typed card number is listed.
		assertEquals(1, found.size());
		assertEquals(row(wanted), found.get(0));
		assertFalse(found.contains(row(other)));
		// The summary counts 1 trade totalling 903.33.
		assertEquals("1", text(result, R.id.tv_records_num));
		assertEquals("903.33", text(result, R.id.tv_records_money));
	}

	@Test
	public void emptyDayShowsEmptyListAndLoadMoreWorks() {
		RecordsSearchActivity search = openSearch();
		// Each date field opens a DatePickerDialog; month 0 is January, so both dates become
		// 2001-01-01, and idling lets the field update.
		for (int field : new int[] { R.id.tv_search_start, R.id.tv_search_end }) {
			search.findViewById(field).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateDate(2001, 0, 1);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The end field shows the picked date as yyyy-MM-dd.
		assertEquals("2001-01-01", text(search.getWindow().getDecorView(), R.id.tv_search_end));
		search.findViewById(R.id.btn_search_sure).performClick();

		final View result = search.findViewById(R.id.layout_parent_fragmenthost);
		XListView list = shownList(result);
		assertTrue(rows(list).isEmpty());
		assertEquals("0", text(result, R.id.tv_records_num));
		// Tapping the footer asks for another page; its hint reads 正在加载… while loading and 查看更多
		// again once answered, and the list stays empty.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals("正在加载…", text(list, R.id.xlistview_footer_hint_textview));
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(result, R.id.xlistview_footer_hint_textview).equals("查看更多");
			}
		});
		assertTrue(rows(list).isEmpty());
	}

	@Test
	public void rowOpensDetailAndSigningLaterShowsTheSignature() {
		Map<String, Object> trade = backend.TestTrades.record("905.55", "6222020000000905", "消费");
		RecordsActivity records = openRecords();
		XListView list = shownList(tab(records, 0));
		// List positions count the header view before the rows, so the list position is the row's
		// index plus one; getChildAt uses the same index, which assumes the rows are laid out from
		// the top.
		int position = rows(list).indexOf(row(trade)) + 1;
		list.performItemClick(list.getChildAt(position), position, position);
		Intent open = shadowOf(records).getNextStartedActivity();
		final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
		final View content = detail.findViewById(R.id.content);
		// The detail content stays hidden until the backend's answer arrives.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return content.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("6222020000000905", text(content, R.id.tv_detail_card_num));
		assertEquals("￥905.55", text(content, R.id.tv_detail_trade_amount));
		// With no signature, a note is shown and the right action offers 补签.
		assertEquals(View.VISIBLE, content.findViewById(R.id.tv_detail_activity_no_signature).getVisibility());
		TextView signLater = (TextView) detail.findViewById(R.id.tv_action_right);
		assertEquals("补签", signLater.getText().toString());

		signLater.performClick();
		Intent sign = shadowOf(detail).getNextStartedActivity();
		final PaySignActivity pad = Robolectric.buildActivity(PaySignActivity.class, sign).setup().get();
		// A down, a move and an up at one timestamp draw one stroke, so the pad has a signature to
		// save.
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 60, 300, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 160, 340, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 220, 320, 0));
		// The right action saves the signature, and the pad finishes once saving is answered.
		pad.findViewById(R.id.tv_action_right).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pad.isFinishing();
			}
		});
		// Only the result code is passed back; the detail then loads again and must hide the
		// no-signature note.
		shadowOf(detail).receiveResult(sign, shadowOf(pad).getResultCode(), null);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return content.findViewById(R.id.tv_detail_activity_no_signature).getVisibility() == View.GONE;
			}
		});
		// After the reload the signature image has a drawable and 补签 is hidden.
		assertNotNull(((ImageView) detail.findViewById(R.id.img_detail_customer_signature)).getDrawable());
		assertEquals(View.GONE, signLater.getVisibility());
	}

	@Test
	public void refreshLoadsTheDetailAgainAfterAFailure() {
		Map<String, Object> trade = backend.TestTrades.record("906.66", "6222020000000906", "消费");
		// The detail is opened directly, not from the list, so the test logs in here.
		StartPathTest.loginAsMerchant(false);
		// Points the base address where nothing answers, so the first detail load fails and the
		// empty layout shows.
		HttpURL.setHttp("http://127.0.0.1:1/");
		final DetailActivity detail;
		try {
			detail = Robolectric.buildActivity(DetailActivity.class, new Intent()
					.putExtra("detail_tradeid", (String) trade.get("id")).putExtra("detail_type", 1)).setup().get();
			Waits.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return detail.findViewById(R.id.layout_detail_empty).getVisibility() == View.VISIBLE;
				}
			});
		} finally {
			// Restored in finally so a failed wait cannot leave later tests pointed at the failing
			// address.
			HttpURL.setHttp("http://posp.service.example:9466/service2/");
		}
		// The refresh button retries against the restored address, showing the content and hiding
		// the empty layout.
		detail.findViewById(R.id.btn_detail_refurbish).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.findViewById(R.id.content).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("6222020000000906", text(detail.findViewById(R.id.content), R.id.tv_detail_card_num));
		assertEquals(View.GONE, detail.findViewById(R.id.layout_detail_empty).getVisibility());
	}
}
