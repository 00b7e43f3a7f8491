/*
 * Shows a contact screen where each entry triggers one action when tapped: opening the dialer with
 * a preset number, opening a web page, or copying an account string and then launching a fixed
 * external app three seconds later so the user can paste it into that app's search box. onCreate
 * registers this activity as the single click listener for every view, and onClick dispatches on
 * the tapped view's id. The left image closes the screen with a slide animation.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavan.ybboem55.R;
import com.fenrarix.customview.ShowToast;

public class ContactActivity extends Activity implements View.OnClickListener{
	ImageView btn_left;
	TextView tv_phone;
	TextView tv_qq;
	TextView tv_website;
	TextView tv_mm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A no-title feature request has to be made before setContentView, or the platform rejects
		// it.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The translucent status bar flag exists from API 19 on, so older devices keep their
		// default status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_contact);
		
		
		btn_left =(ImageView)findViewById(R.id.img_contact_layout_left_btn);
		
		tv_phone = (TextView)findViewById(R.id.tv_contact_phone);
		tv_qq = (TextView)findViewById(R.id.tv_contact_qq);
		tv_website = (TextView)findViewById(R.id.tv_contact_website);
		tv_mm = (TextView)findViewById(R.id.tv_contact_wechat);
		
		tv_phone.setOnClickListener(this);
		tv_qq.setOnClickListener(this);
		tv_website.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		tv_mm.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_contact_phone:
			// ACTION_DIAL only fills in the dialer, and the user still has to start the call, so
			// no call permission is needed.
			Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-0000000"));  
	        startActivity(intent);   
			break;
			
		case R.id.tv_contact_qq:
			ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);    
			cmb.setText("100000001");	
			ShowToast.showSuccessToast(ContactActivity.this, "已复制成功，即将打开QQ，请在所搜框中搜索", Toast.LENGTH_LONG);
			// This Handler is bound to the main looper, so the delayed launch runs on the UI
			// thread once the 3000 ms toast delay has passed.
			Handler myHandler = new Handler();
			myHandler.postDelayed(new Runnable() {
				
				public void run() {

				ComponentName componentName = new ComponentName(
				"com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
				Intent iIntent = new Intent();
				iIntent.setComponent(componentName);
				iIntent.setAction(Intent.ACTION_VIEW);
				iIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// If the target component is not installed, startActivity throws, and the catch
				// shows an install hint instead of crashing.
				try
				{
					startActivity(iIntent);
				} catch (Exception e)
					{
					e.printStackTrace();
					ShowToast.showToast(ContactActivity.this, "请安装QQ！");
					}
				}
				}, 3000);
			break;
			
		case R.id.tv_contact_website:
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.contact.example"));
			startActivity(myIntent);
			break;
			
		case R.id.tv_contact_wechat:
			ClipboardManager wechat = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);    
			wechat.setText("示例服务号");
			ShowToast.showSuccessToast(ContactActivity.this, "已复制成功，即将打开微信，请在所搜框中搜索", Toast.LENGTH_LONG);
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				
				public void run() {
					Intent mIntent = new Intent();
					mIntent.setAction(Intent.ACTION_VIEW);
					ComponentName cn = new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.LauncherUI");
					mIntent.setComponent(cn);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try
					{
					startActivity(mIntent);
					} catch (Exception e)
					{
					e.printStackTrace();
					ShowToast.showToast(ContactActivity.this, "请安装微信！");
					}
				}
				}, 3000);
			break;
			
		case R.id.img_contact_layout_left_btn:
			this.finish();
			// This is called right after finish so that the slide animation replaces the default
			// exit transition.
			this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
			
		}
		
	}
}
