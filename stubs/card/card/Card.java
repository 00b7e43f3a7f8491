/*
 * NFC卡替身：一张银联非接IC卡（qPBOC），卡片数据（卡号、有效期、卡序列号）读自stubs/card/cards.properties。
 * 作为Robolectric的IsoDep影子（ShadowIsoDep的子类，在robolectric.properties的shadows里登记），
 * 按卡片的规则应答CardManager发来的APDU：SELECT PPSE、SELECT AID、GET PROCESSING OPTIONS、READ RECORD。
 * 测试里先用Card.enableNfc()给手机装上NFC（在打开读卡界面之前），再用Card.tap(卡号)把卡贴到手机上：
 * 像手机的NFC服务一样，把带Tag的NFC intent交给开着前台分发的界面。
 */
package card;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@Implements(IsoDep.class)
public class Card extends ShadowIsoDep {
	static final String AID = "A000000333010101";
	/** 卡片要终端给的数据：9F66(4) 9F02(6) 9F03(6) 9F1A(2) 95(5) 5F2A(2) 9A(3) 9C(1) 9F37(4) */
	static final String PDOL = "9F66049F02069F03069F1A0295055F2A029A039C019F3704";
	/** 每张卡的交易计数器 */
	static final Map<String, Integer> ATC = new HashMap<String, Integer>();

	/** 这张卡的卡号（Tag的UID即卡号的ASCII） */
	String number;

	/** 卡号 → {有效期YYMM, 卡序列号} */
	public static Map<String, String[]> cards() {
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream("stubs/card/cards.properties");
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Map<String, String[]> cards = new HashMap<String, String[]>();
		for (String number : p.stringPropertyNames()) {
			cards.put(number, p.getProperty(number).split(","));
		}
		return cards;
	}

	/** 二磁道等效数据：卡号D有效期服务代码自定义数据，补F到整字节 */
	public static String track2(String number) {
		String t = number + "D" + cards().get(number)[0] + "2200000000000";
		return t.length() % 2 == 0 ? t : t + "F";
	}

	/** 手机有NFC：读卡界面onCreate里的NfcAdapter.getDefaultAdapter才不为null */
	public static void enableNfc() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_NFC, true);
	}

	/** 把卡贴到手机上：NFC服务把Tag填进前台分发界面的PendingIntent，经onNewIntent交给它 */
	public static void tap(String number) {
		if (!cards().containsKey(number)) {
			throw new IllegalArgumentException("cards.properties里没有这张卡：" + number);
		}
		ShadowNfcAdapter nfc = Shadows.shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
		Activity activity = nfc.getEnabledActivity();
		if (activity == null || nfc.getIntent() == null) {
			throw new IllegalStateException("没有界面在等卡（enableForegroundDispatch）");
		}
		byte[] uid = number.getBytes(StandardCharsets.US_ASCII);
		Tag tag = Tag.createMockTag(uid, new int[] { 3 }, new Bundle[] { new Bundle() }, 0L);
		Intent intent = new Intent(Shadows.shadowOf(nfc.getIntent()).getSavedIntent());
		intent.setAction(NfcAdapter.ACTION_TECH_DISCOVERED);
		intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
		intent.putExtra(NfcAdapter.EXTRA_ID, uid);
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnNewIntent(activity, intent);
		instrumentation.callActivityOnResume(activity);
	}

	@Implementation
	protected void __constructor__(Tag tag) {
		number = new String(tag.getId(), StandardCharsets.US_ASCII);
	}

	@Implementation
	protected byte[] transceive(byte[] apdu) throws IOException {
		String cmd = hex(apdu);
		String[] card = cards().get(number);
		if (card == null) {
			throw new IOException("Tag was lost");
		}
		if (cmd.startsWith("00A404000E" + hex("2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII)))) {
			return ok(tlv("6F", tlv("84", hex("2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII)))
					+ tlv("A5", tlv("BF0C", tlv("61", tlv("4F", AID) + tlv("87", "01"))))));
		}
		if (cmd.startsWith("00A4040008" + AID)) {
			return ok(tlv("6F", tlv("84", AID) + tlv("A5", tlv("50", hex("UnionPay".getBytes(StandardCharsets.US_ASCII)))
					+ tlv("9F38", PDOL))));
		}
		if (cmd.startsWith("80A80000")) {
			// 83 模板里是按PDOL排好的终端数据；计数器加一，应用密文由卡号、终端数据与计数器算出
			String pdolData = cmd.substring(14, cmd.length() - 2);
			Integer atc = ATC.get(number);
			atc = atc == null ? 1 : atc + 1;
			ATC.put(number, atc);
			String counter = String.format("%04X", atc);
			return ok(tlv("77", tlv("82", "7C00") + tlv("94", "08010100") + tlv("9F36", counter)
					+ tlv("9F26", md5(number + pdolData + counter).substring(0, 16)) + tlv("9F27", "80")
					+ tlv("9F10", "07010103A00000")));
		}
		if (cmd.equals("00B2010C00")) {
			String pan = number.length() % 2 == 0 ? number : number + "F";
			return ok(tlv("70", tlv("57", track2(number)) + tlv("5F24", card[0] + "31") + tlv("5A", pan)
					+ tlv("5F34", card[1])));
		}
		return bytes("6D00");
	}

	static String tlv(String tag, String value) {
		return tag + String.format("%02X", value.length() / 2) + value;
	}

	static byte[] ok(String data) {
		return bytes(data + "9000");
	}

	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.US_ASCII)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}
}
