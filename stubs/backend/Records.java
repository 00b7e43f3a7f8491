/*
 * 后台替身的交易记录：历史交易的分页查询（historytradelist.htm）与交易详情（tradedetail.htm），
 * 都从Backend.trades里记下的交易答出；详情的签名图是上传图片里entityType为Trade、entityId为交易号的最后一张。
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Records implements Backend.Part {

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (path.equals("/service2/historytradelist.htm")) {
			Backend.sendJson(ex, history(p));
		} else if (path.equals("/service2/tradedetail.htm")) {
			Backend.sendJson(ex, detail(p));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 历史交易：telNo、startDate、endDate（yyyyMMdd，可空）、start、maxResult、cardAsn、tradeStatus（可空）、
	 * signature=MD5(telNo+startDate+endDate+start+maxResult+cardAsn+tradeStatus+macKey)；新的在前
	 */
	static Map<String, Object> history(Map<String, String> p) {
		String start = str(p.get("start")), max = str(p.get("maxResult"));
		String from = str(p.get("startDate")), to = str(p.get("endDate"));
		String card = str(p.get("cardAsn")), status = str(p.get("tradeStatus"));
		if (!Backend.d("telNo").equals(p.get("telNo"))) {
			return Backend.obj("respCode", "02", "msg", "该手机号未注册");
		}
		if (!Backend.md5(p.get("telNo") + from + to + start + max + card + status + Backend.d("macKey"))
				.equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		int first, count;
		try {
			first = Integer.parseInt(start);
			count = Integer.parseInt(max);
		} catch (NumberFormatException e) {
			return Backend.obj("respCode", "04", "msg", "分页参数有误");
		}
		List<Object> found = new ArrayList<Object>();
		BigDecimal total = BigDecimal.ZERO;
		for (int i = Backend.trades.size() - 1; i >= 0; i--) {
			Map<String, Object> trade = Backend.trades.get(i);
			String day = String.valueOf(trade.get("recordTime")).substring(0, 10).replace("-", "");
			if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)
					&& (card.isEmpty() || card.equals(trade.get("asn")))
					&& (status.isEmpty() || status.equals(trade.get("tradeStatus")))) {
				found.add(trade);
				total = total.add(new BigDecimal(String.valueOf(trade.get("amount"))));
			}
		}
		List<Object> page = found.subList(Math.min(first, found.size()), Math.min(first + count, found.size()));
		return Backend.obj("respCode", "00", "msg", "", "total", String.valueOf(found.size()),
				"totalAmount", total.setScale(2).toPlainString(), "tradeList", page);
	}

	/** 交易详情：telNo、tradeId、signature=MD5(tradeId+telNo+macKey)；回HttpUtil.getReceiptInfo所读的字段 */
	static Map<String, Object> detail(Map<String, String> p) {
		if (!Backend.d("telNo").equals(p.get("telNo"))) {
			return Backend.obj("respCode", "02", "msg", "该手机号未注册");
		}
		if (!Backend.md5(p.get("tradeId") + p.get("telNo") + Backend.d("macKey")).equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		for (Map<String, Object> trade : Backend.trades) {
			if (String.valueOf(trade.get("id")).equals(p.get("tradeId"))) {
				Map<String, Object> reply = Backend.obj("respCode", "00", "msg", "",
						"merchantName", Backend.d("merchantName"), "merchantId", Backend.d("merchantId"),
						"image", signature(p.get("tradeId")));
				reply.putAll(trade);
				return reply;
			}
		}
		return Backend.obj("respCode", "05", "msg", "交易不存在");
	}

	/** 这笔交易最后上传的签名图，十六进制；没有时为空 */
	static String signature(String tradeId) {
		StringBuilder hex = new StringBuilder();
		for (Map<String, Object> photo : Backend.photos) {
			if ("Trade".equals(photo.get("entityType")) && tradeId.equals(photo.get("entityId"))) {
				hex.setLength(0);
				for (byte b : (byte[]) photo.get("image")) {
					hex.append(String.format("%02x", b & 0xff));
				}
			}
		}
		return hex.toString();
	}

	static String str(String s) {
		return s == null ? "" : s;
	}
}
