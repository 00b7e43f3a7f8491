/*
 * Hands a payment order that the server already prepared and signed to the WeChat app through its
 * open SDK. When WeChat is not installed or will not take the request, it opens
 * P2PPayResultActivity directly with a FAIL result, so the user still reaches the result screen.
 * One shared instance comes from getMethod, and WXPayEntryActivity reads the same APP_ID to decode
 * WeChat's reply.
 */
package com.fenrarix.wechatpay;

import android.app.Activity;
import android.content.Intent;

import com.fenrarix.newybb.activity.P2PPayResultActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：把服务器下好的单（单号即预付单号、商户号、随机串、签名）交给微信App；
 * 微信付完后把结果交给com.jaldavan.ybboem55.wxapi.WXPayEntryActivity，由它打开P2PPayResultActivity。
 */
public class Method {
	/** 本应用在微信开放平台登记的AppID */
	public static final String APP_ID = "wx5f1c9a6e2b7d4038";
	private static Method method;

	public static Method getMethod() {
		if (method == null) {
			method = new Method();
		}
		return method;
	}

	/** totalFee、notifyUrl已在服务器的签名里，微信按预付单号向服务器取用 */
	public void start(Activity activity, String outTradeNo, String merchantId, String totalFee,
			String notifyUrl, String body, String nonceStr, String sign) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = merchantId;
		req.prepayId = outTradeNo;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.sign = sign;
		req.extData = body;
		// The || short-circuits, so sendReq is tried only when WeChat is installed; either failure
		// leads to the same FAIL intent.
		if (!api.isWXAppInstalled() || !api.sendReq(req)) {
			Intent intent = new Intent(activity, P2PPayResultActivity.class);
			intent.putExtra("return_code", "FAIL");
			intent.putExtra("return_msg", "请先安装微信");
			activity.startActivity(intent);
		}
	}
}
