// Stand-in for the "xnfc" NFC card library's InfoActivity (com.jc.xnfc.info): the card tool's
// information page, with the library and the operator logged in.
package com.jc.xnfc.info;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.jc.xnfc.config.AppConfig;

public class InfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("关于");
		TextView info = new TextView(this);
		info.setPadding(32, 32, 32, 32);
		info.setText("NFC卡片工具\n预付卡的读卡、余额查询、分配、充值与支付\n当前操作员：" + AppConfig.userName);
		setContentView(info);
	}
}
