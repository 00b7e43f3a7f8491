/*
 * Tests the cashier screen against the local backend: binding a scanned sticker code through the
 * action-bar menu, printing the bound code, and the push path of each collection. A collection
 * becomes notification id 1, spoken text and a row in the records list. The helpers chain: menu
 * opens the popup and taps an item, bind uses it to start the scanner and feeds ScanPayTest.scan a
 * qrpay URL, pay calls the backend over HTTP as a customer would, and notice polls the
 * notification manager. Waits.until polls because answers arrive off the UI thread.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.PreferencesUtils;
import com.jaldavan.ybboem55.R;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.service.XGPushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** The cashier: binding a scanned collection QR code, printing it, and the push notice of each collection. */
@RunWith(RobolectricTestRunner.class)
public class CashierActivityTest {

	@Before
	public void setUp() throws Exception {
		backend.Backend.start();
		UserInfo.ClearInfo();
	}

	/** The action bar's more icon opens the menu; then one of its items is tapped. */
	static void menu(CashierActivity cashier, int item) {
		cashier.findViewById(R.id.img_action_right).performClick();
		// The menu is a popup window, so its item is looked up in the popup's content view, not in
		// the activity.
		cashier.popupWindow.getContentView().findViewById(item).performClick();
	}

	/** Binds the sticker's code by scanning it, and waits for the toast that answers. */
	static void bind(CashierActivity cashier, String code, final String answer) throws Exception {
		// Earlier started activities are dropped, so getNextStartedActivity returns the scanner
		// this bind opens.
		shadowOf(cashier).clearNextStartedActivities();
		menu(cashier, R.id.layout_menu_cashier_bunding);
		// The toast history is reset before scanning, so the wait cannot match the toast of a
		// previous bind that had the same answer.
		ShadowToast.reset();
		// The sticker code goes into the qrpay URL as parameter c. The backend decides which
		// merchant holds it.
		ScanPayTest.scan(cashier, shadowOf(cashier).getNextStartedActivity(), "http://pay.example:26008/d/qrpay?c=" + code);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answer.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void bindsScannedCodeRefusesAnotherMerchantsAndPrintsIt() throws Exception {
		StartPathTest.loginAsMerchant(false);
		final CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class).setup().get();
		// The first code binds to this merchant. The second is answered with the toast saying it
		// is bound to another merchant.
		bind(cashier, "QR2100000001", "绑定成功");
		bind(cashier, "QR0000000002", "该二维码已绑定其他商户");
		menu(cashier, R.id.layout_menu_cashier_print);
		assertEquals("打印二维码", ((TextView) cashier.findViewById(R.id.tv_action_title)).getText().toString());
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ImageView code = (ImageView) cashier.findViewById(R.id.img_cashier_code);
				return code != null && code.getDrawable() instanceof BitmapDrawable;
			}
		});
		// The printed code is drawn as a bitmap 300 pixels wide, and the send button shows once it
		// is ready.
		assertEquals(300, ((BitmapDrawable) ((ImageView) cashier.findViewById(R.id.img_cashier_code)).getDrawable())
				.getBitmap().getWidth());
		assertEquals(View.VISIBLE, cashier.findViewById(R.id.tv_cashier_print_send).getVisibility());
	}

	/** A customer pays the bound code with WeChat, through the backend. */
	static void pay(String code, String amount) throws Exception {
		// The payment way 微信 is URL-encoded as UTF-8. The backend's JSON reply must carry respCode
		// "00" for the payment to count.
		InputStream in = new URL("http://pay.example:26008/d/qrpay?c=" + code + "&amount=" + amount + "&way="
				+ URLEncoder.encode("微信", "UTF-8")).openStream();
		try {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"respCode\":\"00\""));
		} finally {
			in.close();
		}
	}

	/** Waits for the cashier's notice (id 1) of this amount. */
	static Notification notice(final Context context, final String amount) {
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Notification n = shadowOf(manager).getNotification(1);
				// Notification id 1 is reused for every collection. Matching the exact text
				// 您已收款<amount>元 keeps the wait from ending on an earlier notice with another
				// amount.
				return n != null && ("您已收款" + amount + "元").equals(shadowOf(n).getContentText().toString());
			}
		});
		return shadowOf(manager).getNotification(1);
	}

	@Test
	public void noticeWithoutAmountIsSpokenAsItIs() {
		Context app = RuntimeEnvironment.getApplication();
		// A push of pushType qrpay with no amount: both the notice and the speech use the pushed
		// content as it is.
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
				.putExtra("title", "收款通知").putExtra("content", "到账通知").putExtra("custom_content", "{\"pushType\":\"qrpay\"}"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("到账通知", shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow speech engine never initialises by itself, so onInit(SUCCESS) is fired by
		// hand, after which the queued text is spoken.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("到账通知", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void collectionIsPushedSpokenAndListed() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, StartPathTest.loginAsMerchant(false))
				.setup().get();
		// the system starts the push service that the home screen asks for
		ServiceController<XGPushService> push = Robolectric.buildService(XGPushService.class,
				shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		ActivityController<CashierActivity> controller = Robolectric.buildActivity(CashierActivity.class).setup();
		final CashierActivity cashier = controller.get();
		try {
			bind(cashier, "QR2100000002", "绑定成功");
			pay("QR2100000002", "23.45");
			Notification notice = notice(cashier, "23.45");
			// the speech engine comes up and speaks what it was given
			TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			assertEquals("收款23.45元", shadowOf(tts).getLastSpokenText());
			// tapping the notice brings the cashier forward, which reloads its list
			Intent open = shadowOf(notice.contentIntent).getSavedIntent();
			assertEquals(CashierActivity.class.getName(), open.getComponent().getClassName());
			// newIntent delivers the notice's intent to the running cashier, as bringing it
			// forward would.
			controller.newIntent(open);
			Waits.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					ListView list = (ListView) cashier.findViewById(R.id.list_fragment_cashier_records);
					// The adapter stays null until the records first load, so the loop checks for
					// null before counting rows.
					for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
						View row = list.getAdapter().getView(i, null, list);
						if ("23.45".equals(((TextView) row.findViewById(R.id.tv_item_cashier_money)).getText().toString())) {
							return true;
						}
					}
					return false;
				}
			});
			// sound off in the settings: the next collection is shown but not spoken
			menu(cashier, R.id.layout_menu_cashier_setting);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			cashier.findViewById(R.id.img_cashier_setting_noice).performClick();
			pay("QR2100000002", "34.56");
			notice(cashier, "34.56");
			// The spoken list still holds only the first collection, so the second one was shown
			// but not spoken.
			assertEquals(1, shadowOf(tts).getSpokenTextList().size());
		} finally {
			// Restores the sound setting, so the off state does not leak into later tests.
			PreferencesUtils.putBoolean(cashier, "Cahsier_Noice", true);
			push.destroy();
		}
	}
}
