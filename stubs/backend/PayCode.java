/*
 * 后台替身的付款码收款（微信收款）：POST /service2/wxpay.htm，
 * telNo、amount（元，两位小数）、wxcard（顾客的付款码）、signature=MD5(telNo+amount+wxcard+macKey)。
 * 收下的记进Backend.trades（交易记录里可查）；付款码须为10～15开头的18位数字，且每个只能用一次。
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class PayCode implements Backend.Part {

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (!path.equals("/service2/wxpay.htm")) {
			return false;
		}
		Backend.sendJson(ex, pay(p));
		return true;
	}

	static Map<String, Object> pay(Map<String, String> p) {
		if (!Backend.d("telNo").equals(p.get("telNo"))) {
			return Backend.obj("respCode", "02", "msg", "该手机号未注册");
		}
		String code = String.valueOf(p.get("wxcard"));
		if (!Backend.md5(p.get("telNo") + p.get("amount") + code + Backend.d("macKey")).equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(p.get("amount"));
		} catch (RuntimeException e) {
			amount = BigDecimal.ZERO;
		}
		if (amount.signum() <= 0) {
			return Backend.obj("respCode", "04", "msg", "金额有误");
		}
		if (!code.matches("1[0-5]\\d{16}")) {
			return Backend.obj("respCode", "05", "msg", "付款码无效，请顾客刷新后重试");
		}
		for (Map<String, Object> trade : Backend.trades) {
			if (code.equals(trade.get("asn"))) {
				return Backend.obj("respCode", "06", "msg", "付款码已使用，请顾客刷新后重试");
			}
		}
		String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (Backend.trades.size() + 1);
		Pay.record(Backend.obj("id", id, "amount", p.get("amount"), "asn", code,
				"recordTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
				"tradeStatus", "微信收款", "isResearch", "0", "csMethod", Integer.valueOf(0)), null, "");
		return Backend.obj("respCode", "00", "msg", "收款成功");
	}
}
