/*
 * Shows a web page whose address and title come from the intent's url and title extras, with a
 * back arrow that closes it.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;

/**
 * 网页展示：公告、规则等，地址与标题由url、title传入
 */
public class ShareRulesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_rules);
		View actionBar = findViewById(R.id.include_actionbar);
		((TextView) actionBar.findViewById(R.id.tv_action_title)).setText(getIntent()
				.getStringExtra("title"));
		ImageView img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		img_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes with the default transition; the other pages here slide out to the right.
				finish();
			}
		});
		WebView web_share_rules = (WebView) findViewById(R.id.web_share_rules);
		// Keeps followed links inside this WebView rather than opening a browser.
		web_share_rules.setWebViewClient(new WebViewClient());
		web_share_rules.loadUrl(getIntent().getStringExtra("url"));
	}
}
