/*
 * 后台替身的调单部分：收单方对商户交易发起的调单（种子在data.properties的invoke.N），
 * 应答调单列表invokelist.htm与调单详情invokedetail.htm（参数reqstr、signature=MD5(reqstr+macKey)）。
 * 一笔调单要的资料都已上传（uploadphoto.htm收下的图片里entityId为交易号、entityName为资料类型）即为已回复。
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Invoke implements Backend.Part {
	/** 调单状态：1待回复 2已回复（0为全部） */
	static final String[] STATUS = { "", "待回复", "已回复" };

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (!path.equals("/service2/invokelist.htm") && !path.equals("/service2/invokedetail.htm")) {
			return false;
		}
		String reqstr = URLDecoder.decode(String.valueOf(p.get("reqstr")), StandardCharsets.UTF_8);
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : reqstr.split("&")) {
			int i = pair.indexOf('=');
			q.put(pair.substring(0, Math.max(i, 0)), pair.substring(i + 1));
		}
		if (!Backend.d("telNo").equals(q.get("telNo"))) {
			Backend.sendJson(ex, Backend.obj("respCode", "02", "msg", "该手机号未注册"));
		} else if (!Backend.md5(reqstr + Backend.d("macKey")).equals(p.get("signature"))) {
			Backend.sendJson(ex, Backend.obj("respCode", "03", "msg", "签名错误"));
		} else if (path.endsWith("invokelist.htm")) {
			Backend.sendJson(ex, list(q));
		} else {
			Backend.sendJson(ex, detail(q.get("tradeId")));
		}
		return true;
	}

	/** 按交易日期、回复截止日与状态筛选，从start起取maxResult笔 */
	static Map<String, Object> list(Map<String, String> q) {
		List<Object> rows = new ArrayList<Object>();
		for (String[] f : seeds()) {
			String date = f[3].substring(0, 10);
			String status = answered(f) ? "2" : "1";
			if ((q.get("startDate").isEmpty() || date.compareTo(q.get("startDate")) >= 0)
					&& (q.get("endDate").isEmpty() || date.compareTo(q.get("endDate")) <= 0)
					&& (q.get("dealEndDate").isEmpty() || f[5].compareTo(q.get("dealEndDate")) <= 0)
					&& ("0".equals(q.get("riskStatus")) || status.equals(q.get("riskStatus")))) {
				rows.add(java.util.Arrays.asList(f[0], f[2], f[1], f[3], STATUS[Integer.parseInt(status)]));
			}
		}
		int start = Math.min(Integer.parseInt(q.get("start")), rows.size());
		int end = Math.min(start + Integer.parseInt(q.get("maxResult")), rows.size());
		List<Object> columns = new ArrayList<Object>();
		for (String name : new String[] { "tradeId", "cardAsn", "amount", "recordTime", "risk_status" }) {
			columns.add(Backend.obj("name", name));
		}
		return Backend.obj("respCode", "00", "msg", "", "total", String.valueOf(rows.size()),
				"columns", columns, "objects", new ArrayList<Object>(rows.subList(start, end)));
	}

	/** 一笔调单的交易、原因、要的资料（已回复时为空）与签名图片（十六进制） */
	static Map<String, Object> detail(String tradeId) {
		for (String[] f : seeds()) {
			if (f[0].equals(tradeId)) {
				List<Object> types = new ArrayList<Object>();
				if (!answered(f)) {
					for (String type : f[7].split(",")) {
						types.add(Backend.obj("type", type.split(":")[0], "value", type.split(":")[1]));
					}
				}
				byte[] sign = photo(tradeId, "mobile_pay");
				return Backend.obj("respCode", "00", "msg", "", "merchantName", Backend.d("merchantName"),
						"merchantId", Backend.d("merchantId"), "posNo", "", "issuer", "", "asn", f[2],
						"tradeStatus", "消费成功", "id", f[0], "recordTime", f[3], "authCode", f[4],
						"thirdSerialNo", "", "amount", f[1], "riskStatus", STATUS[answered(f) ? 2 : 1],
						"endTime", f[5], "needInfo", f[6],
						"image", sign == null ? "" : String.format("%0" + sign.length * 2 + "x", new BigInteger(1, sign)),
						"tradeInvokeType", types);
			}
		}
		return Backend.obj("respCode", "04", "msg", "没有这笔调单");
	}

	static List<String[]> seeds() {
		List<String[]> seeds = new ArrayList<String[]>();
		for (int i = 1; !Backend.d("invoke." + i).isEmpty(); i++) {
			seeds.add(Backend.d("invoke." + i).split("\\|"));
		}
		return seeds;
	}

	/** 种子里已回复，或要的资料都已上传 */
	static boolean answered(String[] f) {
		if (Boolean.parseBoolean(f[8])) {
			return true;
		}
		for (String type : f[7].split(",")) {
			if (photo(f[0], type.split(":")[0]) == null) {
				return false;
			}
		}
		return true;
	}

	/** 这笔交易最后上传的这类图片 */
	static byte[] photo(String tradeId, String entityName) {
		byte[] image = null;
		for (Map<String, Object> photo : Backend.photos) {
			if (tradeId.equals(photo.get("entityId")) && entityName.equals(photo.get("entityName"))) {
				image = (byte[]) photo.get("image");
			}
		}
		return image;
	}
}
