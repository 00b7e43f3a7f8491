/*
 * 后台替身的机具商城部分：商品（poslist.htm，图片/shop/<编号>.png由颜色现画）、下单（createorder.htm）、
 * 订单列表（orderlist.htm）、订单详情（orderinfo.htm）、改收货地址（updateorder.htm）、
 * 付款（payorder.htm选定要付的订单，随后快捷支付以type "3"凭短信验证码付款，见QuickPay.bind）。
 * 商品读自data.properties的shop.goods.*，订单只在内存里。
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Shop implements Backend.Part {
	/** 订单（新的在前），字段即HttpUtil.getOrderList、creatPosOrder所读，另有goodsName、quantity、telNo */
	static final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
	/** 商户选定、等快捷支付来付的订单：手机号 → 订单 */
	static final Map<String, Map<String, Object>> paying = new HashMap<String, Map<String, Object>>();

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (path.startsWith("/shop/") && !goods(path.substring(6).replace(".png", "")).isEmpty()) {
			String[] g = goods(path.substring(6).replace(".png", "")).split("\\|");
			BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
			Graphics g2 = image.getGraphics();
			g2.setColor(new Color(Integer.parseInt(g[5], 16)));
			g2.fillRect(0, 0, 120, 90);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			Backend.send(ex, 200, "image/png", png.toByteArray());
		} else if (path.equals("/service2/poslist.htm")) {
			Backend.sendJson(ex, list(p));
		} else if (path.equals("/service2/createorder.htm")) {
			Backend.sendJson(ex, create(p));
		} else if (path.equals("/service2/orderlist.htm")) {
			Backend.sendJson(ex, orders(p));
		} else if (path.equals("/service2/orderinfo.htm")) {
			Backend.sendJson(ex, info(p));
		} else if (path.equals("/service2/updateorder.htm")) {
			Backend.sendJson(ex, update(p));
		} else if (path.equals("/service2/payorder.htm")) {
			Backend.sendJson(ex, choose(p));
		} else {
			return false;
		}
		return true;
	}

	/** 商品：名称|价格|划线价|起购数量|说明|图片颜色 */
	static String goods(String id) {
		return Backend.d("shop.goods." + id);
	}

	/** 商品与上次的收货地址：telNo、signature=MD5(telNo+macKey) */
	static Map<String, Object> list(Map<String, String> p) {
		Map<String, Object> refused = QuickPay.merchant(p, "");
		if (refused != null) {
			return refused;
		}
		List<Map<String, Object>> goodsList = new ArrayList<Map<String, Object>>();
		for (int id = 1; !goods(String.valueOf(id)).isEmpty(); id++) {
			String[] g = goods(String.valueOf(id)).split("\\|");
			goodsList.add(Backend.obj("id", String.valueOf(id), "name", g[0], "price", g[1], "priceShow", g[2],
					"minBuyCount", Integer.valueOf(g[3]), "description", g[4], "photoId", String.valueOf(id),
					"imageUrl", "http://posp.service.example:9466/shop/" + id + ".png"));
		}
		Map<String, Object> address = Backend.obj("address", "", "name", Backend.d("settleInfo.bankAccName"),
				"mobile", p.get("telNo"));
		for (Map<String, Object> order : orders) {
			if (order.get("telNo").equals(p.get("telNo"))) {
				String[] a = ((String) order.get("address")).split(" ");
				address = Backend.obj("address", a[0], "name", a[1], "mobile", a[2]);
				break;
			}
		}
		return Backend.obj("respCode", "00", "msg", "", "goodsList", goodsList, "addressMap", address);
	}

	/**
	 * 下单：telNo、goodsId、quantity、name、phone、address、
	 * signature=MD5(telNo+goodsId+quantity+name+phone+address+macKey)；新订单待确认（6），确认前可改地址
	 */
	static Map<String, Object> create(Map<String, String> p) {
		Map<String, Object> refused = QuickPay.merchant(p, p.get("goodsId") + p.get("quantity") + p.get("name")
				+ p.get("phone") + p.get("address"));
		if (refused != null) {
			return refused;
		}
		if (goods(p.get("goodsId")).isEmpty()) {
			return Backend.obj("respCode", "21", "msg", "商品不存在");
		}
		String[] g = goods(p.get("goodsId")).split("\\|");
		int quantity = Integer.parseInt(p.get("quantity"));
		if (quantity < Integer.parseInt(g[3])) {
			return Backend.obj("respCode", "22", "msg", "至少购买" + g[3] + "件");
		}
		refused = address(p);
		if (refused != null) {
			return refused;
		}
		Map<String, Object> order = Backend.obj("id", "PO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%03d", orders.size() + 1), "status", Integer.valueOf(6), "address", "",
				"payAmount", new BigDecimal(g[1]).multiply(new BigDecimal(quantity)).setScale(2).toPlainString(),
				"submitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
				"goodsName", g[0], "quantity", String.valueOf(quantity), "telNo", p.get("telNo"));
		order.put("address", p.get("address") + " " + p.get("name") + " " + p.get("phone"));
		orders.add(0, order);
		return answer(order);
	}

	/** 收货人、手机号、地址都要有，且三者不含空格（应答里以空格相隔） */
	static Map<String, Object> address(Map<String, String> p) {
		for (String key : new String[] { "name", "phone", "address" }) {
			if (p.get(key) == null || p.get(key).isEmpty() || p.get(key).contains(" ")) {
				return Backend.obj("respCode", "23", "msg", "收货信息不完整");
			}
		}
		return null;
	}

	static Map<String, Object> answer(Map<String, Object> order) {
		return Backend.obj("respCode", "00", "msg", "", "orderId", order.get("id"), "payAmount", order.get("payAmount"),
				"status", order.get("status"), "address", order.get("address"));
	}

	/** 本商户的订单：telNo、signature=MD5(telNo+macKey) */
	static Map<String, Object> orders(Map<String, String> p) {
		Map<String, Object> refused = QuickPay.merchant(p, "");
		if (refused != null) {
			return refused;
		}
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : orders) {
			if (order.get("telNo").equals(p.get("telNo"))) {
				mine.add(order);
			}
		}
		return Backend.obj("respCode", "00", "msg", "", "total", String.valueOf(mine.size()), "orderList", mine);
	}

	/** 本商户的一个订单，或拒绝的应答（Map里有respCode） */
	static Map<String, Object> order(Map<String, String> p, String signed) {
		Map<String, Object> refused = QuickPay.merchant(p, p.get("orderId") + signed);
		if (refused != null) {
			return refused;
		}
		for (Map<String, Object> order : orders) {
			if (order.get("id").equals(p.get("orderId")) && order.get("telNo").equals(p.get("telNo"))) {
				return order;
			}
		}
		return Backend.obj("respCode", "24", "msg", "订单不存在");
	}

	/** 订单详情：telNo、orderId、signature=MD5(telNo+orderId+macKey) */
	static Map<String, Object> info(Map<String, String> p) {
		Map<String, Object> order = order(p, "");
		if (order.containsKey("respCode")) {
			return order;
		}
		List<Map<String, Object>> detail = new ArrayList<Map<String, Object>>();
		detail.add(Backend.obj("goodsName", order.get("goodsName"), "quantity", order.get("quantity")));
		return Backend.obj("respCode", "00", "msg", "", "total", order.get("payAmount"), "orderDetailList", detail);
	}

	/** 改收货地址：telNo、orderId、name、phone、address、signature=MD5(telNo+orderId+name+phone+address+macKey) */
	static Map<String, Object> update(Map<String, String> p) {
		Map<String, Object> order = order(p, p.get("name") + p.get("phone") + p.get("address"));
		if (order.containsKey("respCode")) {
			return order;
		}
		if (!Integer.valueOf(6).equals(order.get("status"))) {
			return Backend.obj("respCode", "25", "msg", "订单已确认，不能修改");
		}
		Map<String, Object> refused = address(p);
		if (refused != null) {
			return refused;
		}
		order.put("address", p.get("address") + " " + p.get("name") + " " + p.get("phone"));
		return answer(order);
	}

	/** 选定要付的订单：telNo、orderId、signature=MD5(telNo+orderId+macKey) */
	static Map<String, Object> choose(Map<String, String> p) {
		Map<String, Object> order = order(p, "");
		if (order.containsKey("respCode")) {
			return order;
		}
		if (Integer.valueOf(2).equals(order.get("status")) || Integer.valueOf(3).equals(order.get("status"))) {
			return Backend.obj("respCode", "26", "msg", "订单不能支付");
		}
		paying.put(p.get("telNo"), order);
		return Backend.obj("respCode", "00", "msg", "");
	}

	/** 快捷支付（type "3"，验证码已核对）付选定的订单：订单变为已支付（2） */
	static Map<String, Object> pay(Map<String, String> p) {
		Map<String, Object> order = paying.remove(p.get("telNo"));
		if (order == null) {
			return Backend.obj("respCode", "27", "msg", "没有待支付的订单");
		}
		order.put("status", Integer.valueOf(2));
		return Backend.obj("respCode", "00", "msg", "订单" + order.get("id") + "支付成功，金额" + order.get("payAmount") + "元");
	}
}
