/*
 * Opens the wallet history screen from the account tab after a real login, and checks that each of
 * its five tabs lists its own kind of record. openFromAccountTab is shared with other test
 * classes. rows taps a tab, then reads the list inside the matching ViewPager page and collects
 * one text per row.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.fragment.UserAccountFragment;
import com.jaldavan.ybboem55.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Wallet history from the account tab: each tab lists its own kind of record. */
@RunWith(RobolectricTestRunner.class)
public class WalletTradeRecordsActivityTest {

	/** Logs in, waits for the promotion flag, taps the account tab's row and returns the screen it opens. */
	public static Intent openFromAccountTab(int row) throws Exception {
		// Starts the backend and clears the user here because other classes call this without any
		// setup of their own.
		backend.Backend.start();
		UserInfo.ClearInfo();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, StartPathTest.loginAsMerchant(false)).setup().get();
		// The account tab is opened only after flag_sanji_sell has been filled in on UserInfo.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return UserInfo.getInfo().getFlag_sanji_sell() != null;
			}
		});
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("2");
		// Runs the tab switch's fragment transaction now, so findFragmentByTag finds the fragment.
		main.getSupportFragmentManager().executePendingTransactions();
		UserAccountFragment tab = (UserAccountFragment) main.getSupportFragmentManager().findFragmentByTag("2");
		tab.getView().findViewById(row).performClick();
		// Returns the intent the row's tap started, leaving the caller to build the screen.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Taps a tab and returns the texts of the rows its page lists (one view id per row). */
	public static List<String> rows(final WalletTradeRecordsActivity screen, int tab, final int page, int rowText) {
		screen.findViewById(tab).performClick();
		final ListView[] list = new ListView[1];
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The page fragment's view is null until that page is created, so polling
				// continues until the list and its adapter exist.
				View view = ((FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.vp_traderecords)).getAdapter())
						.getItem(page).getView();
				list[0] = view == null ? null : (ListView) view.findViewById(R.id.xlistview_wallet_records);
				return list[0] != null && list[0].getAdapter() != null;
			}
		});
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list[0].getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list[0]);
			// Rows without that text view, such as headers or footers, are skipped.
			if (row.findViewById(rowText) != null) {
				texts.add(((TextView) row.findViewById(rowText)).getText().toString());
			}
		}
		return texts;
	}

	@Test
	public void historyFromAccountTabListsEachKindInItsOwnTab() throws Exception {
		Intent open = openFromAccountTab(R.id.tv_trade_records);
		assertEquals(WalletTradeRecordsActivity.class.getName(), open.getComponent().getClassName());
		WalletTradeRecordsActivity screen = Robolectric.buildActivity(WalletTradeRecordsActivity.class, open).setup().get();
		int type = R.id.tv_item_wallet_records_type;
		// The all tab only has to include these kinds; other kinds may appear too.
		assertTrue(rows(screen, R.id.tv_traderecords_all, 0, type).containsAll(java.util.Arrays.asList("微信充值", "钱包提现", "用户散标投资", "活期利息")));
		// The trailing space in 支付宝充值 is part of the expected text.
		assertTrue(only(rows(screen, R.id.tv_traderecords_inputmoney, 1, type), "微信充值", "支付宝充值 "));
		assertEquals(java.util.Arrays.asList("钱包提现"), rows(screen, R.id.tv_traderecords_carrymoney, 2, type));
		assertEquals(java.util.Arrays.asList("用户散标投资"), rows(screen, R.id.tv_traderecords_invest, 3, type));
		// 分润：团队交易按日合计乘分润比例（0.0005）
		assertEquals(java.util.Arrays.asList("2.50", "1.90", "0.60"),
				rows(screen, R.id.tv_traderecords_fenrun, 4, R.id.tv_item_wallet_interest_amount));
	}

	/** True when there are rows and each is one of the given kinds. */
	static boolean only(List<String> texts, String... kinds) {
		// An empty list counts as false, so a tab that never loaded rows can't pass.
		return !texts.isEmpty() && java.util.Arrays.asList(kinds).containsAll(texts);
	}
}
