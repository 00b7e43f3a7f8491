/*
 * 后台替身的一部分：NFC卡片工具（com.jc.nfc）的卡片服务器，应答card.example:26008/xnfc/<方法>?ps=[参数,…]
 * （com.jc.xnfc.net.ServerClient）。核对操作员的登录与会话，发一次性随机数，用主卡密钥核对授权MAC，
 * 记着每张卡的余额（data里的nfc.card.*，单位分）与每笔分配。成功回JSON，拒绝回"<方法>_error: 原因"。
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CardServer implements Backend.Part {
	/** 会话号 -> 操作员 */
	static final Map<String, String> sessions = new HashMap<String, String>();
	/** 未用的随机数 -> 会话号 */
	static final Map<String, String> randoms = new HashMap<String, String>();
	/** 每笔分配：operator、cardNumber、amount（分）、templateId */
	static final List<Map<String, Object>> assignments = new ArrayList<Map<String, Object>>();
	private static final SecureRandom RANDOM = new SecureRandom();

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (!path.startsWith("/xnfc/")) {
			return false;
		}
		String func = path.substring(6);
		String ps = p.get("ps") == null ? "" : p.get("ps").replaceAll("^\\[|\\]$", "");
		String[] a = ps.split(",", -1);
		Object reply;
		try {
			reply = answer(func, a);
		} catch (RuntimeException e) {
			reply = new Refusal("参数错误");
		}
		if (reply instanceof Refusal) {
			Backend.send(ex, 200, "text/plain; charset=UTF-8", (func + "_error: " + ((Refusal) reply).msg).getBytes(StandardCharsets.UTF_8));
		} else {
			Backend.send(ex, 200, "application/json; charset=UTF-8", Backend.json(reply).getBytes(StandardCharsets.UTF_8));
		}
		return true;
	}

	static Object answer(String func, String[] a) {
		if (func.equals("login")) {
			String[] operator = Backend.d("nfc.operator." + a[0]).split(",", 2);
			if (operator.length < 2 || !operator[0].equals(a[1])) {
				return new Refusal("用户名或密码错误");
			}
			String session = hex(random(16));
			sessions.put(session, a[0]);
			return Backend.obj("id", Long.valueOf(a[0]), "name", operator[1], "userType", 2, "sessionId", session);
		}
		String operator = sessions.get(a[a.length - 1]);
		if (operator == null) {
			return new Refusal("未登录或会话已失效");
		}
		if (func.equals("createRandom")) {
			String random = hex(random(8));
			randoms.put(random, a[0]);
			return random;
		} else if (func.equals("capitalAssginSingle")) {
			// userName, randomNumber, cardNumber, amount, mac, sessionId
			Refusal refusal = authorise(operator, a[0], a[1], a[2], a[4], a[5]);
			return refusal != null ? refusal : credit(operator, a[2], Long.parseLong(a[3]), null);
		} else if (func.equals("getTemplate")) {
			List<Object> list = new ArrayList<Object>();
			for (int id = 1; !Backend.d("nfc.template." + id).isEmpty(); id++) {
				String[] t = Backend.d("nfc.template." + id).split(",");
				if (t[0].equals(a[0])) {
					list.add(Backend.obj("id", String.valueOf(id), "name", t[1] + " " + yuan(Long.parseLong(t[2])) + "元"));
				}
			}
			return list;
		} else if (func.equals("capitalAssgin")) {
			// userName, templateId, mac, randomNumber, sessionId
			String[] t = Backend.d("nfc.template." + a[1]).split(",");
			if (t.length < 4 || !t[0].equals(operator)) {
				return new Refusal("分配模板不存在");
			}
			Refusal refusal = authorise(operator, a[0], a[3], a[1], a[2], a[4]);
			if (refusal != null) {
				return refusal;
			}
			for (String card : t[3].split(";")) {
				credit(operator, card, Long.parseLong(t[2]), a[1]);
			}
			return Backend.obj("templateId", a[1], "name", t[1], "amount", yuan(Long.parseLong(t[2])), "cards", t[3]);
		} else if (func.equals("queryBalance")) {
			String balance = Backend.d("nfc.card." + a[0]);
			return balance.isEmpty() ? new Refusal("卡片不存在")
					: Backend.obj("cardNumber", a[0], "balance", yuan(Long.parseLong(balance)));
		} else if (func.equals("cardLoad") || func.equals("cardPay")) {
			// userName, cardNumber, amount, sessionId
			long amount = Long.parseLong(a[2]);
			if (amount <= 0) {
				return new Refusal("金额错误");
			}
			String balance = Backend.d("nfc.card." + a[1]);
			if (func.equals("cardPay") && !balance.isEmpty() && Long.parseLong(balance) < amount) {
				return new Refusal("余额不足");
			}
			return credit(operator, a[1], func.equals("cardPay") ? -amount : amount, null);
		}
		return new Refusal("没有这个方法");
	}

	/** 核对操作员与一次性随机数，再用其主卡密钥核对对(随机数+操作员+对象)的授权MAC */
	static Refusal authorise(String operator, String userName, String random, String target, String mac, String session) {
		if (!operator.equals(userName)) {
			return new Refusal("操作员与登录不符");
		}
		if (!session.equals(randoms.remove(random))) {
			return new Refusal("随机数无效，请重新获取");
		}
		String key = Backend.d("nfc.mainKey." + operator);
		if (key.isEmpty() || !mac(key, random + userName + target).equalsIgnoreCase(mac)) {
			return new Refusal("主卡授权失败");
		}
		return null;
	}

	/** 卡片余额加amount分（负数为扣款），记下这笔 */
	static Object credit(String operator, String card, long amount, String templateId) {
		String balance = Backend.d("nfc.card." + card);
		if (balance.isEmpty()) {
			return new Refusal("卡片不存在：" + card);
		}
		long newBalance = Long.parseLong(balance) + amount;
		Backend.data.setProperty("nfc.card." + card, String.valueOf(newBalance));
		assignments.add(Backend.obj("operator", operator, "cardNumber", card, "amount", amount, "templateId", templateId));
		return Backend.obj("cardNumber", card, "amount", yuan(amount), "balance", yuan(newBalance));
	}

	/** 主卡的算法：SHA-1(数据)按ISO 9797-1方法2填充到24字节，3DES-CBC（零向量）加密 */
	static String mac(String keyHex, String data) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(data.getBytes(StandardCharsets.UTF_8));
			byte[] block = Arrays.copyOf(digest, 24);
			block[digest.length] = (byte) 0x80;
			byte[] k = Arrays.copyOf(bytes(keyHex), 24);
			System.arraycopy(k, 0, k, 16, 8);// 双倍长密钥：K1K2K1
			Cipher des = Cipher.getInstance("DESede/CBC/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
			return hex(des.doFinal(block));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static String yuan(long fen) {
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

	static byte[] random(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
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

	static class Refusal {
		final String msg;

		Refusal(String msg) {
			this.msg = msg;
		}
	}
}
