/*
 * Sets up the shared card form for the cardLoad call, with an amount field.
 */
package com.jc.nfc;

/** 充值：给卡片充入金额 */
public class CardLoadActivity extends CardFormActivity {
	public CardLoadActivity() {
		super("充值", "充值", "cardLoad", true);
	}
}
