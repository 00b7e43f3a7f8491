/*
 * Shows the user's agent and operator details taken from UserInfo, and loads an organisation page
 * in a WebView with the user's telNo added to the query. initView finds the text views and makes
 * the links clickable; initList must run after it because it fills those views. Taps on the
 * website, QQ and phone fields start outside activities. The back key steps through the WebView's
 * history before it closes the screen.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.newybb.db.UserInfo;

/**
 * Description:代理商信息<br>
 */
public class AgentInfoActivity extends Activity implements View.OnClickListener{
	/**
	 * Text views filled by initList. The website, QQ and two phone views also act as click
	 * targets.
	 */
	private TextView tv_address, tv_name, tv_website, tv_qq, tv_phone,
	tv_oper, tv_operId,tv_title, tv_operPhone;
	ImageButton left_btn;
	View actionBar;
	ImageView img_left;
	//加载WebView组件
	private WebView agent_webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, which comes two lines below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_info);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// initView must come before initList, or initList would call setText on null fields.
		initView();
		initList();
		initActionBar();
		agent_webview = (WebView) findViewById(R.id.agent_webview);
		WebSettings webSettings = agent_webview.getSettings();
		/*设置成可以用JavaScript进行交互*/
		webSettings.setJavaScriptEnabled(true);
		/*设置成可以访问文件*/
		webSettings.setAllowFileAccess(true);
		/*开启zoom拖拉缩放屏幕显示内容大小*/
		webSettings.setBuiltInZoomControls(true);
		// telNo is added to the URL as it stands, without encoding. The client set on the next
		// line keeps later link clicks inside this WebView.
		agent_webview.loadUrl("http://agent.example:26008/userOrg.html?telNo="+UserInfo.getInfo().getTelNo());
		agent_webview.setWebViewClient(new webViewClient());
	}
	/**
	 *   按下返回键且当前网页可以后退时，WebView后退到上一个页面；否则关闭页面。
	 * @return 是否处理了按键操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history. Only when there is no page to go back to does it
		// finish the activity. Other keys return false and get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && agent_webview.canGoBack()) {
			agent_webview.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	/**
	 * 初始化actionbar
	 */
	private void initActionBar() {
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		initTilte();
	}

	private void initTilte() {
		tv_title.setText(R.string.tv_title_manager);
		img_left.setOnClickListener(this);
	}

	/**
	 * 填充代理商信息
	 */
	private void initList() {
		tv_name.setText(UserInfo.getInfo().getAgentName());
		tv_address.setText(UserInfo.getInfo().getAgentAddress());
		tv_website.setText(UserInfo.getInfo().getAgentWebsite());
		tv_qq.setText(UserInfo.getInfo().getAgentQQ());
		tv_phone.setText(UserInfo.getInfo().getAgentTelNo());
		tv_oper.setText(UserInfo.getInfo().getOper());
		tv_operId.setText(UserInfo.getInfo().getOperId());
		tv_operPhone.setText(UserInfo.getInfo().getOperMobile());
	}

	private void initView() {
		tv_address = (TextView) findViewById(R.id.tv_agent_address);
		tv_name = (TextView) findViewById(R.id.tv_agent_name);
		tv_website = (TextView) findViewById(R.id.tv_agent_wedsite);
		tv_qq = (TextView) findViewById(R.id.tv_agent_qq);
		tv_phone = (TextView) findViewById(R.id.tv_agent_phone);
		tv_oper = (TextView) findViewById(R.id.tv_agent_oper);
		tv_operId = (TextView) findViewById(R.id.tv_agent_operid);
		tv_operPhone = (TextView) findViewById(R.id.tv_agent_operphone);
		tv_qq.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
		tv_website.setOnClickListener(this);
		tv_operPhone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			finish();
			// The exit animation runs only for the title-bar button, not when the back key closes
			// the screen.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		case R.id.tv_agent_wedsite:
			// The displayed website text is used directly as the URI.
			Intent myIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(tv_website.getText().toString()));
			startActivity(myIntent);
			break;
		case R.id.tv_agent_qq:
			// Opens a specific app component by explicit name. If that app is missing or cannot
			// start, the catch shows a notice instead.
			ComponentName componentName=new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
			Intent iIntent=new Intent();
			iIntent.setComponent(componentName);
			iIntent.setAction("android.intent.action.VIEW");
			iIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            /*注意 要用try-catch把它抓住，否则容易出现ActivityNotFoundException，出现没有qq或qq版本过低的情况*/
			try{
				startActivity(iIntent);
			}catch(Exception e){
				e.printStackTrace();
				ShowToast.showToast(AgentInfoActivity.this,R.string.tv_agent_notice_qq);
			}
			break;
		case R.id.tv_agent_phone:
			// ACTION_DIAL only fills in the number in the dialer; the user still places the call.
			Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tv_phone.getText().toString()));
			startActivity(intent);
			break;
		case R.id.tv_agent_operphone:
			Intent mIntent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tv_operPhone.getText().toString()));
			startActivity(mIntent);
		    break;
		}
	}
	/**
	 * Loads every link in the same WebView and returns true, so no link is passed to an outside
	 * browser.
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
