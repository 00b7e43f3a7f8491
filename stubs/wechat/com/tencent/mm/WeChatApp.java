/*
 * 微信App的替身（外部程序，测试里用）：装进Robolectric的包管理器（包名com.tencent.mm，带微信SDK找支付入口的meta-data）；
 * 收应用经微信SDK发来的支付请求（打开微信的Intent），按其中的预付单号、商户号、随机串与签名向微信支付服务器
 * （stubs/backend/Wallet.java的/pay/wxorder.htm）付款，或由用户取消；再像微信那样经SDK打开应用的
 * wxapi.WXPayEntryActivity交回结果（PayResp：0成功，-2取消，-1失败并带服务器的说明）。
 */
package com.tencent.mm;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

public class WeChatApp {
	public static final String PACKAGE = "com.tencent.mm";

	/** 装上微信 */
	public static void install() {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
				"com.tencent.mm.plugin.wallet.pay.ui.PayEntryActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** 用户在微信里付款（pay）或取消：request为应用打开微信的Intent，回微信打开应用的Intent */
	public static Intent answer(Intent request, boolean pay) throws Exception {
		PayReq req = new PayReq();
		req.fromBundle(request.getExtras());
		PayResp resp = new PayResp();
		resp.prepayId = req.prepayId;
		resp.extData = req.extData;
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		if (pay) {
			InputStream in = new URL("http://gateway.example:9466/pay/wxorder.htm?prepayid=" + enc(req.prepayId)
					+ "&partnerid=" + enc(req.partnerId) + "&noncestr=" + enc(req.nonceStr) + "&sign=" + enc(req.sign)).openStream();
			JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			in.close();
			resp.errCode = "00".equals(reply.optString("respCode")) ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM;
			resp.errStr = reply.optString("msg");
		}
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = request.getStringExtra("_mmessage_appPackage");
		args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
		args.content = "weixin://sendresp?appid=" + req.appId;
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(String.valueOf(s), "UTF-8");
	}
}
