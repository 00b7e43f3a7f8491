/*
 * 后台替身的注册资料部分：data.properties里"reg.手机号."开头的商户（注册资料待完善）的登录与资质图片上传，
 * 开户银行列表，商户信息（HttpUtil.getMearchan所读的user与photoList），以及提交注册资料。
 * 资料齐全（结算户名、商户名称都已填，四张资质图片都已上传）后，登录应答的isNeedUpdateMyInfo为false。
 */
package backend;

import static backend.Backend.d;
import static backend.Backend.obj;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Reg implements Backend.Part {
	/** 注册各步提交、商户信息回给应用的字段 */
	static final String[] FIELDS = { "name", "idno", "serviceCall", "mccType", "mccTypeText", "provinceId",
			"provinceName", "areaCodeId", "areaCodeName", "address", "mobile", "accountName", "bankNumber",
			"bankCodeId", "bankCodeName", "bankProvinceId", "bankProvinceName", "bankAreaCodeId", "bankAreaCodeName" };
	/** 资质图片的类型：身份证正面、反面、银行卡、手持身份证 */
	static final String[] PHOTO_TYPES = { "1", "2", "13", "4" };

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		String m = "reg." + p.get("telNo") + ".";
		boolean known = !d(m + "merchantId").isEmpty();
		if (path.equals("/service2/banklist.htm")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String bank : d("reg.banks").split(",")) {
				list.add(obj("id", bank.split(":")[0], "subName", bank.split(":")[1]));
			}
			Backend.sendJson(ex, obj("respCode", "00", "bankList", list));
		} else if (path.equals("/service2/login.htm") && known) {
			Backend.sendJson(ex, login(m, p));
		} else if (path.equals("/service2/uploadphoto.htm") && known) {
			Backend.sendJson(ex, upload(m, p));
		} else if (path.equals("/service2/merchantinfo.htm") || path.equals("/service2/updatemerchantinfo.htm")) {
			if (!known) {
				Backend.sendJson(ex, obj("respCode", "02", "msg", "没有该商户的注册资料"));
			} else if (!Backend.md5(p.get("telNo") + d(m + "macKey")).equals(p.get("signature"))) {
				Backend.sendJson(ex, obj("respCode", "03", "msg", "签名错误"));
			} else {
				Backend.sendJson(ex, path.endsWith("/merchantinfo.htm") ? info(m) : update(m, p));
			}
		} else {
			return false;
		}
		return true;
	}

	/** 同一代理商下的商户：费率、代理商等与数据文件的商户相同，商户号、结算信息与是否待完善是自己的 */
	static Map<String, Object> login(String m, Map<String, String> p) {
		if (!d(m + "password").equals(p.get("password"))) {
			return obj("respCode", "01", "msg", "密码错误");
		}
		Map<String, String> q = new LinkedHashMap<String, String>();
		q.put("telNo", d("telNo"));
		q.put("password", d("password"));
		Map<String, Object> reply = Backend.login(q);
		reply.put("merchantId", d(m + "merchantId"));
		reply.put("merchantName", d(m + "name"));
		reply.put("macKey", d(m + "macKey"));
		reply.put("isNeedUpdateMyInfo", !complete(m));
		@SuppressWarnings("unchecked")
		Map<String, Object> settleInfo = (Map<String, Object>) reply.get("settleInfo");
		settleInfo.putAll(obj("bankAcc", d(m + "bankNumber"), "bankAccName", d(m + "accountName"),
				"bankName", d(m + "bankCodeName"), "bankCode", d(m + "bankCodeId"), "idno", d(m + "idno")));
		return reply;
	}

	/** 资质图片：entityId为商户号，entityType为图片类型，signature=MD5(entityId+entityType+telNo+macKey) */
	static Map<String, Object> upload(String m, Map<String, String> p) {
		String sign = Backend.md5(p.get("entityId") + p.get("entityType") + p.get("telNo") + d(m + "macKey"));
		if (!sign.equals(p.get("signature")) || !d(m + "merchantId").equals(p.get("entityId"))) {
			return obj("respCode", "03", "msg", "签名错误");
		}
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(p.containsKey("photo") ? p.get("photo").trim() : "");
		} catch (IllegalArgumentException e) {
			image = new byte[0];
		}
		if (image.length == 0) {
			return obj("respCode", "04", "msg", "图片为空或格式错误");
		}
		Backend.photos.add(obj("entityId", p.get("entityId"), "entityType", p.get("entityType"),
				"entityName", p.get("entityName"), "image", image));
		return obj("respCode", "00", "msg", "上传成功", "id", String.valueOf(Backend.photos.size()),
				"type", p.get("entityType"));
	}

	/** 商户信息：user里是已提交的各项，photoList是该商户上传过的图片 */
	static Map<String, Object> info(String m) {
		Map<String, Object> user = obj("merchantId", d(m + "merchantId"), "loginName", m.split("\\.")[1],
				"userType", d(m + "userType"));
		for (String field : FIELDS) {
			user.put(field, d(m + field));
		}
		List<Map<String, Object>> photoList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < Backend.photos.size(); i++) {
			if (d(m + "merchantId").equals(Backend.photos.get(i).get("entityId"))) {
				photoList.add(obj("id", String.valueOf(i + 1), "type",
						Integer.valueOf((String) Backend.photos.get(i).get("entityType"))));
			}
		}
		return obj("respCode", "00", "user", user, "photoList", photoList);
	}

	/** 提交注册资料：带来的每一项都不能为空 */
	static Map<String, Object> update(String m, Map<String, String> p) {
		List<String> given = new ArrayList<String>();
		for (String field : FIELDS) {
			if (p.containsKey(field)) {
				if (p.get(field).trim().isEmpty()) {
					return obj("respCode", "05", "msg", "资料不完整：" + field);
				}
				given.add(field);
			}
		}
		if (given.isEmpty()) {
			return obj("respCode", "05", "msg", "没有提交任何资料");
		}
		for (String field : given) {
			Backend.data.setProperty(m + field, p.get(field).trim());
		}
		return obj("respCode", "00", "msg", "提交成功");
	}

	/** 结算户名、商户名称已填，四张资质图片都已上传 */
	static boolean complete(String m) {
		if (d(m + "accountName").isEmpty() || d(m + "name").isEmpty()) {
			return false;
		}
		for (String type : PHOTO_TYPES) {
			boolean found = false;
			for (Map<String, Object> photo : Backend.photos) {
				found |= d(m + "merchantId").equals(photo.get("entityId")) && type.equals(photo.get("entityType"));
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}
}
