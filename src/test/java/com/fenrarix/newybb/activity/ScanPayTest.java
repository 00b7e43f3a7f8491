/*
 * Tests taking payments by scanning. QrCodeActivity gets a synthetic camera frame that holds a QR
 * code, and its result is handed back to the screen that asked for it; the tests then wait for the
 * next screen and check the backend's trade list. The scan gun screen is fed the code as typed
 * text, and its failure test points the HTTP base at a closed port and restores it afterwards. The
 * backend is started and the cached user cleared before each test.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Waits;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.fragment.MainReceiptFragment;
import com.fenrarix.utils.Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaldavan.ybboem55.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Receiving a payment by the customer's pay code: camera scan, scan gun, WeChat; scanning the activation code. */
@RunWith(RobolectricTestRunner.class)
public class ScanPayTest {

	@Before
	public void setUp() throws Exception {
		backend.Backend.start();
		UserInfo.ClearInfo();
	}

	/** A 640x480 NV21 preview frame (the camera's default size) that shows the text as a QR code. */
	static byte[] frame(String text) throws Exception {
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 stores the width times height luma bytes and then half as many interleaved chroma
		// bytes: 640*480 = 307200 luma, 460800 in all.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// Luma 0xFF makes every pixel white and chroma 128 adds no colour, so the code is drawn on
		// a plain white page.
		Arrays.fill(nv21, 0, 640 * 480, (byte) 0xFF);
		Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (qr.get(x, y)) {
					// Dark modules get luma 0. The offsets centre the 300x300 code: (640-300)/2 =
					// 170 and (480-300)/2 = 90.
					nv21[(y + 90) * 640 + x + 170] = 0;
				}
			}
		}
		return nv21;
	}

	/** Opens the scanner as the caller's intent asks, shows it the frame and hands its result back. */
	static void scan(android.app.Activity main, Intent request, String text) throws Exception {
		final QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class, request).setup().get();
		// The frame is handed to the scanner's preview callback as the camera would deliver it;
		// decoding may finish later, so the wait polls until the scanner finishes.
		shadowOf(scanner.camera).invokePreviewCallback(frame(text));
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return scanner.isFinishing();
			}
		});
		// The scanner's code and data are returned under the original request intent, so the
		// caller's result handling matches them to its request.
		shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	/** Home, its receive tab showing the amount; then the tab's QR pay way (1085) and a scan of the code. */
	static MainActivity payByScan(String amount, String code) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, StartPathTest.loginAsMerchant(false))
				.setup().get();
		// The fragment tagged "0" is the receive tab; the amount is set directly in its text view,
		// where the pay way reads it.
		MainReceiptFragment tab = (MainReceiptFragment) main.getSupportFragmentManager().findFragmentByTag("0");
		((TextView) tab.getView().findViewById(R.id.tv_receipt_amount)).setText(amount);
		// Clearing the queue makes the scanner intent the next started one below.
		shadowOf(main).clearNextStartedActivities();
		Message msg = new Message();
		msg.what = 1085;
		main.onChange(msg);
		// The reset leaves only toasts shown during the scan and payment for the tests to read.
		ShadowToast.reset();
		scan(main, shadowOf(main).getNextStartedActivity(), code);
		return main;
	}

	static Intent waitForScreen(final android.app.Activity from) {
		final Intent[] next = new Intent[1];
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll takes the next started intent off the queue, so this returns the first
				// screen started after the call and consumes it.
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Today's trades as the backend answers them. */
	static String todayTrades() throws Exception {
		// The signature is the MD5 of the telephone number followed by the session's mac key; the
		// whole response body is read as UTF-8.
		InputStream in = new URL("http://posp.service.example:9466/service2/todaytradelist.htm?telNo=13800000000&signature="
				+ Util.calcMD5("13800000000" + UserInfo.getInfo().getMacKey())).openStream();
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	@Test
	public void scannedPayCodePaysTheAmountAndShowsSuccess() throws Exception {
		MainActivity main = payByScan("12.34", "134567890123456701");
		Intent victory = waitForScreen(main);
		assertEquals(VictoryActivity.class.getName(), victory.getComponent().getClassName());
		assertEquals(2, victory.getIntExtra("TYPE", 0));
		// The success path toasts the pay code that was scanned.
		assertEquals("134567890123456701", ShadowToast.getTextOfLatestToast());
		// Checks the raw JSON for the amount and asn pair, in that key order.
		assertTrue(todayTrades().contains("\"amount\":\"12.34\",\"asn\":\"134567890123456701\""));
	}

	@Test
	public void refusedPayCodeShowsBackendMessage() throws Exception {
		final MainActivity main = payByScan("8.00", "http://shop.example/not-a-pay-code");
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "付款码无效，请顾客刷新后重试".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void scanGunPaysTypedCode() throws Exception {
		StartPathTest.loginAsMerchant(false);
		QrGunPayActivity gun = Robolectric.buildActivity(QrGunPayActivity.class,
				new Intent().putExtra("scangunmoney", 5678L)).setup().get();
		assertEquals("收款金额  ¥56.78", ((TextView) gun.findViewById(R.id.tv_paynumber)).getText().toString());
		// it first asks to turn Bluetooth on for the gun
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(gun).getNextStartedActivity().getAction());
		EditText field = (EditText) gun.findViewById(R.id.et_wechat_qrcode);
		// the gun types the code digit by digit as a keyboard
		for (char c : "112233445566778899".toCharArray()) {
			field.append(String.valueOf(c));
		}
		// The field is empty again after the last digit, so the screen took the code from it.
		assertEquals("", field.getText().toString());
		Intent victory = waitForScreen(gun);
		assertEquals(VictoryActivity.class.getName(), victory.getComponent().getClassName());
		assertTrue(gun.isFinishing());
		assertTrue(todayTrades().contains("\"amount\":\"56.78\",\"asn\":\"112233445566778899\""));
	}

	@Test
	public void scanGunWithoutBluetoothOrServerStaysOpenAndSaysWhy() {
		StartPathTest.loginAsMerchant(false);
		// With no Bluetooth and the HTTP base on a loopback port where nothing listens, the screen
		// toasts both problems but stays open.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		HttpURL.setHttp("http://127.0.0.1:1/");
		try {
			final QrGunPayActivity gun = Robolectric.buildActivity(QrGunPayActivity.class,
					new Intent().putExtra("scangunmoney", 100L)).setup().get();
			assertEquals("本机没有找到蓝牙硬件或驱动！", ShadowToast.getTextOfLatestToast());
			((EditText) gun.findViewById(R.id.et_wechat_qrcode)).setText("112233445566778899");
			Waits.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			assertFalse(gun.isFinishing());
		} finally {
			// The base is restored even if an assert fails, so later tests reach the backend
			// again.
			HttpURL.setHttp("http://posp.service.example:9466/service2/");
		}
	}

	@Test
	public void weChatPayShowsItsSuccessPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, StartPathTest.loginAsMerchant(false))
				.setup().get();
		shadowOf(main).clearNextStartedActivities();
		Message msg = new Message();
		msg.what = 1078;
		// With what set to 1078, main starts the success page directly and no scan is involved.
		main.onChange(msg);
		VictoryActivity page = Robolectric.buildActivity(VictoryActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("收款成功", ((TextView) page.findViewById(R.id.tv_congratulations)).getText().toString());
		page.findViewById(R.id.btn_sure).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void activationCodeIsScannedFromAFrame() throws Exception {
		Intent login = StartPathTest.loginAsMerchant(false);
		// as in the data file, the merchant is not activated yet (the grid's test may have activated it): the receive tab asks for the code
		backend.Backend.data.setProperty("activated", "false");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login).setup().get();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The activation dialog appears only after the screen has checked the merchant's
				// state, so the wait polls until it is shown.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf(main).clearNextStartedActivities();
		dialog.findViewById(R.id.iv_jijuoma_scan).performClick();
		scan(main, shadowOf(main).getNextStartedActivity(), "JH88660002");
		// Scanning fills the dialog's field and leaves the dialog open.
		assertTrue(dialog.isShowing());
		assertEquals("JH88660002", ((EditText) dialog.findViewById(R.id.et_jihuo_number)).getText().toString());
	}
}
