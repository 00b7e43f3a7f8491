/*
 * Drives the settlement-details screen and the T+0 screen against the in-process backend. Each
 * test seeds trades into backend.Backend.trades and reads status text back out of the rendered
 * list rows. The helpers poll with Waits.until because replies arrive asynchronously: trade seeds
 * a record, settlementStatus and t0Row scan rows, openT0 gets past the opening page, and type
 * fills and submits the identity form. Several tests flip properties on backend.Backend.data
 * (t0Checked, authSettlement, isRealtimeSettlement, t0CheckName) and restore them in finally
 * blocks. The backend is shared by every test, so a leftover value would send the next test down a
 * different path.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.fenrarix.newybb.db.ZeroInfo;
import com.fenrarix.newybb.db.ZeroListInfo;
import com.fenrarix.newybb.fragment.MainPointsFragmentTest;
import com.fenrarix.newybb.fragment.RepaymentTest;
import com.fenrarix.newybb.fragment.TimelyCheckFragment;
import com.fenrarix.newybb.fragment.TimelyListFragment;
import com.fenrarix.newybb.fragment.TzeroThreeFragment;
import com.fenrarix.utils.HttpUtil;
import com.jaldavan.ybboem55.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Settlement details, and T+0: the identity check, a withdrawal and the mode switch. */
@RunWith(RobolectricTestRunner.class)
public class SettlementActivityTest {

	/**
	 * Runs once before any test in the class; every helper below talks to this backend.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	/** A trade the backend recorded for the merchant, daysAgo days ago. */
	static String trade(String amount, int daysAgo) {
		// The backend reads these keys from the map, and trade lookups elsewhere in the class go
		// by the id key.
		Map<String, Object> trade = new HashMap<String, Object>();
		// The nanoTime suffix makes ids differ between calls, so a lookup by id finds only this
		// trade.
		String id = "S" + System.nanoTime();
		trade.put("id", id);
		trade.put("amount", amount);
		trade.put("asn", "6222020200117788990");
		// recordTime is now minus daysAgo times 86,400,000 ms, formatted to the second. For
		// example, daysAgo 1 puts the trade 24 hours back, on yesterday's date, and 0 keeps it
		// today; the L suffix keeps the product in long arithmetic.
		trade.put("recordTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
		trade.put("tradeStatus", "0");
		// The settlement and T+0 screens see this trade only through the backend's replies built
		// from this list.
		backend.Backend.trades.add(trade);
		return id;
	}

	/** Waits for the settlement list and returns the status shown for the row of that amount. */
	static String settlementStatus(final SettlementActivity settlement, final String amount) {
		// A one-element array lets the anonymous Callable hand its result out, since captured
		// locals must be final.
		final String[] status = new String[1];
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) settlement.findViewById(R.id.list_settlement);
				// Every poll rescans all rows. Calling getView with no recycled view builds a
				// fresh row from the adapter's data, and if two rows share the amount, the last
				// one wins.
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					TextView money = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_settlement_item_money);
					if (money.getText().toString().equals(amount)) {
						status[0] = ((TextView) list.getAdapter().getView(i, null, list)
								.findViewById(R.id.tv_settlement_item_status)).getText().toString();
					}
				}
				// The wait ends as soon as any adapter is set, even when no row matched, so a
				// missing amount returns null instead of waiting forever; the assertNull checks
				// rely on this.
				return list.getAdapter() != null;
			}
		});
		return status[0];
	}

	/** Waits for the T+0 list on the screen and returns the row of that trade, or -1. */
	static int t0Row(final TzeroActivity t0, final String tradeId) {
		// Stays -1 when the list loads without that trade.
		final int[] row = { -1 };
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Fragment page = t0.getSupportFragmentManager().findFragmentById(R.id.layout_parent_fragmenthost);
				// Waits until the fragment host shows either list page and its count text is
				// filled. An empty count means the reply has not been applied yet, and scanning
				// then would wrongly give -1.
				if (!(page instanceof TimelyListFragment || page instanceof TzeroThreeFragment) || page.getView() == null
						|| page.getView().findViewById(R.id.tv_t0_three_num) == null
						|| ((TextView) page.getView().findViewById(R.id.tv_t0_three_num)).length() == 0) {
					return false;
				}
				ListView list = (ListView) page.getView().findViewById(R.id.list_t0_three_hositry);
				// The list has header views, so its adapter is a HeaderViewListAdapter. Unwrapping
				// it makes indexes count trade rows only, which is the index callers pass back to
				// the wrapped adapter's getView.
				ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
				for (int i = 0; i < rows.getCount(); i++) {
					// Matches on trade id rather than amount, because repayments, top-ups and
					// receipts can be told apart only that way.
					if (((ZeroInfo) rows.getItem(i)).getTradeId().equals(tradeId)) {
						row[0] = i;
					}
				}
				// One full scan is enough; the answer is final whether or not a row matched.
				return true;
			}
		});
		return row[0];
	}

	/**
	 * Opens T+0 through the home grid's offered 认证秒到 entry, checks the opening page, and taps its
	 * confirm button to move on. Callers then wait for the list with t0Row.
	 */
	static TzeroActivity openT0() {
		TzeroActivity t0 = Robolectric.buildActivity(TzeroActivity.class,
				MainPointsFragmentTest.tapOffered("认证秒到")).setup().get();
		// The 恭喜您 heading shows that the opening page, not the check-amount path, came up.
		assertEquals("恭喜您", ((TextView) t0.findViewById(R.id.tv_t0_one_open)).getText().toString());
		t0.findViewById(R.id.btn_t0_one_sure).performClick();
		return t0;
	}

	/**
	 * Fills name, ID number and a fixed phone, then submits; callers wait for the reply with
	 * waitToast.
	 */
	static void type(TzeroActivity t0, String name, String idcard) {
		((EditText) t0.findViewById(R.id.et_fragment_timely_name)).setText(name);
		((EditText) t0.findViewById(R.id.et_fragment_timely_idcard)).setText(idcard);
		((EditText) t0.findViewById(R.id.et_fragment_timely_phone)).setText("13800000000");
		// The identity is submitted on this tap.
		t0.findViewById(R.id.btn_fragment_timely_sure).performClick();
	}

	/**
	 * Matches exact text; an older toast with the same text would satisfy it at once.
	 */
	static void waitToast(final String text) {
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void settlementDetailsShowEarlierTradesSettledAndTodaysPending() {
		// The earlier trade should read 已结算 and today's 待结算.
		trade("31.50", 1);
		trade("32.50", 0);
		// Reaches the screen through the home grid's 结算明细 entry, so the intent carries whatever
		// that entry sets.
		Intent intent = MainPointsFragmentTest.tap(MainPointsFragmentTest.openGridTab().get(), "结算明细");
		SettlementActivity settlement = Robolectric.buildActivity(SettlementActivity.class, intent).setup().get();
		assertEquals("已结算", settlementStatus(settlement, "31.50"));
		assertEquals("待结算", settlementStatus(settlement, "32.50"));
	}

	@Test
	public void repaymentsTopUpsAndRevokedTradesAreNotSettled() {
		// Enables both the card reader and the NFC adapter so the repayment flow can read the
		// card.
		card.Card.enableNfc();
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		RepaymentTest.repay("6225880000006006", "37.5").finish();
		// The repayment's id is taken as the backend's last appended trade, so nothing may record
		// a trade between these two lines.
		String repayment = (String) backend.Backend.trades.get(backend.Backend.trades.size() - 1).get("id");
		RechargeActivityTest.payByCard(shadowOf(RechargeActivityTest.openForm("13912340006", "13912340006"))
				.getNextStartedActivityForResult());
		String topUp = (String) RechargeActivityTest.held("13912340006").get("id");
		// Records a trade marked 撤销 and keeps its id.
		String revoked = (String) backend.TestTrades.record("36.50", "6222020200117788990", "撤销").get("id");
		String receipt = trade("34.50", 0);

		Intent intent = MainPointsFragmentTest.tap(MainPointsFragmentTest.openGridTab().get(), "结算明细");
		SettlementActivity settlement = Robolectric.buildActivity(SettlementActivity.class, intent).setup().get();
		assertEquals("待结算", settlementStatus(settlement, "34.50"));
		// 37.50 is the repayment's 37.5 formatted to two decimals. A null status means the list
		// loaded without such a row.
		assertNull(settlementStatus(settlement, "37.50"));
		assertNull(settlementStatus(settlement, "49.80"));
		assertNull(settlementStatus(settlement, "36.50"));
		TzeroActivity t0 = openT0();
		// Only today's ordinary receipt may appear in T+0; the repayment, top-up and revoked trade
		// must not.
		assertFalse(t0Row(t0, receipt) < 0);
		assertEquals(-1, t0Row(t0, repayment));
		assertEquals(-1, t0Row(t0, topUp));
		assertEquals(-1, t0Row(t0, revoked));
	}

	@Test
	public void firstT0WithdrawalAsksForTheHoldersIdentity() {
		String tradeId = trade("33.50", 0);
		try {
			final TzeroActivity t0 = openT0();
			final int row = t0Row(t0, tradeId);
			ListView list = (ListView) t0.findViewById(R.id.list_t0_three_hositry);
			ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			// Tapping the row's btn_delete starts the withdrawal. With t0Checked false, it swaps
			// in TimelyCheckFragment.
			rows.getView(row, null, list).findViewById(R.id.btn_delete).performClick();
			Waits.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return t0.getSupportFragmentManager()
							.findFragmentById(R.id.layout_parent_fragmenthost) instanceof TimelyCheckFragment;
				}
			});
			// The form shows the same card number the seeded trade carries in asn.
			assertEquals("6222020200117788990", ((TextView) t0.findViewById(R.id.tv_fragment_timely_card)).getText().toString());

			// A non-matching holder is refused with a toast and the form stays; the matching
			// holder then withdraws, and the trade leaves the T+0 list.
			type(t0, "李四", "110101198001011234");
			waitToast("持卡人信息与结算账户不符");
			type(t0, "张伟", "110101198001011234");
			waitToast("提现成功");
			assertEquals(-1, t0Row(t0, tradeId));

			Intent intent = MainPointsFragmentTest.tap(MainPointsFragmentTest.openGridTab().get(), "结算明细");
			// After the withdrawal, the details screen reports this trade as T+0已结算.
			assertEquals("T+0已结算", settlementStatus(Robolectric.buildActivity(SettlementActivity.class, intent)
					.setup().get(), "33.50"));
		} finally {
			// A successful check leaves t0Checked set on the backend. Resetting it keeps later
			// tests on the first-withdrawal path.
			backend.Backend.data.setProperty("t0Checked", "false");
		}
	}

	@Test
	public void pullingTheT0ListDownReloadsIt() {
		String tradeId = trade("38.50", 0);
		try {
			// authSettlement picks which list the page shows, so the pull-down is tried on both.
			for (String auth : new String[] { "true", "false" }) {// the withdrawal list, then the T+0 list
				backend.Backend.data.setProperty("authSettlement", auth);
				TzeroActivity t0 = openT0();
				// Called only to wait for the list to load before pulling.
				t0Row(t0, tradeId);
				final ListView list = (ListView) t0.findViewById(R.id.list_t0_three_hositry);
				// The pull-down gesture makes the page request the list again.
				InvokeActivityTest.pullToRefresh(list);
				Waits.until(new Callable<Boolean>() {
					@Override
					public Boolean call() {
						// getCount on this list includes any header and footer views, so the wait
						// continues until the reloaded list holds more entries than those.
						return list.getAdapter().getCount() > 2;
					}
				});
				assertFalse(t0Row(t0, tradeId) < 0);
			}
		} finally {
			// authSettlement is restored to true, which the other tests start from.
			backend.Backend.data.setProperty("authSettlement", "true");
		}
	}

	@Test
	public void aT0ListReplyWithoutTradesReadsAsEmpty() {
		// Parses a success reply that carries no trade array at all. The parser must still set the
		// flag and keep the total rather than treat the missing array as a failure.
		ZeroListInfo list = HttpUtil.getTradeListInfo("{\"respCode\":\"00\",\"total\":\"0\",\"totalAmount\":\"0.00\"}",
				new ArrayList<ZeroInfo>());
		assertTrue(list.isFlag());
		assertEquals("0", list.getTotal());
	}

	@Test
	public void t0ModeSwitchHoldsAfterReopening() {
		// With authSettlement false, the list page shows the settlement-mode label.
		backend.Backend.data.setProperty("authSettlement", "false");
		try {
			TzeroActivity t0 = openT0();
			// An empty trade id never matches; the call only waits for the list page to load.
			t0Row(t0, "");
			TextView mode = (TextView) t0.findViewById(R.id.tv_t0_three_model);
			assertEquals("自动结算", mode.getText().toString());
			// The right action on the page's own view toggles the mode.
			t0.getSupportFragmentManager().findFragmentById(R.id.layout_parent_fragmenthost).getView()
					.findViewById(R.id.tv_action_right).performClick();
			// A final copy lets the Callable read the first activity while t0 is reassigned below.
			final TzeroActivity first = t0;
			Waits.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "手工结算".equals(((TextView) first.findViewById(R.id.tv_t0_three_model)).getText().toString());
				}
			});
			// A fresh activity must read the mode back from the backend, which is what proves it
			// persisted.
			t0 = openT0();
			t0Row(t0, "");
			assertEquals("手工结算", ((TextView) t0.findViewById(R.id.tv_t0_three_model)).getText().toString());
		} finally {
			backend.Backend.data.setProperty("authSettlement", "true");
			// Toggling changes isRealtimeSettlement on the backend, so it is reset along with
			// authSettlement.
			backend.Backend.data.setProperty("isRealtimeSettlement", "1");
		}
	}

	@Test
	public void merchantWithNoHolderPaysTheCheckAmountByQuickPayThenWithdraws() throws Exception {
		// An empty t0CheckName leaves the merchant with no holder on file. The opening page then
		// has to fetch a check amount before its confirm button shows.
		backend.Backend.data.setProperty("t0CheckName", "");
		String tradeId = trade("35.50", 0);
		try {
			final TzeroActivity t0 = Robolectric.buildActivity(TzeroActivity.class,
					MainPointsFragmentTest.tapOffered("认证秒到")).setup().get();
			Waits.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return t0.findViewById(R.id.btn_t0_one_sure).isShown(); // shown once the check amount has come
				}
			});
			t0.findViewById(R.id.btn_t0_one_sure).performClick();
			// With no holder on file, confirming starts MyQuickPayActivity for a result instead of
			// going to the list.
			ShadowActivity.IntentForResult pay = shadowOf(t0).getNextStartedActivityForResult();
			assertEquals(MyQuickPayActivity.class.getName(), pay.intent.getComponent().getClassName());
			// payFor completes the quick payment and hands its result back to t0.
			MyQuickPayActivityTest.payFor(t0, pay, "6222021414000423410", "13911114040");
			// The paid quick payment stores the holder's name and ID number, comma-joined, on the
			// backend.
			assertEquals("张伟,110101198001011234", backend.Backend.data.getProperty("t0CheckName"));

			int row = t0Row(t0, tradeId);
			ListView list = (ListView) t0.findViewById(R.id.list_t0_three_hositry);
			((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list)
					.findViewById(R.id.btn_delete).performClick();
			// The identity form appears on the withdrawal tap because t0Checked is still false.
			Waits.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return t0.findViewById(R.id.et_fragment_timely_name) != null;
				}
			});
			type(t0, "张伟", "110101198001011234");
			waitToast("提现成功");
			assertEquals(-1, t0Row(t0, tradeId));
		} finally {
			// Puts back the data file's holder and clears t0Checked, so later tests start from the
			// usual merchant.
			backend.Backend.data.setProperty("t0CheckName", "张伟,110101198001011234");
			backend.Backend.data.setProperty("t0Checked", "false");
		}
	}
}
