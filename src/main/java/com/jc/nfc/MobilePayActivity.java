/*
 * Sets up the shared card form for the cardPay call, with an amount field.
 */
package com.jc.nfc;

/** 卡支付：从卡片余额中付款 */
public class MobilePayActivity extends CardFormActivity {
	public MobilePayActivity() {
		super("卡支付", "支付", "cardPay", true);
	}
}
