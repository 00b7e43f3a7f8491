/*
 * 后台替身的信用卡还款：查询信用卡的额度与手续费（checkcredit.htm）、用刷的卡还款（repayment.htm），
 * 以及还款记录（cardtradetoday.htm、cardtradehistory.htm，记录类型"15"；别的类型不在这里答）。
 * 额度、手续费、次数与发卡行读自data.properties的repay.*；每笔还款连同信用卡号与手续费记入Backend.trades。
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

class Repayment implements Backend.Part {
	static final String TYPE = "15";

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (path.equals("/service2/checkcredit.htm")) {
			Backend.sendJson(ex, check(p));
		} else if (path.equals("/service2/repayment.htm")) {
			Backend.sendJson(ex, repay(p));
		} else if (path.equals("/service2/cardtradetoday.htm") && TYPE.equals(p.get("type"))) {
			Backend.sendJson(ex, today(p));
		} else if (path.equals("/service2/cardtradehistory.htm") && TYPE.equals(p.get("type"))) {
			Backend.sendJson(ex, history(p));
		} else {
			return false;
		}
		return true;
	}

	/** 额度查询：telNo、asn、signature=MD5(telNo+asn+macKey)；回HttpUtil.getCreditpoundage所读的infoMap与bankInfo */
	static Map<String, Object> check(Map<String, String> p) {
		if (!Backend.d("telNo").equals(p.get("telNo"))) {
			return Backend.obj("respCode", "02", "msg", "该手机号未注册");
		}
		String asn = String.valueOf(p.get("asn"));
		if (!Backend.md5(p.get("telNo") + asn + Backend.d("macKey")).equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		String[] bank = bank(asn);
		if (bank == null) {
			return Backend.obj("respCode", "14", "msg", "暂不支持该银行的信用卡");
		}
		return Backend.obj("respCode", "00", "msg", "",
				"infoMap", Backend.obj("asn", asn, "minAmount", Backend.d("repay.minAmount"),
						"maxAmount", Backend.d("repay.maxAmount"), "fee", Backend.d("repay.fee"),
						"bankName", bank[1], "bankCode", bank[0], "hfzq", Backend.d("repay.hfzq"),
						"dayTimes", Backend.d("repay.dayTimes"), "monthTimes", Backend.d("repay.monthTimes"),
						"dayRepayTimes", String.valueOf(times(asn, "yyyy-MM-dd")),
						"monthRepayTimes", String.valueOf(times(asn, "yyyy-MM"))),
				"bankInfo", Backend.obj("bankName", bank[1], "bankCode", bank[0]));
	}

	/**
	 * 还款：deviceType、asn（信用卡）、name、track（刷的卡：卡号D有效期…）、amount（还款额加手续费）、psamNo、fee、
	 * bankCode、posSn、pin、telNo、data55，signature=MD5(telNo+asn+amount+name+track+pin+psamNo+posSn+deviceType
	 * +data55+fee+bankCode+macKey)；name与pin比签名时多URL编码一次。从刷的卡扣款，回respCode、msg、tradeId
	 */
	static Map<String, Object> repay(Map<String, String> p) {
		if (!Backend.d("telNo").equals(p.get("telNo"))) {
			return Backend.obj("respCode", "02", "msg", "该手机号未注册");
		}
		String name = URLDecoder.decode(String.valueOf(p.get("name")), StandardCharsets.UTF_8);
		String pin = URLDecoder.decode(String.valueOf(p.get("pin")), StandardCharsets.UTF_8);
		String asn = String.valueOf(p.get("asn")), track = String.valueOf(p.get("track"));
		if (!Backend.md5(p.get("telNo") + asn + p.get("amount") + name + track + pin + p.get("psamNo") + p.get("posSn")
				+ p.get("deviceType") + p.get("data55") + p.get("fee") + p.get("bankCode") + Backend.d("macKey"))
				.equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		String[] bank = bank(asn);
		if (bank == null || !bank[0].equals(p.get("bankCode"))) {
			return Backend.obj("respCode", "14", "msg", "暂不支持该银行的信用卡");
		}
		BigDecimal fee = new BigDecimal(Backend.d("repay.fee"));
		BigDecimal amount = new BigDecimal(p.get("amount")).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal repaid = amount.subtract(fee);
		if (repaid.compareTo(new BigDecimal(Backend.d("repay.minAmount"))) < 0
				|| repaid.compareTo(new BigDecimal(Backend.d("repay.maxAmount"))) > 0) {
			return Backend.obj("respCode", "61", "msg", "还款金额须在" + Backend.d("repay.minAmount") + "元至"
					+ Backend.d("repay.maxAmount") + "元之间");
		}
		if (over("repay.dayTimes", times(asn, "yyyy-MM-dd")) || over("repay.monthTimes", times(asn, "yyyy-MM"))) {
			return Backend.obj("respCode", "65", "msg", "该卡还款次数已达上限");
		}
		String payer = track.split("D")[0];
		if (Backend.d("card." + payer + ".pin").isEmpty()) {
			return Backend.obj("respCode", "14", "msg", "无效卡号");
		}
		if (!Backend.d("card." + payer + ".pin").equals(Pay.decryptPin(pin))) {
			return Backend.obj("respCode", "55", "msg", "密码错误，请重新输入");
		}
		BigDecimal balance = new BigDecimal(Backend.d("card." + payer + ".balance"));
		if (amount.compareTo(balance) > 0) {
			return Backend.obj("respCode", "51", "msg", "余额不足");
		}
		Backend.data.setProperty("card." + payer + ".balance", balance.subtract(amount).toPlainString());
		Date now = new Date();
		String id = Pay.id(now);
		Pay.record(Backend.obj("id", id, "type", TYPE, "amount", repaid.toPlainString(), "fee", fee.toPlainString(),
				"asn", asn, "name", name, "payAsn", payer, "recordTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now),
				"tradeStatus", "还款成功", "csMethod", 0, "isResearch", "0"), p.get("psamNo"), bank[1]);
		return Backend.obj("respCode", "00", "msg", "还款成功", "tradeId", id);
	}

	/** 当日还款：telNo、type、signature=MD5(telNo+type+macKey) */
	static Map<String, Object> today(Map<String, String> p) {
		if (!Backend.md5(p.get("telNo") + p.get("type") + Backend.d("macKey")).equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		return list(p, new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 0, Integer.MAX_VALUE);
	}

	/**
	 * 历史还款：telNo、type、startDate、endDate、start、maxResult、cardAsn、tradeStatus，
	 * signature=MD5(telNo+startDate+endDate+start+maxResult+cardAsn+tradeStatus+type+macKey)；新的在前
	 */
	static Map<String, Object> history(Map<String, String> p) {
		if (!Backend.md5(p.get("telNo") + p.get("startDate") + p.get("endDate") + p.get("start") + p.get("maxResult")
				+ p.get("cardAsn") + p.get("tradeStatus") + p.get("type") + Backend.d("macKey")).equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		try {
			return list(p, "", Integer.parseInt(p.get("start")), Integer.parseInt(p.get("maxResult")));
		} catch (NumberFormatException e) {
			return Backend.obj("respCode", "04", "msg", "分页参数有误");
		}
	}

	/** 本商户的还款里记录时间以day开头、卡号合cardAsn（空即不限）的，新的在前，取first起的count笔；一笔也没有时回"01" */
	static Map<String, Object> list(Map<String, String> p, String day, int first, int count) {
		if (!Backend.d("telNo").equals(p.get("telNo"))) {
			return Backend.obj("respCode", "02", "msg", "该手机号未注册");
		}
		String card = p.get("cardAsn") == null ? "" : p.get("cardAsn");
		List<Object> found = new ArrayList<Object>();
		BigDecimal total = BigDecimal.ZERO;
		for (int i = Backend.trades.size() - 1; i >= 0; i--) {
			Map<String, Object> trade = Backend.trades.get(i);
			if (TYPE.equals(trade.get("type")) && String.valueOf(trade.get("recordTime")).startsWith(day)
					&& (card.isEmpty() || card.equals(trade.get("asn")))) {
				found.add(trade);
				total = total.add(new BigDecimal(String.valueOf(trade.get("amount"))));
			}
		}
		List<Object> page = found.subList(Math.min(first, found.size()), (int) Math.min((long) first + count, found.size()));
		if (page.isEmpty()) {
			return Backend.obj("respCode", "01", "msg", first == 0 ? "暂无还款记录" : "没有更多记录");
		}
		return Backend.obj("respCode", "00", "msg", "", "total", String.valueOf(found.size()),
				"totalAmount", total.setScale(2).toPlainString(), "tradeList", page);
	}

	/** 卡号前6位查发卡行：{银行代码, 银行名}，不认识的卡为null */
	static String[] bank(String asn) {
		String bank = asn.length() < 6 ? "" : Backend.d("repay.bin." + asn.substring(0, 6));
		return bank.isEmpty() ? null : bank.split(",");
	}

	/** 这张信用卡在本日（yyyy-MM-dd）或本月（yyyy-MM）已还的笔数 */
	static int times(String asn, String period) {
		String now = new SimpleDateFormat(period).format(new Date());
		int n = 0;
		for (Map<String, Object> trade : Backend.trades) {
			if (TYPE.equals(trade.get("type")) && asn.equals(trade.get("asn"))
					&& String.valueOf(trade.get("recordTime")).startsWith(now)) {
				n++;
			}
		}
		return n;
	}

	/** 次数上限（0不限）已用完 */
	static boolean over(String limit, int times) {
		int max = Integer.parseInt(Backend.d(limit));
		return max != 0 && times >= max;
	}
}
