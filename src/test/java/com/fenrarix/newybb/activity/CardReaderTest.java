/*
 * Drives the card screens through Robolectric against a backend restarted for each test. It covers
 * the NFC balance inquiry, the three reader-kind dialogs, turning Bluetooth on before a scan,
 * keeping a reader chosen in the scan, and paying by swipe or chip through a saved reader.
 * Robolectric does not chain activities, so each test builds the next screen from the intent that
 * was started and hands its result back by hand. Card taps, swipes and inserts come from the card
 * and cardreader doubles, and PIN entry goes through MainReceiptFragmentTest. After each test the
 * saved reader address is blanked, so the next test starts without a reader.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.fenrarix.newybb.fragment.MainReceiptFragmentTest;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.fragment.MainPointsFragmentTest;
import com.fenrarix.utils.PreferencesUtils;
import com.jaldavan.ybboem55.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import cardreader.CardReader;

/** The balance inquiry, choosing the Bluetooth card reader, and paying through it. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {
	/**
	 * Card numbers the backend serves. The inquiry checks CARD2's balance against the backend data
	 * under "card.<number>.balance".
	 */
	static final String CARD = "6212260200000000011";
	static final String CARD2 = "6217000010000000022";
	/**
	 * Keypad ids in digit order. PIN_KEYS[c - '0'] maps a character '0'..'9' to its key, and any
	 * other character indexes out of range.
	 */
	static final int[] PIN_KEYS = { R.id.tv_keyboard_0, R.id.tv_keyboard_1, R.id.tv_keyboard_2, R.id.tv_keyboard_3,
			R.id.tv_keyboard_4, R.id.tv_keyboard_5, R.id.tv_keyboard_6, R.id.tv_keyboard_7, R.id.tv_keyboard_8,
			R.id.tv_keyboard_9 };

	@Before
	public void setUp() throws Exception {
		// A fresh backend, no logged-in user and an empty toast history, so getTextOfLatestToast
		// only sees this test's toasts.
		backend.Backend.start();
		UserInfo.ClearInfo();
		ShadowToast.reset();
	}

	@After
	public void forgetReader() {
		// Clearing the address makes the next pay flow find no reader, which
		// readerTappedInTheScanIsKeptAfterRestart relies on at its start.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "BLUE_ADDRESS", "");
	}

	static void typePin(NFCPayActivity pay, String pin) {
		MainReceiptFragmentTest.typePin(pay, pin);
	}

	/** Logs in, types the amount on the home tab and taps its pay way; returns the card screen it opened. */
	static ShadowActivity.IntentForResult payFromHome(String digits) {
		// Cleared here as well, because one test calls this twice and each call must log in anew.
		UserInfo.ClearInfo();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, StartPathTest.loginAsMerchant(false))
				.setup().get();
		// The home tab is the fragment tagged "0". Its keypad and pay-way button are looked up
		// within that tab's view.
		View tab = main.getSupportFragmentManager().findFragmentByTag("0").getView();
		for (char c : digits.toCharArray()) {
			// Each digit presses its key, so "3101" presses 3, 1, 0, 1 and the backend later
			// records the amount "31.01".
			tab.findViewById(PIN_KEYS[c - '0']).performClick();
		}
		tab.findViewById(R.id.tv_receipt_part_middle).performClick();
		// The pay way is started for a result, so this reads the for-result queue rather than
		// plain started activities.
		return shadowOf(main).getNextStartedActivityForResult();
	}

	@Test
	public void balanceInquiryShowsTheCardsBalanceAndAFailedReadShowsTheFailure() {
		// NFC is enabled both in the card double and on the shadow adapter, so the card screen
		// waits for a tap instead of sending the user off to find a reader.
		card.Card.enableNfc();
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		Intent open = MainPointsFragmentTest.tapOffered("余额查询");
		SearchBalanceActivity search = Robolectric.buildActivity(SearchBalanceActivity.class, open).setup().get();
		search.findViewById(R.id.btn_banlance_sure).performClick();
		ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
		// The inquiry starts the card screen with tradeType 2; each reader dialog in the next test
		// must send the same value.
		assertEquals(2, started.intent.getIntExtra("tradeType", 0));
		NFCPayActivity pay = Robolectric.buildActivity(NFCPayActivity.class, started.intent).setup().get();
		card.Card.tap(CARD2);
		typePin(pay, "654321");
		// Robolectric does not return results between activities, so the card screen's result code
		// and intent are fed to the inquiry by hand.
		shadowOf(search).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertEquals(CARD2, ((TextView) search.findViewById(R.id.tv_banlance_account)).getText().toString());
		assertEquals(backend.Backend.data.getProperty("card." + CARD2 + ".balance"),
				((TextView) search.findViewById(R.id.tv_banlance_remainder)).getText().toString());
		assertFalse(((TextView) search.findViewById(R.id.tv_banlance_search_time)).getText().toString().isEmpty());

		// the card screen gives up with a flags-only result: its toast stays, the inquiry screen goes on
		search.findViewById(R.id.btn_banlance_sure).performClick();
		started = shadowOf(search).getNextStartedActivityForResult();
		pay = Robolectric.buildActivity(NFCPayActivity.class, started.intent).setup().get();
		// The failure is injected straight into onChange as a message whose what is 1112, without
		// any card being read.
		Message failed = new Message();
		failed.what = 1112;
		pay.onChange(failed);
		assertEquals("交易失败", ShadowToast.getTextOfLatestToast());
		shadowOf(search).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		// The inquiry screen stays open after a failed result and is ready for another try.
		assertFalse(search.isFinishing());
	}

	@Test
	public void eachCardKindOfTheReaderDialogsStartsTheCardRead() {
		SearchBalanceActivity search = Robolectric.buildActivity(SearchBalanceActivity.class).setup().get();
		// Six rounds: i = 0 and 1 use the Landi Blue dialog, 2 and 3 the DH Blue dialog, 4 and 5
		// the DH dialog. Even rounds press the negative button and odd rounds the positive one, so
		// both buttons of each dialog must start the card read.
		for (int i = 0; i < 6; i++) {
			if (i < 2) {
				search.showLandiBluedialog();
			} else if (i < 4) {
				search.showDHBluedialog();
			} else {
				search.showDHdialog();
			}
			((AlertDialog) ShadowDialog.getLatestDialog())
					.getButton(i % 2 == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
			// The button's work is posted to the main looper, so the looper is idled before the
			// started activity is read.
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
			assertEquals(NFCPayActivity.class.getName(), started.intent.getComponent().getClassName());
			assertEquals(2, started.intent.getIntExtra("tradeType", 0));
		}
	}

	@Test
	public void scanStartsOnceTheUserHasTurnedBluetoothOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ActivityController<SearchBuleToothActivity> scan = Robolectric.buildActivity(SearchBuleToothActivity.class).setup();
		// With Bluetooth off, the scan screen's first step is to ask the system to enable it, and
		// discovery has not begun yet.
		Intent ask = shadowOf(scan.get()).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		assertFalse(adapter.isDiscovering());
		// The shadow adapter is switched on before RESULT_OK is delivered, as a user granting the
		// request would do. Discovery starts only after that result arrives.
		shadowOf(adapter).setEnabled(true);
		shadowOf(scan.get()).receiveResult(ask, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(adapter.isDiscovering());
		assertEquals("正在扫描....", scan.get().getTitle().toString());
	}

	@Test
	public void readerTappedInTheScanIsKeptAfterRestart() throws Exception {
		// a phone without NFC and no reader yet: the pay flow asks for a reader
		ShadowActivity.IntentForResult started = payFromHome("12");
		NFCPayActivity pay = Robolectric.buildActivity(NFCPayActivity.class, started.intent).setup().get();
		// With no NFC and no saved address, the card screen finishes at once and starts the
		// scanner in its place.
		assertTrue(pay.isFinishing());
		Intent choose = shadowOf(pay).getNextStartedActivity();
		assertEquals(SearchBuleToothActivity.class.getName(), choose.getComponent().getClassName());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SearchBuleToothActivity scan = Robolectric.buildActivity(SearchBuleToothActivity.class, choose).setup().get();
		// Two devices are found, a reader and a headset, and the list shows both (count 2). Row 0
		// is the reader.
		String[][] found = { { "00:11:22:33:44:02", "M18读卡器" }, { "00:11:22:33:44:03", "蓝牙耳机" } };
		for (String[] d : found) {
			BluetoothDevice device = ShadowBluetoothDevice.newInstance(d[0]);
			shadowOf(device).setName(d[1]);
			scan.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
		scan.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) scan.findViewById(R.id.lv_sousuo_bluetooth);
		assertEquals(2, list.getAdapter().getCount());
		// The socket is taken before the tap. Every shadow device hands out this same socket, so
		// the test can check afterwards that the reader check closed it.
		BluetoothSocket socket = ShadowBluetoothDevice.newInstance("00:11:22:33:44:02").createRfcommSocketToServiceRecord(null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// the reader answers off the UI thread; once it has, the check's link is closed again
		assertFalse(scan.isFinishing());
		final SearchBuleToothActivity screen = scan;
		// The reader check runs off the UI thread, so the test polls until the scan screen
		// finishes after saving the reader.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertFalse(socket.isConnected());
		// Robolectric hands every device that one socket: the reader's own link gets a fresh one
		ShadowBluetoothDevice.reset();

		// after a restart the pay flow waits for a card on the kept reader
		pay = Robolectric.buildActivity(NFCPayActivity.class, payFromHome("13").intent).setup().get();
		assertFalse(pay.isFinishing());
		// The reader's name is stored under BLUE_NAME next to its address.
		assertEquals("M18读卡器", PreferencesUtils.getString(pay, "BLUE_NAME"));
		// The swipe is answered on the main looper, which is idled before the card number shows.
		CardReader.swipe(CARD);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CARD, ((TextView) pay.findViewById(R.id.tv_card_num)).getText().toString());
	}

	@Test
	public void paymentThroughTheReaderWithMagneticAndChipCards() {
		// Stores a reader address directly, so the card screen waits on that reader instead of
		// asking for one.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "BLUE_ADDRESS", "00:11:22:33:44:02");
		// "3101" is paid by swipe (magnetic) and "3102" by insert (chip), each with PIN 123456.
		for (String digits : new String[] { "3101", "3102" }) {
			NFCPayActivity pay = Robolectric.buildActivity(NFCPayActivity.class, payFromHome(digits).intent).setup()
					.get();
			if (digits.equals("3101")) {
				CardReader.swipe(CARD);
			} else {
				CardReader.insert(CARD);
			}
			typePin(pay, "123456");
			assertTrue(pay.isFinishing());
			Intent result = shadowOf(pay).getResultIntent();
			// The card screen's result intent carries flags 1043 and the trade's sign under
			// pay_sign_trade, which backend.Pay.trade looks up.
			assertEquals(1043, result.getFlags());
			Map<String, Object> trade = backend.Pay.trade(result.getStringExtra("pay_sign_trade"));
			// The digits are cents, so "3101" gives "31" + "." + "01" = "31.01".
			assertEquals(digits.substring(0, 2) + "." + digits.substring(2), trade.get("amount"));
			assertEquals(CARD, trade.get("asn"));
			// the chip card accepted the issuer's answer and that was written back
			assertEquals(digits.equals("3101") ? null : "0", trade.get("writeBack"));
		}
	}
}
