/*
 * 后台替身的商户钱包：流水（充值、提现、投资……，种子为data.properties的wallet.N）、分润（同Team.java）、
 * 充值（微信下单与手续费、支付宝手续费与收银台）、支付密码。
 * 微信支付的服务器也在这里：微信的替身（stubs/wechat）拿应用给它的预付单号与签名来付款，付成后入账；
 * 支付宝的替身（stubs/alipay）拿收银台链接里的单号到收银台付款，付成后入账。
 * 支付宝收银台在https://cashier.example（127.0.0.1:443，证书为本目录的backend.p12，口令changeit，
 * 也给打印页的pay.merchant.example用；测试的JVM以-Djavax.net.ssl.trustStore信任它）。
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class Wallet implements Backend.Part {
	/** 各页（2充值 3提现 5投资）列出的流水类型，类型即WalletRecordsAdapter的trade_type */
	static final Map<String, List<String>> KINDS = new LinkedHashMap<String, List<String>>();
	static {
		KINDS.put("2", Arrays.asList("1", "13", "15", "17", "18", "21", "22", "23", "24"));
		KINDS.put("3", Arrays.asList("2", "16", "25"));
		KINDS.put("5", Arrays.asList("4", "5", "6"));
	}
	/** 钱包流水：{类型,金额（元）,时间}，先后为序；首次用到时读入data.properties的wallet.1、wallet.2… */
	static List<String[]> book;
	/** 微信下的单：单号 → 下单时回给应用的字段 */
	static final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
	/** 支付宝收银台的单：单号 → 金额（元），付过的为null */
	static final Map<String, String> aliOrders = new LinkedHashMap<String, String>();

	/** 在443端口以HTTPS应答（收银台与打印页），由Backend.start起一次 */
	static void https() {
		try {
			char[] password = "changeit".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(new FileInputStream("stubs/backend/backend.p12"), password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(keys, password);
			// 应用在Robolectric里用Conscrypt连接；由@BeforeClass起的服务若用JDK自带的TLS，握手会被重置
			SSLContext ssl = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					Backend.serve(ex);
				}
			});
			server.start();
		} catch (Exception e) {
			System.err.println("HTTPS（cashier.example、pay.merchant.example，127.0.0.1:443）未能启动：" + e);
		}
	}

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (path.equals("/api/alipay/cashier.htm")) {
			Backend.sendHtml(ex, "支付宝收银台", "<p>" + Backend.d("merchantName") + " 充值 ¥" + p.get("total_fee")
					+ "</p><p><a href=\"alipays://platformapi/startapp?saId=10000007&amp;qrcode=" + p.get("order")
					+ "\">打开支付宝付款</a></p>");
			return true;
		}
		Map<String, Object> reply;
		if (path.equals("/api/alipay/quick_cashier.htm")) {
			reply = cashier(p);
		} else if (path.equals("/pay/wxorder.htm")) {
			reply = payOrder(p);
		} else if (path.equals("/api/alipay/pay.htm")) {
			reply = aliPay(p.get("order"));
		} else if (!Arrays.asList("walletrecords", "walletinterest", "p2pfeewxpay", "getalifee", "settradepassword",
				"changetradepassword").contains(path.replaceAll("^/service2/(\\w+)\\.htm$", "$1"))) {
			return false;
		} else if (!Backend.d("telNo").equals(p.get("telNo"))) {
			reply = Backend.obj("respCode", "02", "msg", "该手机号未注册");
		} else if (path.equals("/service2/walletrecords.htm")) {
			reply = records(p);
		} else if (path.equals("/service2/walletinterest.htm")) {
			reply = fenrun(p);
		} else if (path.equals("/service2/p2pfeewxpay.htm")) {
			reply = weChatOrder(p);
		} else if (path.equals("/service2/getalifee.htm")) {
			reply = checkFee(p) ? Backend.obj("respCode", "00", "msg", "", "fee", fee(p.get("realfee"), "zfbFee").toPlainString())
					: Backend.obj("respCode", "03", "msg", "签名错误");
		} else if (path.equals("/service2/settradepassword.htm")) {
			reply = tradePassword(null, p.get("password"));
		} else {
			reply = tradePassword(p.get("oldPassword"), p.get("newPassword"));
		}
		Backend.sendJson(ex, reply);
		return true;
	}

	static List<String[]> book() {
		if (book == null) {
			book = new ArrayList<String[]>();
			for (int i = 1; Backend.data.containsKey("wallet." + i); i++) {
				book.add(Backend.d("wallet." + i).split(","));
			}
		}
		return book;
	}

	/** 流水：type 1全部，否则为KINDS里那一类；新的在前 */
	static Map<String, Object> records(Map<String, String> p) {
		if (!Backend.md5(p.get("telNo") + Backend.d("macKey")).equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		List<Object> list = new ArrayList<Object>();
		for (String[] r : book()) {
			if ("1".equals(p.get("type")) || KINDS.containsKey(p.get("type")) && KINDS.get(p.get("type")).contains(r[0])) {
				list.add(0, Backend.obj("trade_type", r[0], "money_number", r[1], "trade_time", r[2]));
			}
		}
		return Backend.obj("respCode", "00", "msg", "", "records", list);
	}

	/** 分润：Team.java按日算出的分润 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> fenrun(Map<String, String> p) {
		if (!Backend.md5(p.get("telNo") + Backend.d("macKey")).equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		List<Object> list = new ArrayList<Object>();
		for (Object o : (List<Object>) Team.fenrun(null).get("list")) {
			Map<String, Object> day = (Map<String, Object>) o;
			list.add(0, Backend.obj("amount", day.get("txAmount"), "time", day.get("statDate")));
		}
		return Backend.obj("respCode", "00", "msg", "", "records", list);
	}

	/** 充值的签名：MD5("realfee=分&telNo=手机号")，金额须为正 */
	static boolean checkFee(Map<String, String> p) {
		return p.get("realfee") != null && p.get("realfee").matches("[1-9]\\d*")
				&& Backend.md5("realfee=" + p.get("realfee") + "&telNo=" + p.get("telNo")).equals(p.get("signature"));
	}

	/** 手续费（分）：金额乘结算信息里的费率（%），不足一分按一分 */
	static BigDecimal fee(String fen, String rate) {
		return new BigDecimal(fen).multiply(new BigDecimal(Backend.d("settleInfo.fee." + rate)))
				.divide(new BigDecimal(100), 0, RoundingMode.UP);
	}

	/** 微信下单：记下单子，回应用交给微信的字段与手续费（元） */
	static Map<String, Object> weChatOrder(Map<String, String> p) {
		if (!checkFee(p)) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		BigDecimal fee = fee(p.get("realfee"), "wxFee");
		Map<String, Object> reply = order("P2P", "钱包充值", new BigDecimal(p.get("realfee")).add(fee), p.get("realfee"));
		reply.put("fee", fee.movePointLeft(2).toPlainString());
		return reply;
	}

	/** 记下一张微信的单（单号前缀prefix，金额与入账额为分），回应用交给微信的字段 */
	static Map<String, Object> order(String prefix, String what, BigDecimal totalFee, String realfee) {
		String id = prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (orders.size() + 1);
		Map<String, Object> order = Backend.obj("body", Backend.d("merchantName") + what,
				"merchantId", Backend.d("merchantId"), "nonce_str", Backend.md5(id).substring(0, 16),
				"out_trade_no", id, "sub_mch_notify_url", "http://gateway.example:9466/service2/p2pwxnotify.htm",
				"total_fee", totalFee.toPlainString());
		StringBuilder sign = new StringBuilder();
		for (Map.Entry<String, Object> e : order.entrySet()) {
			sign.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		order.put("sign", Backend.md5(sign + "key=" + Backend.d("macKey")).toUpperCase());
		order.put("realfee", realfee);
		orders.put(id, order);
		Map<String, Object> reply = new LinkedHashMap<String, Object>(order);
		reply.put("respCode", "00");
		return reply;
	}

	/** 微信支付服务器：按应用交给微信的单号、商户号、随机串与签名付款；付成即入钱包（微信充值），手机充值的单记为充值 */
	static Map<String, Object> payOrder(Map<String, String> p) {
		Map<String, Object> order = orders.get(p.get("prepayid"));
		if (order == null || !order.get("merchantId").equals(p.get("partnerid"))
				|| !order.get("nonce_str").equals(p.get("noncestr")) || !order.get("sign").equals(p.get("sign"))) {
			return Backend.obj("respCode", "01", "msg", "订单信息有误");
		}
		if (order.containsKey("paid")) {
			return Backend.obj("respCode", "02", "msg", "该订单已支付");
		}
		order.put("paid", "true");
		String amount = new BigDecimal(String.valueOf(order.get("realfee"))).movePointLeft(2).toPlainString();
		if (Recharge.paid(order, amount)) {
			return Backend.obj("respCode", "00", "msg", "支付成功", "total_fee", order.get("total_fee"));
		}
		credit("22", amount);
		return Backend.obj("respCode", "00", "msg", "支付成功", "total_fee", order.get("total_fee"));
	}

	/** 入钱包一笔流水：类型、金额（元） */
	static void credit(String type, String amount) {
		book().add(new String[] { type, amount, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) });
	}

	/** 支付宝收银台：merchantId、total_fee（元）；回收银台网页的地址 */
	static Map<String, Object> cashier(Map<String, String> p) {
		if (!Backend.d("merchantId").equals(p.get("merchantId"))) {
			return Backend.obj("return_code", "FAIL", "return_msg", "商户不存在");
		}
		if (!Backend.isAmount(p.get("total_fee"))) {
			return Backend.obj("return_code", "FAIL", "return_msg", "充值金额有误");
		}
		String id = "ALI" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (aliOrders.size() + 1);
		aliOrders.put(id, p.get("total_fee"));
		return Backend.obj("return_code", "SUCCESS", "code_url", "https://cashier.example/api/alipay/cashier.htm?order="
				+ id + "&total_fee=" + p.get("total_fee"));
	}

	/** 支付宝付收银台的单：付成即入钱包（支付宝充值），每单一次 */
	static Map<String, Object> aliPay(String id) {
		String amount = aliOrders.get(id);
		if (amount == null) {
			return Backend.obj("respCode", "01", "msg", "订单不存在或已支付");
		}
		aliOrders.put(id, null);
		credit("23", new BigDecimal(amount).setScale(2).toPlainString());
		return Backend.obj("respCode", "00", "msg", "支付成功");
	}

	/** 设置（oldPassword为null，须未设过）或修改（须原密码相符）支付密码：6位数字 */
	static Map<String, Object> tradePassword(String oldPassword, String newPassword) {
		String current = Backend.d("wallet.tradePassword");
		if (oldPassword == null && !current.isEmpty()) {
			return Backend.obj("respCode", "04", "msg", "支付密码已设置，请修改");
		}
		if (oldPassword != null && (current.isEmpty() || !current.equals(oldPassword))) {
			return Backend.obj("respCode", "01", "msg", "原支付密码错误");
		}
		if (newPassword == null || !newPassword.matches("\\d{6}")) {
			return Backend.obj("respCode", "05", "msg", "支付密码须为6位数字");
		}
		Backend.data.setProperty("wallet.tradePassword", newPassword);
		return Backend.obj("respCode", "00", "msg", oldPassword == null ? "支付密码设置成功" : "支付密码修改成功");
	}
}
