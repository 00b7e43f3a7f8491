/*
 * 后台替身的结算部分：结算明细（由记下的交易里商户的收款结算而来）、T+0开通与列表、T+0提现（含首次提现的身份验证）与自动/手工模式。
 * T+0提现过的交易记为t0；是否已验证身份、结算模式记在data里（t0Checked、isRealtimeSettlement）。
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Settle implements Backend.Part {

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		String[] signed;
		if (name.equals("settlelist.htm")) {
			signed = new String[] { "telNo", "startDate", "endDate", "start", "maxResult" };
		} else if (name.equals("t0list.htm") || name.equals("t0check.htm")) {
			signed = new String[] { "telNo" };
		} else if (name.equals("t0cash.htm")) {
			signed = new String[] { "telNo", "tradeId" };
		} else if (name.equals("authWithdraw.htm")) {
			signed = new String[] { "telNo", "tradeId", "random" };
		} else if (name.equals("changet0model.htm")) {
			signed = new String[] { "telNo", "type" };
		} else if (name.equals("timelycheck.htm")) {
			// 姓名在应用里先编码过一次
			p.put("name", URLDecoder.decode(p.get("name"), StandardCharsets.UTF_8));
			signed = new String[] { "telNo", "tradeId", "name", "idno", "mobile", "random" };
		} else {
			return false;
		}
		StringBuilder factors = new StringBuilder();
		for (String key : signed) {
			factors.append(p.get(key) == null ? "" : p.get(key));
		}
		if (!Backend.d("telNo").equals(p.get("telNo"))) {
			Backend.sendJson(ex, Backend.obj("respCode", "02", "msg", "该手机号未注册"));
		} else if (!Backend.md5(factors + Backend.d("macKey")).equals(p.get("signature"))) {
			Backend.sendJson(ex, Backend.obj("respCode", "03", "msg", "签名错误"));
		} else if (name.equals("settlelist.htm")) {
			Backend.sendJson(ex, settleList(Integer.parseInt(p.get("start")), Integer.parseInt(p.get("maxResult"))));
		} else if (name.equals("t0list.htm")) {
			Backend.sendJson(ex, t0List());
		} else if (name.equals("t0check.htm")) {
			Backend.sendJson(ex, Backend.obj("respCode", "00", "msg", "恭喜您", "description", "交易款项可即时提现到结算卡",
					"amount", Backend.d("checkAmount"), "t0CheckName", Backend.d("t0CheckName"),
					"isRealtimeSettlement", Backend.d("isRealtimeSettlement")));
		} else if (name.equals("changet0model.htm")) {
			Backend.sendJson(ex, changeModel(p.get("type")));
		} else if (name.equals("timelycheck.htm")) {
			Backend.sendJson(ex, check(p));
		} else if (!"true".equals(Backend.d("t0Checked"))) {
			Backend.sendJson(ex, Backend.obj("respCode", "11", "msg", "首次T+0提现请先验证持卡人身份"));
		} else {
			Backend.sendJson(ex, withdraw(p.get("tradeId")));
		}
		return true;
	}

	static String today() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	/** 结算的只有商户的收款：刷卡与扫码收的、没有撤销的；手机充值（type 13）与信用卡还款（15）的钱不归商户 */
	static boolean receipt(Map<String, Object> trade) {
		return trade.get("type") == null && !"撤销".equals(trade.get("tradeStatus"));
	}

	/** 今天以前的收款已结算，今天的待结算，T+0提现过的即时结算 */
	static Map<String, Object> settleList(int start, int maxResult) {
		List<Object> list = new ArrayList<Object>();
		BigDecimal total = BigDecimal.ZERO;
		int skipped = 0;
		for (int i = Backend.trades.size() - 1; i >= 0 && list.size() < maxResult; i--) {
			Map<String, Object> trade = Backend.trades.get(i);
			if (!receipt(trade) || skipped++ < start) {
				continue;
			}
			String time = String.valueOf(trade.get("recordTime"));
			String status = "true".equals(trade.get("t0")) ? "T+0已结算" : time.startsWith(today()) ? "待结算" : "已结算";
			list.add(Backend.obj("id", trade.get("id"), "amount", trade.get("amount"), "status", status,
					"recordTime", time, "remark", ""));
			total = total.add(new BigDecimal(String.valueOf(trade.get("amount"))));
		}
		return Backend.obj("respCode", "00", "msg", "", "total", String.valueOf(list.size()),
				"totalAmount", total.setScale(2).toPlainString(), "tradeList", list);
	}

	/** 今天还没结算的收款，可T+0提现 */
	static Map<String, Object> t0List() {
		List<Object> list = new ArrayList<Object>();
		BigDecimal total = BigDecimal.ZERO;
		for (Map<String, Object> trade : Backend.trades) {
			if (receipt(trade) && String.valueOf(trade.get("recordTime")).startsWith(today()) && !"true".equals(trade.get("t0"))) {
				list.add(Backend.obj("id", trade.get("id"), "amount", trade.get("amount"), "asn", trade.get("asn"),
						"recordTime", trade.get("recordTime"), "isResearch", "false", "csMethod", 1,
						"tradeStatus", trade.get("tradeStatus")));
				total = total.add(new BigDecimal(String.valueOf(trade.get("amount"))));
			}
		}
		return Backend.obj("respCode", "00", "msg", "", "total", String.valueOf(list.size()),
				"totalAmount", total.setScale(2).toPlainString(), "tradeList", list);
	}

	static Map<String, Object> withdraw(String tradeId) {
		for (Map<String, Object> trade : Backend.trades) {
			if (String.valueOf(trade.get("id")).equals(tradeId) && receipt(trade)) {
				if ("true".equals(trade.get("t0")) || !String.valueOf(trade.get("recordTime")).startsWith(today())) {
					return Backend.obj("respCode", "12", "msg", "该交易已结算");
				}
				trade.put("t0", "true");
				return Backend.obj("respCode", "00", "msg", "提现成功");
			}
		}
		return Backend.obj("respCode", "14", "msg", "没有这笔交易");
	}

	/** 持卡人姓名、身份证号（要验证手机号时还有手机号）与商户登记的相符才提现 */
	static Map<String, Object> check(Map<String, String> p) {
		String[] owner = Backend.d("t0CheckName").split(",");
		if (!owner[0].equals(p.get("name")) || !owner[1].equalsIgnoreCase(p.get("idno"))
				|| (p.get("mobile") != null && !Backend.d("telNo").equals(p.get("mobile")))) {
			return Backend.obj("respCode", "05", "msg", "持卡人信息与结算账户不符");
		}
		Backend.data.setProperty("t0Checked", "true");
		return withdraw(p.get("tradeId"));
	}

	/** 快捷支付付验证金额（绑卡时type为4）：金额相符时把卡的持卡人姓名、证件号登记为T+0持卡人 */
	static Map<String, Object> holder(Map<String, String> p) {
		if (p.get("amount") == null || new BigDecimal(Backend.d("checkAmount")).compareTo(new BigDecimal(p.get("amount"))) != 0) {
			return Backend.obj("respCode", "07", "msg", "验证金额有误");
		}
		Backend.data.setProperty("t0CheckName", p.get("name") + "," + p.get("idno"));
		return Backend.obj("respCode", "00", "msg", "验证金额已支付");
	}

	/** opent0开通；handt02autot0改为自动（1），autot02handt0改为手工（2） */
	static Map<String, Object> changeModel(String type) {
		if ("handt02autot0".equals(type)) {
			Backend.data.setProperty("isRealtimeSettlement", "1");
		} else if ("autot02handt0".equals(type)) {
			Backend.data.setProperty("isRealtimeSettlement", "2");
		} else if (!"opent0".equals(type)) {
			return Backend.obj("respCode", "06", "msg", "不支持的操作");
		}
		return Backend.obj("respCode", "00", "msg", "", "isRealtimeSettlement", Backend.d("isRealtimeSettlement"));
	}
}
