/*
 * 支付宝App的替身（外部程序，测试里用）：装进Robolectric的包管理器（包名com.eg.android.AlipayGphone，其页面接
 * alipays://的链接）；收应用从收银台网页打开支付宝的Intent（alipays://platformapi/startapp?…&qrcode=单号），
 * 到收银台服务器（stubs/backend/Wallet.java的https://cashier.example/api/alipay/pay.htm）付这张单，或由用户取消；
 * 回支付宝给用户看的结果。
 */
package com.eg.android.AlipayGphone;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

public class AlipayApp {
	public static final String PACKAGE = "com.eg.android.AlipayGphone";

	/** 装上支付宝：它的页面接网页里alipays://的链接 */
	public static void install() throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName page = new ComponentName(PACKAGE, PACKAGE + ".LinkActivity");
		pm.addActivityIfNotPresent(page);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		filter.addDataScheme("alipays");
		pm.addIntentFilterForActivity(page, filter);
	}

	/** 用户在支付宝里付款（pay）或取消：request为应用打开支付宝的Intent，回支付宝显示的结果 */
	public static String answer(Intent request, boolean pay) throws Exception {
		if (!pay) {
			return "已取消";
		}
		InputStream in = new URL("https://cashier.example/api/alipay/pay.htm?order="
				+ URLEncoder.encode(String.valueOf(request.getData().getQueryParameter("qrcode")), "UTF-8")).openStream();
		JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		return reply.optString("msg");
	}
}
