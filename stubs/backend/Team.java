/*
 * 后台替身的推荐团队部分（我要赚钱）：团队概况、各等级下线按状态列表与查询、团队交易的分润。
 * 推荐关系与成员交易读自data.properties的member.*、memberTrade.*。
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Team implements Backend.Part {
	static final String[] STATUS = { "审核中", "认证通过", "", "未完善", "未激活" };

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (!path.startsWith("/api/jupos/getsubuser")) {
			return false;
		}
		if (!Backend.d("merchantId").equals(p.get("MerchantId"))) {
			Backend.sendJson(ex, Backend.obj("respCode", "02", "msg", "商户不存在"));
		} else if (path.equals("/api/jupos/getsubuserinfo.html")) {
			Backend.sendJson(ex, info());
		} else if (path.equals("/api/jupos/getsubuserlist.html")) {
			Backend.sendJson(ex, list(p));
		} else if (path.equals("/api/jupos/getsubuserfenrun.html")) {
			Backend.sendJson(ex, fenrun(p));
		} else {
			return false;
		}
		return true;
	}

	/** 团队成员：手机号 → {姓名,等级,状态,注册时间,推荐人} */
	static Map<String, String[]> members() {
		Map<String, String[]> members = new TreeMap<String, String[]>();
		for (String key : Backend.data.stringPropertyNames()) {
			if (key.startsWith("member.")) {
				members.put(key.substring(7), Backend.d(key).split(","));
			}
		}
		return members;
	}

	/** 直接推荐的是本商户，间接推荐的是团队里的别人 */
	static boolean direct(String[] member) {
		return member[4].equals(Backend.d("telNo"));
	}

	static Map<String, Object> info() {
		Map<String, String[]> members = members();
		int[][] counts = new int[4][2];
		for (String[] m : members.values()) {
			counts[Integer.parseInt(m[1])][direct(m) ? 0 : 1]++;
		}
		BigDecimal total = BigDecimal.ZERO;
		for (String[] t : trades(null)) {
			total = total.add(new BigDecimal(t[2]));
		}
		return Backend.obj("respCode", "00", "msg", "", "userlevel", Backend.d("team.level"),
				"numtrade", total.setScale(2).toPlainString(), "num", String.valueOf(members.size()),
				"exmsg", Backend.d("team.exmsg"), "prname", Backend.d("team.prname"), "prtelNo", Backend.d("team.prtelNo"),
				"lowNum1", String.valueOf(counts[1][0]), "lowNum2", String.valueOf(counts[1][1]),
				"midNum1", String.valueOf(counts[2][0]), "midNum2", String.valueOf(counts[2][1]),
				"higNum1", String.valueOf(counts[3][0]), "higNum2", String.valueOf(counts[3][1]));
	}

	/** 某等级（type）的成员，按状态（2为全部）、姓名、手机号筛选 */
	static Map<String, Object> list(Map<String, String> p) {
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, String[]> e : members().entrySet()) {
			String[] m = e.getValue();
			if (matches(e.getKey(), m, p) && (p.get("type") == null || m[1].equals(p.get("type")))
					&& (p.get("status") == null || "2".equals(p.get("status")) || m[2].equals(p.get("status")))) {
				list.add(Backend.obj("name", m[0], "mobile", e.getKey(),
						"status", STATUS[Integer.parseInt(m[2])], "registerTime", m[3]));
			}
		}
		return Backend.obj("respCode", "00", "msg", "", "max", String.valueOf(list.size()), "list", list);
	}

	static boolean matches(String mobile, String[] m, Map<String, String> p) {
		return (p.get("name") == null || p.get("name").isEmpty() || m[0].equals(p.get("name")))
				&& (p.get("mobile") == null || p.get("mobile").isEmpty() || mobile.equals(p.get("mobile")));
	}

	/** 团队（或查询到的成员）交易：{手机号,日期,金额} */
	static List<String[]> trades(Map<String, String> p) {
		Map<String, String[]> members = members();
		List<String[]> trades = new ArrayList<String[]>();
		for (String key : Backend.data.stringPropertyNames()) {
			if (key.startsWith("memberTrade.")) {
				String[] t = Backend.d(key).split(",");
				if (p == null || matches(t[0], members.get(t[0]), p)) {
					trades.add(t);
				}
			}
		}
		return trades;
	}

	/** 分润：按日合计交易额乘分润比例；今天以前的已结算 */
	static Map<String, Object> fenrun(Map<String, String> p) {
		Map<String, BigDecimal> byDate = new TreeMap<String, BigDecimal>();
		BigDecimal total = BigDecimal.ZERO;
		List<String[]> trades = trades(p);
		for (String[] t : trades) {
			BigDecimal amount = new BigDecimal(t[2]);
			total = total.add(amount);
			BigDecimal day = byDate.get(t[1]);
			byDate.put(t[1], (day == null ? BigDecimal.ZERO : day).add(amount));
		}
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		BigDecimal rate = new BigDecimal(Backend.d("team.rate"));
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, BigDecimal> e : byDate.entrySet()) {
			list.add(Backend.obj("statDate", e.getKey(),
					"txAmount", e.getValue().multiply(rate).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(),
					"status", e.getKey().compareTo(today) < 0 ? "已结算" : "未结算"));
		}
		return Backend.obj("respCode", "00", "msg", "", "numtrade", total.setScale(2).toPlainString(),
				"num", String.valueOf(trades.size()), "list", list);
	}
}
