/*
 * 后台替身的工单部分（server.example:26008 的 /api/jupos/workorder/*.html）：工单分类与各分类的常见问题读自
 * data.properties（workorder.*），商户提交的工单及其对话、图片、状态与评价只存在内存里。
 * 客服的答复：工单提交后，客服按data.properties里该分类的答复（workorder.reply.分类号）回一条，工单待确认。
 * 对话里的图片存进Backend.photos，由 /workorder/photo/编号.jpg（files.example:26008）取回。
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

class WorkOrder implements Backend.Part {
	static final String PATH = "/api/jupos/workorder/";
	static final String[] STATUS = { "", "处理中", "待反馈", "待确认", "待评价", "已关闭" };
	/** 工单（新的在后）：id、status、content、cateGoryId、cateGoryTitle、cateGoryText、occurTime、mobile、email、closeTime、evaluate、records */
	static final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (path.startsWith("/workorder/photo/")) {
			int n = Integer.parseInt(path.replaceAll("\\D", "")) - 1;
			Backend.send(ex, 200, "image/jpeg", (byte[]) Backend.photos.get(n).get("image"));
			return true;
		}
		if (!path.startsWith(PATH)) {
			return false;
		}
		String name = path.substring(PATH.length());
		if (name.equals("query_categories_list.html")) {
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<String, Object> e : Backend.group("workorder.category.").entrySet()) {
				list.add(Backend.obj("id", e.getKey(), "title", e.getValue(), "content", ""));
			}
			Backend.sendJson(ex, Backend.obj("respCode", "00", "cateGoriesList", list));
		} else if (name.equals("query_subcategories_list.html")) {
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<String, Object> e : Backend.group("workorder.question." + p.get("id") + ".").entrySet()) {
				String[] q = ((String) e.getValue()).split("\\|", 2);
				list.add(Backend.obj("id", e.getKey(), "title", q[0], "workCateGoryContent", q.length > 1 ? q[1] : ""));
			}
			Backend.sendJson(ex, Backend.obj("respCode", "00", "subCateGories", list));
		} else if (!Backend.d("telNo").equals(p.get("telNo"))
				|| !Backend.md5(p.get("telNo") + Backend.d("macKey")).equals(p.get("signature"))) {
			Backend.sendJson(ex, Backend.obj("respCode", "03", "msg", "签名错误"));
		} else if (name.equals("submit.html")) {
			Backend.sendJson(ex, submit(p));
		} else if (name.equals("query_list.html")) {
			List<Object> list = new ArrayList<Object>();
			for (int i = orders.size() - 1; i >= 0; i--) {
				Map<String, Object> o = orders.get(i);
				list.add(Backend.obj("id", o.get("id"), "status", o.get("status"), "content", o.get("content"),
						"cateGoryTitle", o.get("cateGoryTitle"), "occurTime", o.get("occurTime"),
						"statusText", STATUS[Integer.parseInt((String) o.get("status"))]));
			}
			Backend.sendJson(ex, Backend.obj("respCode", "00", "total", String.valueOf(list.size()), "wordOrderList", list));
		} else {
			Map<String, Object> o = find(p.get("id"));
			if (o == null) {
				Backend.sendJson(ex, Backend.obj("respCode", "06", "msg", "工单不存在"));
			} else if (name.equals("query_detail.html")) {
				Map<String, Object> detail = Backend.obj("id", o.get("id"), "occurTime", o.get("occurTime"),
						"status", o.get("status"), "statusText", STATUS[Integer.parseInt((String) o.get("status"))],
						"content", o.get("content"), "mobile", o.get("mobile"), "email", o.get("email"),
						"closeTime", o.get("closeTime"), "cateGoryText", o.get("cateGoryText"),
						"submitName", Backend.d("merchantName"));
				Backend.sendJson(ex, Backend.obj("respCode", "00", "workOrder", detail, "workRecordList", o.get("records")));
			} else if ("5".equals(o.get("status"))) {
				Backend.sendJson(ex, Backend.obj("respCode", "07", "msg", "工单已关闭"));
			} else if (name.equals("reply.html")) {
				Backend.sendJson(ex, reply(o, p));
			} else if (name.equals("evaluate.html")) {
				Backend.sendJson(ex, evaluate(o, p.get("evaluate")));
			} else if (name.equals("close.html")) {
				o.put("status", "5");
				o.put("closeTime", now());
				Backend.sendJson(ex, Backend.obj("respCode", "00", "msg", "工单已关闭"));
			} else {
				return false;
			}
		}
		return true;
	}

	/** 新工单：cateGoryId、subCateGoryId、content、mobile、email、photo（BASE64，可无） */
	static Map<String, Object> submit(Map<String, String> p) {
		String title = Backend.d("workorder.category." + p.get("cateGoryId"));
		if (title.isEmpty()) {
			return Backend.obj("respCode", "04", "msg", "没有这个问题分类");
		}
		if (p.get("content") == null || p.get("content").trim().isEmpty()) {
			return Backend.obj("respCode", "05", "msg", "请描述遇到的问题");
		}
		String question = Backend.d("workorder.question." + p.get("cateGoryId") + "." + p.get("subCateGoryId"));
		Map<String, Object> o = Backend.obj("id", String.valueOf(20001 + orders.size()), "status", "1",
				"content", p.get("content"), "cateGoryTitle", title,
				"cateGoryText", question.isEmpty() ? title : title + "/" + question.split("\\|")[0],
				"occurTime", now(), "mobile", p.get("mobile"), "email", p.get("email"), "closeTime", "",
				"records", new ArrayList<Object>());
		Map<String, Object> refused = reply(o, p);
		if (refused.get("respCode").equals("00")) {
			orders.add(o);
			String answer = Backend.d("workorder.reply." + p.get("cateGoryId"));
			if (!answer.isEmpty()) {
				record(o, "1", answer, "");
				o.put("status", "3");
			}
			refused.put("msg", "工单已提交");
			refused.put("id", o.get("id"));
		}
		return refused;
	}

	/** 商户的一条留言（文字与图片至少其一）；之后等客服反馈 */
	static Map<String, Object> reply(Map<String, Object> o, Map<String, String> p) {
		String content = p.get("content") == null ? "" : p.get("content").trim();
		String photo = p.get("photo") == null ? "" : p.get("photo").trim();
		if (content.isEmpty() && photo.isEmpty()) {
			return Backend.obj("respCode", "05", "msg", "内容不能为空");
		}
		String photoUrl = "";
		if (!photo.isEmpty()) {
			try {
				Backend.photos.add(Backend.obj("entityId", o.get("id"), "entityType", "WorkOrder",
						"entityName", "workorder_photo", "image", Base64.getMimeDecoder().decode(photo)));
			} catch (IllegalArgumentException e) {
				return Backend.obj("respCode", "04", "msg", "图片格式错误");
			}
			photoUrl = "/workorder/photo/" + Backend.photos.size() + ".jpg";
		}
		record(o, "0", content, photoUrl);
		if (!"1".equals(o.get("status"))) {
			o.put("status", "2");
		}
		return Backend.obj("respCode", "00", "msg", "回复成功");
	}

	/** 评价：1非常满意 2满意 3一般 4不满意，每个工单一次 */
	static Map<String, Object> evaluate(Map<String, Object> o, String evaluate) {
		if (o.get("evaluate") != null) {
			return Backend.obj("respCode", "08", "msg", "该工单已评价");
		}
		if (evaluate == null || !evaluate.matches("[1-4]")) {
			return Backend.obj("respCode", "05", "msg", "请选择评价");
		}
		o.put("evaluate", evaluate);
		return Backend.obj("respCode", "00", "msg", "评价成功");
	}

	/** 对话里的一条：type 1为客服，0为商户 */
	@SuppressWarnings("unchecked")
	static void record(Map<String, Object> o, String type, String content, String photoUrl) {
		List<Object> records = (List<Object>) o.get("records");
		records.add(Backend.obj("id", String.valueOf(records.size() + 1), "workOrderId", o.get("id"), "type", type,
				"content", content, "photoUrl", photoUrl, "occurTime", now()));
	}

	static Map<String, Object> find(String id) {
		for (Map<String, Object> o : orders) {
			if (o.get("id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
