/*
 * 后台替身的消费撤销：可撤销交易列表（revoketradelist.htm）与撤销（revoke.htm）。
 * 只有本商户当日、尚未撤销的消费可撤销，且须用原交易的卡与其密码；撤销后金额退回卡上，交易记为"撤销"。
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Revoke implements Backend.Part {

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (path.equals("/service2/revoketradelist.htm")) {
			Backend.sendJson(ex, list(p));
		} else if (path.equals("/service2/revoke.htm")) {
			Backend.sendJson(ex, revoke(p));
		} else {
			return false;
		}
		return true;
	}

	/** 本商户当日未撤销的消费 */
	static boolean revocable(Map<String, Object> trade) {
		return Backend.d("merchantId").equals(trade.get("merchantId")) && "消费".equals(trade.get("tradeStatus"))
				&& String.valueOf(trade.get("recordTime")).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}

	/** 可撤销交易：telNo、signature=MD5(telNo+macKey)；新的在前 */
	static Map<String, Object> list(Map<String, String> p) {
		if (!Backend.d("telNo").equals(p.get("telNo"))) {
			return Backend.obj("respCode", "02", "msg", "该手机号未注册");
		}
		if (!Backend.md5(p.get("telNo") + Backend.d("macKey")).equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		List<Object> found = new ArrayList<Object>();
		BigDecimal total = BigDecimal.ZERO;
		for (int i = Backend.trades.size() - 1; i >= 0; i--) {
			Map<String, Object> trade = Backend.trades.get(i);
			if (revocable(trade)) {
				found.add(trade);
				total = total.add(new BigDecimal(String.valueOf(trade.get("amount"))));
			}
		}
		return Backend.obj("respCode", "00", "msg", "", "total", String.valueOf(found.size()),
				"totalAmount", total.setScale(2).toPlainString(), "tradeList", found);
	}

	/**
	 * 撤销：tradeId（原交易）、amount、track、psamNo、posSn、pin（同消费）、data55、telNo、
	 * signature=MD5(tradeId+amount+track+psamNo+posSn+pin+telNo+macKey)；回respCode、msg、tradeId、asn
	 */
	static Map<String, Object> revoke(Map<String, String> p) {
		if (!Backend.d("telNo").equals(p.get("telNo"))) {
			return Backend.obj("respCode", "02", "msg", "该手机号未注册");
		}
		String pin = URLDecoder.decode(String.valueOf(p.get("pin")), StandardCharsets.UTF_8);
		String track = String.valueOf(p.get("track"));
		if (!Backend.md5(p.get("tradeId") + p.get("amount") + track + p.get("psamNo") + p.get("posSn") + pin
				+ p.get("telNo") + Backend.d("macKey")).equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		Map<String, Object> trade = Pay.trade(p.get("tradeId"));
		if (trade == null || !revocable(trade)) {
			return Backend.obj("respCode", "12", "msg", "原交易不存在或不可撤销");
		}
		String asn = track.split("D")[0];
		if (!asn.equals(trade.get("asn"))) {
			return Backend.obj("respCode", "14", "msg", "卡号与原交易不符");
		}
		if (!Backend.d("card." + asn + ".pin").equals(Pay.decryptPin(pin))) {
			return Backend.obj("respCode", "55", "msg", "密码错误，请重新输入");
		}
		BigDecimal amount = new BigDecimal(String.valueOf(trade.get("amount")));
		if (p.get("amount") == null || amount.compareTo(new BigDecimal(p.get("amount"))) != 0) {
			return Backend.obj("respCode", "13", "msg", "金额与原交易不符");
		}
		BigDecimal balance = new BigDecimal(Backend.d("card." + asn + ".balance"));
		Backend.data.setProperty("card." + asn + ".balance", balance.add(amount).toPlainString());
		trade.put("tradeStatus", "撤销");
		return Backend.obj("respCode", "00", "msg", "撤销成功", "tradeId", trade.get("id"), "asn", asn);
	}
}
