/*
 * 后台替身的手机充值：刷NFC卡充值（recharge.htm，按消费pay.htm扣卡付款，再把交易记为充值）、微信付款的充值
 * （phonefeewxpay.htm下单，单在Wallet.java的微信支付服务器上付成时记为充值）、快捷支付的充值（QuickPay绑卡时付）与充值记录
 * （cardtradetoday.htm、cardtradehistory.htm里type为13的查询）。每笔充值记在Backend.trades里，
 * 带type=13、充值号码topupTelNo、面值faceAmount与付款方式payWay。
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Recharge implements Backend.Part {

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (path.equals("/service2/recharge.htm")) {
			Backend.sendJson(ex, recharge(p));
		} else if (path.equals("/service2/phonefeewxpay.htm")) {
			Backend.sendJson(ex, weChatOrder(p));
		} else if (!"13".equals(p.get("type"))) {
			return false;
		} else if (path.equals("/service2/cardtradetoday.htm")) {
			Backend.sendJson(ex, records(p, p.get("telNo") + "13", true));
		} else if (path.equals("/service2/cardtradehistory.htm")) {
			Backend.sendJson(ex, records(p, p.get("telNo") + p.get("startDate") + p.get("endDate") + p.get("start")
					+ p.get("maxResult") + p.get("cardAsn") + p.get("tradeStatus") + "13", false));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 刷卡充值：telNo、topupTelNo、amount（面值）、realAmount（实付，从卡上扣）、track、pin、psamNo、posSn、deviceType、data55、
	 * signature=MD5(telNo+topupTelNo+amount+realAmount+track+pin+psamNo+posSn+deviceType+data55+macKey)
	 */
	static Map<String, Object> recharge(Map<String, String> p) {
		if (!Backend.d("telNo").equals(p.get("telNo"))) {
			return Backend.obj("respCode", "02", "msg", "该手机号未注册");
		}
		String pin = URLDecoder.decode(String.valueOf(p.get("pin")), StandardCharsets.UTF_8);
		if (!Backend.md5(p.get("telNo") + p.get("topupTelNo") + p.get("amount") + p.get("realAmount") + p.get("track")
				+ pin + p.get("psamNo") + p.get("posSn") + p.get("deviceType") + p.get("data55") + Backend.d("macKey")).equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		if (p.get("topupTelNo") == null || !p.get("topupTelNo").matches("1\\d{10}")) {
			return Backend.obj("respCode", "13", "msg", "充值号码有误");
		}
		// 扣卡同消费：按pay.htm的参数与签名交给Pay
		Map<String, String> sale = new HashMap<String, String>(p);
		sale.put("billNo", p.get("topupTelNo"));
		sale.put("amount", p.get("realAmount"));
		sale.put("signature", Backend.md5(sale.get("billNo") + sale.get("amount") + p.get("track") + p.get("psamNo")
				+ p.get("posSn") + pin + p.get("telNo") + Backend.d("macKey")));
		Map<String, Object> reply = Pay.pay(sale);
		if ("00".equals(reply.get("respCode"))) {
			topup(Pay.trade(String.valueOf(reply.get("tradeId"))), p.get("topupTelNo"), p.get("amount"), "NFC");
			reply.put("msg", "充值成功");
		}
		return reply;
	}

	/**
	 * 微信付款下单：telNo、fee（面值）、realfee（实付，分）、phone（充值号码）、
	 * signature=MD5("fee="+fee+"&phone="+phone+"&realfee="+realfee+"&telNo="+telNo)
	 */
	static Map<String, Object> weChatOrder(Map<String, String> p) {
		if (!Backend.d("telNo").equals(p.get("telNo"))) {
			return Backend.obj("respCode", "02", "msg", "该手机号未注册");
		}
		if (!Backend.md5("fee=" + p.get("fee") + "&phone=" + p.get("phone") + "&realfee=" + p.get("realfee") + "&telNo="
				+ p.get("telNo")).equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		if (p.get("phone") == null || !p.get("phone").matches("1\\d{10}") || !String.valueOf(p.get("realfee")).matches("[1-9]\\d*")) {
			return Backend.obj("respCode", "13", "msg", "充值号码或金额有误");
		}
		Map<String, Object> reply = Wallet.order("TEL", "手机充值", new BigDecimal(p.get("realfee")), p.get("realfee"));
		Map<String, Object> order = Wallet.orders.get(reply.get("out_trade_no"));
		order.put("topupTelNo", p.get("phone"));
		order.put("faceAmount", p.get("fee"));
		return reply;
	}

	/** 微信支付服务器付成一张单：是手机充值的单就记下这笔充值（amount为实付的元），回true */
	static boolean paid(Map<String, Object> order, String amount) {
		if (!order.containsKey("topupTelNo")) {
			return false;
		}
		Map<String, Object> trade = Backend.obj("id", order.get("out_trade_no"), "amount", amount, "asn", "",
				"recordTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "tradeStatus", "微信收款",
				"isResearch", "0", "csMethod", Integer.valueOf(0));
		topup(trade, String.valueOf(order.get("topupTelNo")), String.valueOf(order.get("faceAmount")), "微信");
		Pay.record(trade, null, "");
		return true;
	}

	/** 快捷支付的充值（绑卡时type为13）：pan、amount（实付）、chargeAmount（面值）、chargephone（充值号码） */
	static Map<String, Object> quickPay(Map<String, String> p) {
		if (p.get("chargephone") == null || !p.get("chargephone").matches("1\\d{10}")
				|| !Backend.isAmount(p.get("amount"))) {
			return Backend.obj("respCode", "13", "msg", "充值号码或金额有误");
		}
		Date now = new Date();
		String id = Pay.id(now);
		Map<String, Object> trade = Backend.obj("id", id, "amount", new BigDecimal(p.get("amount")).setScale(2).toPlainString(),
				"asn", p.get("pan"), "recordTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now),
				"tradeStatus", "快捷支付", "isResearch", "0", "csMethod", Integer.valueOf(0));
		topup(trade, p.get("chargephone"), p.get("chargeAmount"), "快捷支付");
		Pay.record(trade, null, Pay.issuer(p.get("pan")));
		return Backend.obj("respCode", "00", "msg", "充值成功", "tradeId", id);
	}

	/** 把一笔已付的交易记为充值 */
	static void topup(Map<String, Object> trade, String topupTelNo, String faceAmount, String payWay) {
		trade.put("type", "13");
		trade.put("topupTelNo", topupTelNo);
		trade.put("faceAmount", faceAmount);
		trade.put("payWay", payWay);
	}

	/** 充值记录（新的在前）：当日的全部，或历史的一页（start、maxResult）；每条的asn为充值号码，amount为面值 */
	static Map<String, Object> records(Map<String, String> p, String signed, boolean today) {
		if (!Backend.d("telNo").equals(p.get("telNo"))) {
			return Backend.obj("respCode", "02", "msg", "该手机号未注册");
		}
		if (!Backend.md5(signed + Backend.d("macKey")).equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<Object> found = new ArrayList<Object>();
		BigDecimal total = BigDecimal.ZERO;
		for (int i = Backend.trades.size() - 1; i >= 0; i--) {
			Map<String, Object> trade = Backend.trades.get(i);
			if ("13".equals(trade.get("type")) && (!today || String.valueOf(trade.get("recordTime")).startsWith(day))) {
				found.add(Backend.obj("id", trade.get("id"), "asn", trade.get("topupTelNo"), "amount", trade.get("faceAmount"),
						"recordTime", trade.get("recordTime"), "isResearch", "0", "tradeStatus", trade.get("payWay")));
				total = total.add(new BigDecimal(String.valueOf(trade.get("faceAmount"))));
			}
		}
		String count = String.valueOf(found.size());
		if (!today) {
			int first = Integer.parseInt(p.get("start")), max = Integer.parseInt(p.get("maxResult"));
			found = found.subList(Math.min(first, found.size()), Math.min(first + max, found.size()));
		}
		return Backend.obj("respCode", "00", "msg", "", "total", count,
				"totalAmount", total.setScale(2).toPlainString(), "tradeList", found);
	}
}
