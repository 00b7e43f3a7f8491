/*
 * Receives WeChat's payment reply: onCreate passes the launching intent to the SDK, which calls
 * back onReq or onResp on this activity. Only a pay response is forwarded to P2PPayResultActivity,
 * mapped to SUCCESS, CANCEL or FAIL and carrying WeChat's errStr as return_msg. Every path ends in
 * finish, so this screen never stays in view.
 */
package com.jaldavan.ybboem55.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrarix.newybb.activity.P2PPayResultActivity;
import com.fenrarix.wechatpay.Method;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付的结果：微信App付完后打开本应用包名下的wxapi.WXPayEntryActivity（微信SDK的约定），
 * 结果转给P2PPayResultActivity（SUCCESS成功，CANCEL用户取消，其他为失败并带微信的说明）。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent returns false when the intent holds nothing the SDK can parse; no callback
		// follows then, so the activity closes here.
		if (!WXAPIFactory.createWXAPI(this, Method.APP_ID, false).handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent(this, P2PPayResultActivity.class);
			intent.putExtra("return_code", resp.errCode == BaseResp.ErrCode.ERR_OK ? "SUCCESS"
					: resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "CANCEL" : "FAIL");
			intent.putExtra("return_msg", resp.errStr);
			startActivity(intent);
		}
		finish();
	}
}
