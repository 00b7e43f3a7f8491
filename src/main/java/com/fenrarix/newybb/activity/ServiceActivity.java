/*
 * Shows the service agreement in a WebView under an action bar whose back arrow closes the page
 * with a slide animation.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;

/**
 * 服务协议页面
 */
public class ServiceActivity extends Activity implements View.OnClickListener {
	View actionBar;
	TextView tv_title;
	ImageView img_left;
	WebView web_service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The translucent status flag exists only from KitKat on, so older versions skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_service);
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.tv_about_service);
		img_left.setOnClickListener(this);
		web_service = (WebView) findViewById(R.id.web_service_argeement);
		// A plain WebViewClient keeps links opening inside this WebView instead of handing them to
		// a browser.
		web_service.setWebViewClient(new WebViewClient());
		// The address is fixed here, unlike ShareRulesActivity, which takes it from the intent.
		web_service.loadUrl("http://api.example:26008/service.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		}
	}
}
