/*
 * Reuses the balance query with a new title and sends the query by itself as soon as a card is
 * read.
 */
package com.jc.nfc;

import android.os.Bundle;

/** 读卡：刷卡即显示卡号与余额 */
public class NfcResultActivity extends BalanceQueryActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("读卡");
	}

	@Override
	protected void onCardRead() {
		onClick(null);
	}
}
