// Stand-in for the "xnfc" NFC card library (com.jc.xnfc): what its CardManager does for the
// payment screen. It reads a PBOC (UnionPay) contactless debit/credit card the qPBOC way over
// android.nfc.tech.IsoDep: select PPSE, select the application, GET PROCESSING OPTIONS with the
// terminal's data (amount, trade type...), then READ RECORD along the AFL. It answers the
// second-track equivalent, expiry, card sequence number and the field-55 data for an online
// trade; a card it cannot read gets an errorCode text. For the NFC card tool (com.jc.nfc) it also
// reads a prepaid card's number and has the operator's main card authorise (MAC) an assignment.
package com.jc.xnfc.card;

import android.content.IntentFilter;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Parcelable;

import com.jc.xnfc.config.AppConfig;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CardManager {
	public static final IntentFilter[] FILTERS = new IntentFilter[] { new IntentFilter(
			NfcAdapter.ACTION_TECH_DISCOVERED) };
	public static final String[][] TECHLISTS = new String[][] { { IsoDep.class.getName() } };

	/** 上送55域的标签：卡片返回的与终端自己的 */
	private static final int[] FIELD55 = { 0x9F26, 0x9F27, 0x9F10, 0x9F37, 0x9F36, 0x95, 0x9A,
			0x9C, 0x9F02, 0x5F2A, 0x82, 0x9F1A, 0x9F03, 0x9F33, 0x9F35, 0x84 };

	/**
	 * params: transAmount（元，如"12.34"），transType（"00"消费，"20"退货，"31"查询）。
	 * 返回iccTrack、iccExpDate（YYMM）、iccAsnSn、icc55Field；读不出时只有errorCode。
	 */
	public static Map<String, String> qPbocOnline(Parcelable parcelable, Resources res,
			Map<String, String> params) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		IsoDep iso = IsoDep.get((Tag) parcelable);
		if (iso == null) {
			result.put("errorCode", "不支持该卡片，请使用银联IC卡");
			return result;
		}
		Map<Integer, byte[]> terminal = terminalData(params);
		Map<Integer, byte[]> card = new HashMap<Integer, byte[]>();
		byte[] aid;
		iso.connect();
		try {
			byte[] ppse = transceive(iso, "00A404000E325041592E5359532E444446303100");
			Map<Integer, byte[]> fci = new HashMap<Integer, byte[]>();
			if (ppse != null) {
				parse(ppse, 0, ppse.length, fci);
			}
			aid = fci.get(0x4F);
			if (aid == null) {
				result.put("errorCode", "未找到银联应用，请换卡重试");
				return result;
			}
			byte[] app = transceive(iso, "00A40400" + hex(new byte[] { (byte) aid.length }) + hex(aid) + "00");
			if (app == null) {
				result.put("errorCode", "选择应用失败，请重新读卡");
				return result;
			}
			parse(app, 0, app.length, card);
			byte[] pdolData = pdolData(card.get(0x9F38), terminal);
			byte[] gpo = transceive(iso, "80A80000" + hex(new byte[] { (byte) (pdolData.length + 2) }) + "83"
					+ hex(new byte[] { (byte) pdolData.length }) + hex(pdolData) + "00");
			if (gpo == null) {
				result.put("errorCode", "卡片拒绝交易，请重新读卡");
				return result;
			}
			parse(gpo, 0, gpo.length, card);
			byte[] afl = card.get(0x94);
			byte[] format1 = card.get(0x80);
			if (format1 != null && format1.length > 2) {
				// 格式1：AIP（2字节）后即为AFL
				card.put(0x82, Arrays.copyOfRange(format1, 0, 2));
				afl = Arrays.copyOfRange(format1, 2, format1.length);
			}
			for (int i = 0; afl != null && i + 3 < afl.length; i += 4) {
				int sfi = (afl[i] & 0xFF) >> 3;
				for (int rec = afl[i + 1] & 0xFF; rec <= (afl[i + 2] & 0xFF); rec++) {
					byte[] record = transceive(iso, "00B2" + hex(new byte[] { (byte) rec, (byte) ((sfi << 3) | 4) }) + "00");
					if (record != null) {
						parse(record, 0, record.length, card);
					}
				}
			}
		} finally {
			iso.close();
		}
		byte[] track = card.get(0x57);
		if (track == null) {
			result.put("errorCode", "读取卡号失败，请重新读卡");
			return result;
		}
		String iccTrack = hex(track);
		result.put("iccTrack", iccTrack);
		byte[] expDate = card.get(0x5F24);
		if (expDate != null && expDate.length >= 2) {
			result.put("iccExpDate", hex(expDate).substring(0, 4));
		}
		byte[] sn = card.get(0x5F34);
		if (sn != null) {
			result.put("iccAsnSn", "0" + hex(sn));
		}
		if (card.get(0x84) == null) {
			card.put(0x84, aid);
		}
		StringBuilder field55 = new StringBuilder();
		for (int tag : FIELD55) {
			byte[] value = terminal.containsKey(tag) ? terminal.get(tag) : card.get(tag);
			if (value != null) {
				field55.append(Integer.toHexString(tag).toUpperCase(Locale.US))
						.append(hex(new byte[] { (byte) value.length })).append(hex(value));
			}
		}
		result.put("icc55Field", field55.toString());
		return result;
	}

	/** NFC卡片工具的预付卡应用 */
	private static final String SELECT_PREPAID = "00A4040007F04A43584E464300";

	/** 读NFC卡片工具的预付卡：选应用，读卡信息文件（SFI 21，8字节BCD卡号）；卡号记到AppConfig.cardNumber，返回文件内容，读不出为null */
	public static String load(Parcelable parcelable, Resources res) {
		IsoDep iso = IsoDep.get((Tag) parcelable);
		if (iso == null) {
			return null;
		}
		try {
			iso.connect();
			try {
				byte[] info = transceive(iso, SELECT_PREPAID) == null ? null : transceive(iso, "00B0950008");
				if (info != null) {
					AppConfig.cardNumber = hex(info);
				}
				return info == null ? null : hex(info);
			} finally {
				iso.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** 主卡授权：把授权数据（十六进制）以INTERNAL AUTHENTICATE交给主卡，卡片回的MAC记到AppConfig.mac并返回；不成时为null */
	public static String internalAuthMac(Parcelable parcelable, Resources res, String authData) throws IOException {
		IsoDep iso = IsoDep.get((Tag) parcelable);
		AppConfig.mac = null;
		if (iso == null || authData == null) {
			return null;
		}
		iso.connect();
		try {
			byte[] mac = transceive(iso, SELECT_PREPAID) == null ? null
					: transceive(iso, "00880000" + hex(new byte[] { (byte) (authData.length() / 2) }) + authData + "00");
			AppConfig.mac = mac == null ? null : hex(mac);
			return AppConfig.mac;
		} finally {
			iso.close();
		}
	}

	/** 终端数据：PDOL与55域中由终端给出的部分 */
	private static Map<Integer, byte[]> terminalData(Map<String, String> params) {
		Map<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		String amount = params.get("transAmount");
		long cents = amount == null || amount.equals("") ? 0 : new BigDecimal(amount).movePointRight(2).longValue();
		String transType = params.get("transType");
		byte[] unpredictable = new byte[4];
		new SecureRandom().nextBytes(unpredictable);
		Date now = new Date();
		data.put(0x9F66, bytes("26800000"));// 支持qPBOC、联机PIN、签名，要求联机
		data.put(0x9F02, bytes(String.format(Locale.US, "%012d", cents)));
		data.put(0x9F03, bytes("000000000000"));
		data.put(0x9F1A, bytes("0156"));
		data.put(0x5F2A, bytes("0156"));
		data.put(0x95, bytes("0000000000"));
		data.put(0x9A, bytes(new SimpleDateFormat("yyMMdd", Locale.US).format(now)));
		data.put(0x9F21, bytes(new SimpleDateFormat("HHmmss", Locale.US).format(now)));
		data.put(0x9C, bytes(transType == null || transType.length() != 2 ? "00" : transType));
		data.put(0x9F37, unpredictable);
		data.put(0x9F7A, bytes("00"));// 不做电子现金脱机
		data.put(0x9F33, bytes("E0F0C8"));
		data.put(0x9F35, bytes("22"));
		return data;
	}

	/** 按卡片的PDOL（标签+长度的列表）拼出终端数据，没有的项补0 */
	private static byte[] pdolData(byte[] pdol, Map<Integer, byte[]> terminal) {
		if (pdol == null) {
			return new byte[0];
		}
		byte[] out = new byte[256];
		int size = 0;
		int i = 0;
		while (i < pdol.length) {
			int tag = pdol[i] & 0xFF;
			if ((pdol[i++] & 0x1F) == 0x1F) {
				do {
					tag = (tag << 8) | (pdol[i] & 0xFF);
				} while ((pdol[i++] & 0x80) != 0);
			}
			int len = pdol[i++] & 0xFF;
			byte[] value = terminal.get(tag);
			if (value != null) {
				// 右对齐：长了截去前部，短了前面补0
				int copy = Math.min(len, value.length);
				System.arraycopy(value, value.length - copy, out, size + len - copy, copy);
			}
			size += len;
		}
		return Arrays.copyOf(out, size);
	}

	/** 把BER-TLV数据里的基本标签都取出来，构造标签（6F、70、77、A5、BF0C...）递归展开 */
	private static void parse(byte[] b, int from, int to, Map<Integer, byte[]> out) {
		int i = from;
		while (i < to) {
			int first = b[i] & 0xFF;
			if (first == 0x00 || first == 0xFF) {
				i++;
				continue;
			}
			int tag = first;
			i++;
			if ((first & 0x1F) == 0x1F) {
				do {
					tag = (tag << 8) | (b[i] & 0xFF);
				} while ((b[i++] & 0x80) != 0);
			}
			int len = b[i++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = 0;
				for (int k = 0; k < n; k++) {
					len = (len << 8) | (b[i++] & 0xFF);
				}
			}
			if (i + len > to) {
				return;
			}
			if ((first & 0x20) != 0) {
				parse(b, i, i + len, out);
			} else if (!out.containsKey(tag)) {
				out.put(tag, Arrays.copyOfRange(b, i, i + len));
			}
			i += len;
		}
	}

	/** 发送APDU，状态字为9000时返回数据部分，否则返回null */
	private static byte[] transceive(IsoDep iso, String apdu) throws IOException {
		byte[] resp = iso.transceive(bytes(apdu));
		if (resp == null || resp.length < 2 || resp[resp.length - 2] != (byte) 0x90 || resp[resp.length - 1] != 0x00) {
			return null;
		}
		return Arrays.copyOf(resp, resp.length - 2);
	}

	private static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}
}
