/*
 * Sets up the shared card form for the queryBalance call, with no amount field.
 */
package com.jc.nfc;

/** 余额查询：刷卡或输入卡号，查询卡片在服务器上的余额 */
public class BalanceQueryActivity extends CardFormActivity {
	public BalanceQueryActivity() {
		super("余额查询", "查询", "queryBalance", false);
	}
}
