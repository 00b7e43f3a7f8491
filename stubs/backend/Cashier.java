/*
 * 后台替身的收银台部分：商户扫码绑定收款二维码（/api/jupos/bindqrcode.html），顾客扫这个码付款
 * （二维码内容即GET /d/qrpay?c=码，带amount元与way微信/支付宝），收下的记进Backend.trades并给码的商户
 * 发一条推送；推送服务替身按账号（商户号）取走待发的推送（/xgpush/pull.html?account=）；
 * 打印页取商户最后绑定的码的二维码图片（https://pay.merchant.example/d/printQR?merchantId=，PNG，由zxing画）。
 * 已绑定到别的商户的码在data.properties里，记作qrcode.码=商户号。
 * HTTPS由Wallet.java的443端口应答（证书stubs/backend/backend.p12里有pay.merchant.example）。
 */
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

class Cashier implements Backend.Part {
	static final String PAY_URL = "http://pay.example:26008/d/qrpay?c=";
	/** 码 → 商户号 */
	static final Map<String, String> bound = new HashMap<String, String>();
	/** 商户号 → 最后绑定的码 */
	static final Map<String, String> lastBound = new HashMap<String, String>();
	/** 账号 → 待发的推送（title、content、custom_content） */
	static final Map<String, List<Object>> pushes = new HashMap<String, List<Object>>();

	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (path.equals("/api/jupos/bindqrcode.html")) {
			Backend.sendJson(ex, bind(p));
		} else if (path.equals("/d/qrpay")) {
			Backend.sendJson(ex, pay(p));
		} else if (path.equals("/xgpush/pull.html")) {
			List<Object> list = pushes.remove(p.get("account"));
			Backend.sendJson(ex, Backend.obj("pushes", list == null ? new ArrayList<Object>() : list));
		} else if (path.equals("/d/printQR")) {
			String code = lastBound.get(p.get("merchantId"));
			if (code == null) {
				Backend.send(ex, 404, "text/plain; charset=UTF-8", "商户未绑定二维码".getBytes(StandardCharsets.UTF_8));
			} else {
				Backend.send(ex, 200, "image/png", png(PAY_URL + code));
			}
		} else {
			return false;
		}
		return true;
	}

	/** 绑定：telNo、randStr、qrcode（应用已URL编码一次）、signature=MD5(telNo+码+randStr+macKey) */
	static Map<String, Object> bind(Map<String, String> p) {
		if (!Backend.d("telNo").equals(p.get("telNo"))) {
			return Backend.obj("respCode", "02", "msg", "该手机号未注册");
		}
		String code = URLDecoder.decode(String.valueOf(p.get("qrcode")), StandardCharsets.UTF_8);
		if (!Backend.md5(p.get("telNo") + code + p.get("randStr") + Backend.d("macKey")).equals(p.get("signature"))) {
			return Backend.obj("respCode", "03", "msg", "签名错误");
		}
		String merchant = owner(code);
		if (merchant != null && !merchant.equals(Backend.d("merchantId"))) {
			return Backend.obj("respCode", "07", "msg", "该二维码已绑定其他商户");
		}
		bound.put(code, Backend.d("merchantId"));
		lastBound.put(Backend.d("merchantId"), code);
		return Backend.obj("respCode", "00", "msg", "绑定成功");
	}

	static String owner(String code) {
		return bound.containsKey(code) ? bound.get(code) : Backend.data.getProperty("qrcode." + code);
	}

	/** 顾客扫码付款：c、amount（元）、way（微信或支付宝）；记下交易并推送给码的商户 */
	static Map<String, Object> pay(Map<String, String> p) {
		String merchant = owner(String.valueOf(p.get("c")));
		if (merchant == null) {
			return Backend.obj("respCode", "08", "msg", "二维码未绑定商户");
		}
		String way = p.get("way");
		if (!"微信".equals(way) && !"支付宝".equals(way)) {
			return Backend.obj("respCode", "09", "msg", "不支持的付款方式");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(p.get("amount")).setScale(2);
		} catch (RuntimeException e) {
			amount = BigDecimal.ZERO;
		}
		if (amount.signum() <= 0) {
			return Backend.obj("respCode", "04", "msg", "金额有误");
		}
		String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (Backend.trades.size() + 1);
		if (merchant.equals(Backend.d("merchantId"))) {
			Pay.record(Backend.obj("id", id, "amount", amount.toPlainString(), "asn", way + "扫码",
					"recordTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
					"tradeStatus", way + "收款", "isResearch", "0", "csMethod", Integer.valueOf(0)), null, "");
		}
		if (!pushes.containsKey(merchant)) {
			pushes.put(merchant, new ArrayList<Object>());
		}
		pushes.get(merchant).add(Backend.obj("title", "收款通知", "content", "您已收款" + amount.toPlainString() + "元",
				"custom_content", Backend.json(Backend.obj("pushType", "qrpay", "tradeId", id))));
		return Backend.obj("respCode", "00", "msg", "付款成功");
	}

	static byte[] png(String text) throws IOException {
		try {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_BYTE_BINARY);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					image.setRGB(x, y, qr.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (WriterException e) {
			throw new IOException(e);
		}
	}
}
