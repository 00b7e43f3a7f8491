/*
 * Runs wallet top-ups through AccountPutinmoneyActivity opened from the account tab, with askFee
 * filling in the amount and waiting for the fee dialog. For WeChat, the app's intent is answered
 * with WeChatApp.answer and the reply passes through WXPayEntryActivity into P2PPayResultActivity.
 * For Alipay, openAlipay fetches the cashier page and follows its alipays link, and
 * AlipayApp.answer reports the outcome. Both tests answer one order twice to check that the second
 * answer is refused, then read the wallet history for the credit.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.eg.android.AlipayGphone.AlipayApp;
import com.fenrarix.Waits;
import com.jaldavan.ybboem55.R;
import com.jaldavan.ybboem55.wxapi.WXPayEntryActivity;
import com.tencent.mm.WeChatApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Top-up from the account tab: the fee shows before paying, and a payment in WeChat or Alipay credits the wallet. */
@RunWith(RobolectricTestRunner.class)
public class AccountPutinmoneyActivityTest {

	/** Types the amount, taps 充值 and returns the fee dialog once the reply is shown. */
	static Dialog askFee(AccountPutinmoneyActivity screen, String amount) {
		((EditText) screen.findViewById(R.id.et_putin_moneynumber)).setText(amount);
		screen.findViewById(R.id.tv_btn_putinmoney).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting for btn_dialog_sure picks out the fee dialog, so any other dialog shown
				// first does not end the wait.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_sure) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void weChatTopUpShowsFeeAndCreditsTheWallet() throws Exception {
		Intent open = WalletTradeRecordsActivityTest.openFromAccountTab(R.id.rl_account_putinmoney);
		WeChatApp.install();
		AccountPutinmoneyActivity screen = Robolectric.buildActivity(AccountPutinmoneyActivity.class, open).setup().get();
		Dialog fee = askFee(screen, "1.13");
		// 113分的0.38%，不足一分按一分
		assertEquals("充值手续费为  ¥0.01元", ((TextView) fee.findViewById(R.id.tv_dialog_message)).getText().toString());
		fee.findViewById(R.id.btn_dialog_sure).performClick();

		// Confirming the fee starts the payment, so the next started intent is the one sent to the
		// WeChat package.
		Intent toWeChat = shadowOf(screen).getNextStartedActivity();
		assertEquals(WeChatApp.PACKAGE, toWeChat.getComponent().getPackageName());
		Intent back = WeChatApp.answer(toWeChat, true);
		// The answer intent goes into a real WXPayEntryActivity, and the result screen is built
		// from the intent that activity starts.
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, back).setup().get();
		P2PPayResultActivity result = Robolectric.buildActivity(P2PPayResultActivity.class,
				shadowOf(entry).getNextStartedActivity()).setup().get();
		assertEquals("交易成功", ((TextView) result.findViewById(R.id.tv_p2p_result_notice)).getText().toString());
		result.findViewById(R.id.btn_p2p_result_sure).performClick();
		assertTrue(screen.isFinishing());

		// 同一单不能再付
		Intent again = WeChatApp.answer(toWeChat, true);
		entry = Robolectric.buildActivity(WXPayEntryActivity.class, again).setup().get();
		result = Robolectric.buildActivity(P2PPayResultActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
		assertEquals("该订单已支付", ((TextView) result.findViewById(R.id.tv_p2p_result_notice)).getText().toString());

		WalletTradeRecordsActivity history = Robolectric.buildActivity(WalletTradeRecordsActivity.class).setup().get();
		// rows reads the amount column of the wallet's put-in list, and the paid 1.13 must be
		// among them.
		assertTrue(WalletTradeRecordsActivityTest.rows(history, R.id.tv_traderecords_inputmoney, 1,
				R.id.tv_item_wallet_records_amount).contains("1.13"));
	}

	/** Waits for a new cashier page, taps its link to Alipay as a user would and returns the Intent the app starts. */
	static Intent openAlipay(AccountPutinmoneyActivity screen, final String before) throws Exception {
		final WebView page = (WebView) screen.findViewById(R.id.putinmoney_webview);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A new page is one whose last loaded URL differs from before; with before null,
				// any loaded page counts, as for the first order.
				return shadowOf(page).getLastLoadedUrl() != null && !shadowOf(page).getLastLoadedUrl().equals(before);
			}
		});
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://cashier.example/api/alipay/cashier.htm?order="));
		// The page's HTML is read over a plain URL connection, not through the WebView, and the
		// first alipays link in it is taken.
		InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream();
		Matcher link = Pattern.compile("href=\"(alipays://[^\"]*)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		assertTrue(link.find());
		// In the HTML attribute & is written as &amp;, so that is undone before the link goes to
		// the screen's WebViewClient, as a tap would send it.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1).replace("&amp;", "&"));
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void alipayTopUpPaidInAlipayCreditsTheWalletOnceAndACancelledOneNothing() throws Exception {
		AccountPutinmoneyActivity screen = Robolectric.buildActivity(AccountPutinmoneyActivity.class,
				WalletTradeRecordsActivityTest.openFromAccountTab(R.id.rl_account_putinmoney)).setup().get();
		AlipayApp.install();
		screen.findViewById(R.id.rl_alipay).performClick();
		Dialog fee = askFee(screen, "2.5");
		// 2.5 yuan is 250 cents, and 0.38% of that is 0.95 cents, which also rounds up to 0.01.
		assertEquals("充值手续费为  ¥0.01元", ((TextView) fee.findViewById(R.id.tv_dialog_message)).getText().toString());
		fee.findViewById(R.id.btn_dialog_sure).performClick();
		Intent toAlipay = openAlipay(screen, null);
		assertEquals(AlipayApp.PACKAGE, screen.getPackageManager().resolveActivity(toAlipay, 0).activityInfo.packageName);
		assertEquals("支付成功", AlipayApp.answer(toAlipay, true));
		// 同一单不能再付
		assertEquals("订单不存在或已支付", AlipayApp.answer(toAlipay, true));

		// The paid page's URL is kept so that openAlipay waits for the second order's new page and
		// not the old one.
		String paidPage = shadowOf((WebView) screen.findViewById(R.id.putinmoney_webview)).getLastLoadedUrl();
		askFee(screen, "3.7").findViewById(R.id.btn_dialog_sure).performClick();
		// Answering false leaves the second order cancelled.
		AlipayApp.answer(openAlipay(screen, paidPage), false);

		WalletTradeRecordsActivity history = Robolectric.buildActivity(WalletTradeRecordsActivity.class).setup().get();
		List<String> putIn = WalletTradeRecordsActivityTest.rows(history, R.id.tv_traderecords_inputmoney, 1,
				R.id.tv_item_wallet_records_amount);
		// Exactly one 2.50 row shows that the repeated answer did not credit twice, and no 3.70
		// row shows that the cancelled order credited nothing.
		assertEquals(1, Collections.frequency(putIn, "2.50"));
		assertFalse(putIn.contains("3.70"));
	}
}
