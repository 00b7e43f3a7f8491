/*
 * 后台替身的快捷支付绑卡部分：校验银行卡（quickcheck.htm）、向银行预留手机号发验证码（quickcode.htm）、
 * 凭验证码把卡绑到商户（quickbind.htm；type为3、13、4时同时以此卡付商城订单、话费充值、T+0验证金额）、列出商户已绑的卡（qpaybanklist.htm）。
 * 发出的短信记在发件箱里，GET /sms/<手机号> 回这个号码收到的最后一条（如同用户看手机短信）。
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class QuickPay implements Backend.Part {
	/** 已绑定的卡，字段即HttpUtil.getQpayBankList所读 */
	static final List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
	/** 待验证的验证码：手机号+卡号 → 验证码 */
	static final Map<String, String> codes = new HashMap<String, String>();
	/** 短信发件箱：手机号 → 最后一条短信 */
	static final Map<String, String> sms = new HashMap<String, String>();
	static final SecureRandom random = new SecureRandom();

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (path.equals("/service2/quickcheck.htm")) {
			Backend.sendJson(ex, check(p));
		} else if (path.equals("/service2/quickcode.htm")) {
			Backend.sendJson(ex, code(p));
		} else if (path.equals("/service2/quickbind.htm")) {
			Backend.sendJson(ex, bind(p));
		} else if (path.equals("/service2/qpaybanklist.htm")) {
			Backend.sendJson(ex, list(p));
		} else if (path.startsWith("/sms/") && sms.containsKey(path.substring(5))) {
			Backend.send(ex, 200, "text/plain; charset=UTF-8", sms.get(path.substring(5)).getBytes(StandardCharsets.UTF_8));
		} else {
			return false;
		}
		return true;
	}

	/** 卡校验：telNo、pan、type、signature=MD5(telNo+pan+type+macKey)；卡号须过Luhn校验 */
	static Map<String, Object> check(Map<String, String> p) {
		Map<String, Object> refused = merchant(p, p.get("pan") + p.get("type"));
		if (refused != null) {
			return refused;
		}
		if (!luhn(p.get("pan"))) {
			return Backend.obj("respCode", "11", "msg", "卡号无效，请核对");
		}
		// 绑卡需要卡的有效期、cvv2、持卡人姓名、证件号与证件类型
		return Backend.obj("respCode", "00", "msg", "", "checkData", "2");
	}

	/** 发验证码：telNo、pan、phone、signature=MD5(telNo+pan+phone+macKey) */
	static Map<String, Object> code(Map<String, String> p) {
		Map<String, Object> refused = merchant(p, p.get("pan") + p.get("phone"));
		if (refused != null) {
			return refused;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(p.get("phone") + p.get("pan"), code);
		sms.put(p.get("phone"), "您正在绑定尾号" + tail(p.get("pan")) + "的银行卡，验证码" + code + "，请勿告诉他人。");
		return Backend.obj("respCode", "00", "msg", "验证码已发送");
	}

	/**
	 * 绑卡：telNo、pan、phone、code、type、cardType（"00"信用卡）、name、idType、idno、expiredDate、cvv、
	 * 充值时的amount、chargeAmount、chargephone，T+0验证时的amount，
	 * signature=MD5(telNo+pan+phone+code+macKey)；验证码用过即失效
	 */
	static Map<String, Object> bind(Map<String, String> p) {
		Map<String, Object> refused = merchant(p, p.get("pan") + p.get("phone") + p.get("code"));
		if (refused != null) {
			return refused;
		}
		String key = p.get("phone") + p.get("pan");
		if (!codes.containsKey(key) || !codes.get(key).equals(p.get("code"))) {
			return Backend.obj("respCode", "12", "msg", "验证码错误");
		}
		codes.remove(key);
		if ("3".equals(p.get("type"))) {
			return Shop.pay(p); // 商城订单：凭验证码以此卡付款
		}
		boolean bound = false;
		for (Map<String, Object> card : cards) {
			bound |= card.get("bankNumber").equals(p.get("pan"));
		}
		boolean paying = "13".equals(p.get("type")) || "4".equals(p.get("type"));
		if (bound && !paying) {
			return Backend.obj("respCode", "13", "msg", "该卡已绑定");
		}
		if (!bound) {
			String bank = Pay.issuer(p.get("pan"));
			cards.add(Backend.obj("bankNumber", p.get("pan"), "cardType", p.get("cardType"), "name", p.get("name"),
					"telNo", p.get("phone"), "idno", p.get("idno"), "idnoType", p.get("idType"),
					"expireDate", p.get("expiredDate"), "cvv2", p.get("cvv"), "bank", bank.isEmpty() ? "银行卡" : bank));
		}
		if ("13".equals(p.get("type"))) {
			return Recharge.quickPay(p); // 话费充值：以此卡付款
		} else if ("4".equals(p.get("type"))) {
			return Settle.holder(p); // T+0：以此卡付验证金额，登记持卡人
		}
		return Backend.obj("respCode", "00", "msg", "绑卡成功");
	}

	/** 已绑的卡：telNo、signature=MD5(telNo+macKey) */
	static Map<String, Object> list(Map<String, String> p) {
		Map<String, Object> refused = merchant(p, "");
		return refused != null ? refused : Backend.obj("respCode", "00", "msg", "", "cardlist", cards);
	}

	/** 商户与签名MD5(telNo+signed+macKey)不符时的应答，相符时null */
	static Map<String, Object> merchant(Map<String, String> p, String signed) {
		if (!Backend.d("telNo").equals(p.get("telNo"))) {
			return Backend.obj("respCode", "02", "msg", "该手机号未注册");
		}
		if (!Backend.md5(p.get("telNo") + signed + Backend.d("macKey")).equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		return null;
	}

	static boolean luhn(String pan) {
		if (pan == null || !pan.matches("\\d{13,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < pan.length(); i++) {
			int digit = pan.charAt(pan.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? digit : digit * 2 - (digit > 4 ? 9 : 0);
		}
		return sum % 10 == 0;
	}

	static String tail(String pan) {
		return pan.substring(pan.length() - 4);
	}
}
