package com.jc.nfc;

import com.jc.xnfc.config.AppConfig;

/** 充值：给卡片充入金额 */
public class CardLoadActivity extends CardFormActivity {
	public CardLoadActivity() {
		super("充值", "充值", true);
	}

	@Override
	protected String func(String cardNumber, String amount) {
		return "cardLoad?ps=[" + AppConfig.userName + "," + cardNumber + "," + amount + "," + AppConfig.sessionId + "]";
	}
}
