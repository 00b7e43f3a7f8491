/*
 * 后台替身的刷卡收款：消费（pay.htm）与发送电子小票（sendreceipt.htm）。
 * 卡的密码与余额读自data.properties（card.卡号.pin、card.卡号.balance）；受理的交易由record记入Backend.trades。
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Pay implements Backend.Part {
	/** 应用加密密码所用的DES密钥（CBC，密钥兼作向量） */
	static final String PIN_KEY = "11111111";

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (path.equals("/service2/pay.htm")) {
			Backend.sendJson(ex, pay(p));
		} else if (path.equals("/service2/sendreceipt.htm")) {
			Backend.sendJson(ex, sendReceipt(p));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 消费：billNo、amount（元）、track（卡号D有效期…）、psamNo、posSn、pin（DES加密后Base64，再URL编码一次）、
	 * telNo、data55、signature=MD5(billNo+amount+track+psamNo+posSn+pin+telNo+macKey)；回respCode、msg、tradeId、asn
	 */
	static Map<String, Object> pay(Map<String, String> p) {
		if (!Backend.d("telNo").equals(p.get("telNo"))) {
			return Backend.obj("respCode", "02", "msg", "该手机号未注册");
		}
		String pin = URLDecoder.decode(String.valueOf(p.get("pin")), StandardCharsets.UTF_8);
		String track = String.valueOf(p.get("track"));
		if (!Backend.md5(p.get("billNo") + p.get("amount") + track + p.get("psamNo") + p.get("posSn") + pin
				+ p.get("telNo") + Backend.d("macKey")).equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		String asn = track.split("D")[0];
		if (Backend.d("card." + asn + ".pin").isEmpty()) {
			return Backend.obj("respCode", "14", "msg", "无效卡号");
		}
		if (!Backend.d("card." + asn + ".pin").equals(decryptPin(pin))) {
			return Backend.obj("respCode", "55", "msg", "密码错误，请重新输入");
		}
		BigDecimal amount = new BigDecimal(p.get("amount")).setScale(2);
		BigDecimal balance = new BigDecimal(Backend.d("card." + asn + ".balance"));
		if (amount.signum() <= 0) {
			return Backend.obj("respCode", "13", "msg", "金额无效");
		}
		if (amount.compareTo(balance) > 0) {
			return Backend.obj("respCode", "51", "msg", "余额不足");
		}
		Backend.data.setProperty("card." + asn + ".balance", balance.subtract(amount).toPlainString());
		Date now = new Date();
		String id = id(now);
		record(Backend.obj("id", id, "amount", amount.toPlainString(), "asn", asn,
				"recordTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now), "tradeStatus", "消费",
				"csMethod", 0, "isResearch", "0", "merchantId", Backend.d("merchantId"),
				"merchantName", Backend.d("merchantName"), "billNo", p.get("billNo"),
				"authCode", id.substring(id.length() - 6), "data55", p.get("data55"),
				"signPhoto", "", "receiptTelNo", "", "receiptEmail", ""),
				p.get("psamNo"), issuer(asn));
		Map<String, Object> reply = Backend.obj("respCode", "00", "msg", "交易成功", "tradeId", id, "asn", asn);
		if (Balance.emvData(p.get("data55")) != null) {
			reply.put("emvData", Balance.emvData(p.get("data55")));
		}
		return reply;
	}

	/** 交易号：时间加按记下的顺序的4位序号 */
	static String id(Date now) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", Backend.trades.size() + 1);
	}

	/** 卡的发卡行：data里按卡号前6位（quickpay.bin.前6位），不认识的为空 */
	static String issuer(String pan) {
		return Backend.d("quickpay.bin." + pan.substring(0, 6));
	}

	/**
	 * 记下一笔交易，带交易详情所读的终端编号posNo（应用上送的psamNo，没有时为data里商户的终端）、
	 * 发卡行issuer（无卡的交易为空）与本后台编的参考号thirdSerialNo（12位，按记下的顺序）
	 */
	static void record(Map<String, Object> trade, String psamNo, String issuer) {
		trade.put("posNo", psamNo == null || psamNo.isEmpty() ? Backend.d("posNo") : psamNo);
		trade.put("issuer", issuer);
		trade.put("thirdSerialNo", String.format("%012d", Backend.trades.size() + 1));
		Backend.trades.add(trade);
	}

	/** 应用的密码：Base64解出后按同一密钥DES解密；解不出即为错 */
	static String decryptPin(String pin) {
		try {
			byte[] key = PIN_KEY.getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
			return new String(cipher.doFinal(Base64.getDecoder().decode(pin)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** 签名图片上传后记在交易上（图片在Backend.photos里的编号） */
	static void signed(String tradeId, int photo) {
		Map<String, Object> trade = trade(tradeId);
		if (trade != null) {
			trade.put("signPhoto", String.valueOf(photo));
		}
	}

	/**
	 * 发送小票：email、telNo（收小票的手机）、merTelNo（商户手机）、tradeId、
	 * signature=MD5(email+merTelNo+telNo+tradeId+macKey)；记下小票发往的地址
	 */
	static Map<String, Object> sendReceipt(Map<String, String> p) {
		if (!Backend.d("telNo").equals(p.get("merTelNo"))) {
			return Backend.obj("respCode", "02", "msg", "该手机号未注册");
		}
		if (!Backend.md5(p.get("email") + p.get("merTelNo") + p.get("telNo") + p.get("tradeId") + Backend.d("macKey"))
				.equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		Map<String, Object> trade = trade(p.get("tradeId"));
		if (trade == null) {
			return Backend.obj("respCode", "25", "msg", "交易不存在");
		}
		trade.put("receiptTelNo", p.get("telNo"));
		trade.put("receiptEmail", p.get("email"));
		return Backend.obj("respCode", "00", "msg", "发送成功");
	}

	public static Map<String, Object> trade(String id) {
		for (Map<String, Object> trade : Backend.trades) {
			if (String.valueOf(trade.get("id")).equals(id)) {
				return trade;
			}
		}
		return null;
	}
}
