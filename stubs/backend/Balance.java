/*
 * 后台替身的余额查询（balance.htm）、芯片卡交易的发卡行数据与回写（writeback.htm）。
 * 余额读自data.properties（card.卡号.balance），密码同Pay；芯片卡的消费应答带emvData（8A、91），
 * 91由55域里的ARQC（9F26）算出，读卡器的卡片以同一算法验证；回写的结果记在交易上。
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Balance implements Backend.Part {
	/** 授权应答码"00"（ASCII的十六进制） */
	static final String ARC = "3030";

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (path.equals("/service2/balance.htm")) {
			Backend.sendJson(ex, balance(p));
		} else if (path.equals("/service2/writeback.htm")) {
			Backend.sendJson(ex, writeBack(p));
		} else {
			return false;
		}
		return true;
	}

	/** track、psamNo、posSn、pin、telNo、data55、signature=MD5(track+psamNo+posSn+pin+telNo+macKey)；回asn与msg（余额） */
	static Map<String, Object> balance(Map<String, String> p) {
		if (!Backend.d("telNo").equals(p.get("telNo"))) {
			return Backend.obj("respCode", "02", "msg", "该手机号未注册");
		}
		String pin = URLDecoder.decode(String.valueOf(p.get("pin")), StandardCharsets.UTF_8);
		String track = String.valueOf(p.get("track"));
		if (!Backend.md5(track + p.get("psamNo") + p.get("posSn") + pin + p.get("telNo") + Backend.d("macKey"))
				.equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		String asn = track.split("D")[0];
		if (Backend.d("card." + asn + ".pin").isEmpty()) {
			return Backend.obj("respCode", "14", "msg", "无效卡号");
		}
		if (!Backend.d("card." + asn + ".pin").equals(Pay.decryptPin(pin))) {
			return Backend.obj("respCode", "55", "msg", "密码错误，请重新输入");
		}
		return Backend.obj("respCode", "00", "asn", asn, "msg", Backend.d("card." + asn + ".balance"));
	}

	/** 55域带ARQC（9F26）的芯片卡交易：回8A与91（ARPC+8A），否则null */
	static Map<String, Object> emvData(String data55) {
		int i = data55 == null ? -1 : data55.indexOf("9F2608");
		if (i < 0 || data55.length() < i + 22) {
			return null;
		}
		String arqc = data55.substring(i + 6, i + 22);
		return Backend.obj("t8a", ARC, "t91", Backend.md5(arqc + ARC).substring(0, 16).toUpperCase() + ARC);
	}

	/**
	 * telNo、psamNo、result（0卡片接受/1拒绝）、resultScript、icData、deviceType、tradeId、
	 * signature=MD5(telNo+psamNo+result+resultScript+icData+deviceType+tradeId+macKey)
	 */
	static Map<String, Object> writeBack(Map<String, String> p) {
		if (!Backend.md5(p.get("telNo") + p.get("psamNo") + p.get("result") + p.get("resultScript") + p.get("icData")
				+ p.get("deviceType") + p.get("tradeId") + Backend.d("macKey")).equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		Map<String, Object> trade = Pay.trade(p.get("tradeId"));
		if (trade == null) {
			return Backend.obj("respCode", "25", "msg", "交易不存在");
		}
		trade.put("writeBack", p.get("result"));
		trade.put("icData", p.get("icData"));
		return Backend.obj("respCode", "00", "msg", "回写成功", "tradeId", p.get("tradeId"));
	}
}
