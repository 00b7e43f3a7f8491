package com.jc.nfc;

import com.jc.xnfc.config.AppConfig;

/** 卡支付：从卡片余额中付款 */
public class MobilePayActivity extends CardFormActivity {
	public MobilePayActivity() {
		super("卡支付", "支付", true);
	}

	@Override
	protected String func(String cardNumber, String amount) {
		return "cardPay?ps=[" + AppConfig.userName + "," + cardNumber + "," + amount + "," + AppConfig.sessionId + "]";
	}
}
