/*
 * Hosts a cashier screen whose list fragment can give way to a QR print page or a settings page,
 * both chosen from a popup menu under the right action-bar icon. currentType tracks which of the
 * three pages is showing and drives the title and whether the menu icon is visible. Any back pop
 * returns currentType to 0, because both other pages are pushed directly over the list. The menu's
 * binding item launches QrCodeActivity to scan a code; the c parameter of the scanned URL is
 * signed and sent to the server, and onPostGet reports the outcome. onNewIntent asks the list
 * fragment to reload its records.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.fragment.CashierListFrament;
import com.fenrarix.newybb.fragment.CashierPrintFragment;
import com.fenrarix.newybb.fragment.CashierSettingFragment;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class CashierActivity extends FragmentActivity implements OnClickListener,
		HttpUtils.HttpListener, OnFragmentChangeListener {
	View actionBar;
	TextView tv_title;
	ImageView img_left, img_right;
	String[] titleArry = new String[] { "收银台", "打印二维码", "设置" };
	CashierListFrament mListFragment;
	CashierPrintFragment mPrintFragment;
	CashierSettingFragment mSettingFragment;
	int currentType;// 0 收银台 1打印二维码2设置
	PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent);
		// FLAG_TRANSLUCENT_STATUS exists from API 19 on, so older devices keep the normal status
		// bar.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		currentType=0;//收银台
		initActionbar();
		mListFragment = new CashierListFrament();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.layout_parent_fragmenthost, mListFragment).commitAllowingStateLoss();
	}
	/**
	 * Builds a new popup on every tap of the menu icon. Width is four icon widths and the x offset
	 * moves it left by two icon widths plus 20 px; for example, a 48 px icon gives a 192 px wide
	 * popup shifted 116 px left of the icon's left edge.
	 */
	public void initPopUpWin() {
		View v = LayoutInflater.from(this).inflate(R.layout.menu_cashier, null);
		popupWindow = new PopupWindow(v, img_right.getWidth() * 4,
				LayoutParams.WRAP_CONTENT, true);
		LinearLayout layout_bunding = (LinearLayout) v
				.findViewById(R.id.layout_menu_cashier_bunding);
		layout_bunding.setOnClickListener(this);
		LinearLayout layout_private = (LinearLayout) v
				.findViewById(R.id.layout_menu_cashier_print);
		layout_private.setOnClickListener(this);
		LinearLayout layout_setting = (LinearLayout) v
				.findViewById(R.id.layout_menu_cashier_setting);
		layout_setting.setOnClickListener(this);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The background drawable is set together with outside-touchable so that a tap outside the
		// popup dismisses it.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.alpha0));
		popupWindow.showAsDropDown(img_right, -(img_right.getWidth() * 2+20), 0);
	}
	private void initActionbar() {
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_right = (ImageView) actionBar.findViewById(R.id.img_action_right);
		img_left.setVisibility(View.VISIBLE);
		img_right.setVisibility(View.VISIBLE);
		initTilte();
	}

	/**
	 * The menu icon and its listener exist only on the list page; the other pages hide the icon so
	 * the menu cannot be opened over them.
	 */
	private void initTilte() {
		tv_title.setText(titleArry[currentType]);
		if(currentType!=0){
			img_right.setVisibility(View.GONE);
		}else{
			img_right.setVisibility(View.VISIBLE);
			img_right.setImageResource(R.drawable.cashier_more_ico);
			img_right.setOnClickListener(this);
		}
		img_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:// 后退键
			// Both pushed pages sit directly above the list, so one pop always shows the list
			// again and currentType goes back to 0.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				currentType=0;
				initTilte();
			} else {
				finish();
			}
			break;
		case R.id.img_action_right:
			initPopUpWin();
			break;
		case R.id.layout_menu_cashier_print:
			popupWindow.dismiss();
			currentType=1;
			initTilte();
			mPrintFragment=new CashierPrintFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.layout_parent_fragmenthost, mPrintFragment);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
			break;
		case R.id.layout_menu_cashier_setting:
			popupWindow.dismiss();
			currentType=2;
			initTilte();
			mSettingFragment=new CashierSettingFragment();
			FragmentTransaction transactions = getSupportFragmentManager().beginTransaction();
			transactions.replace(R.id.layout_parent_fragmenthost, mSettingFragment);
			transactions.addToBackStack(null);
			transactions.commitAllowingStateLoss();
			break;
		// The scan result comes back in onActivityResult under StaticArguments.QRCODE; type 1 and
		// flag_canseetext false are passed to the scanner as they stand.
		case R.id.layout_menu_cashier_bunding:
			popupWindow.dismiss();
			Intent mIntent = new Intent();
			mIntent.setClass(this, QrCodeActivity.class);
			mIntent.putExtra("type", 1);
			mIntent.putExtra("flag_canseetext", false);
			startActivityForResult(mIntent, StaticArguments.QRCODE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true after a pop, so the key is consumed; with an empty stack it finishes and
		// still hands the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				currentType=0;
				initTilte();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPreGet() {
		 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case StaticArguments.QRCODE:
			if (resultCode == StaticArguments.QRCODE) {
				// data is read without a null check, so this branch expects the scanner to have
				// set a result extra whenever it returns QRCODE.
				String url = data.getExtras().getString("result");
				if (!url.contains("?") || !url.contains("c=")) {
					ShowToast.showToast(this, "二维码错误");
				} else {
					try {
						// Example: x?a=1&c=XYZ splits into a=1 and c=XYZ, and substring(2) drops
						// the first two characters, leaving XYZ. Every parameter that contains c=
						// sends its own request. A URL with nothing after ? throws on index 1 and
						// shows the error toast.
						String[] value = url.split("\\?")[1].split("\\&");
						for (int i = 0; i < value.length; i++) {
							if (value[i].contains("c=")) {
								String skey = value[i].substring(2);
								bundingCode(skey);
							}
						}
					} catch (Exception e) {
						ShowToast.showToast(this, "二维码错误");
					}
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//1085
	public void bundingCode(String code){
		// The dialog is closed at the start of onPostGet.
		LoadingDialog.showDialog(this, R.string.txt_loading, false);
		String telNo = UserInfo.getInfo().getTelNo();
		String macKey = UserInfo.getInfo().getMacKey();
		String randStr = Util.getRandomStr(8);
		String signature = "";
		try {
			// The signature covers the raw code while the request carries it URL-encoded; if MD5
			// fails, the signature stays empty and the request is still sent.
			signature = Util.calcMD5(telNo + code + randStr + macKey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("telNo",telNo );
		mMap.put("randStr", randStr);
		mMap.put("qrcode", URLEncoder.encode(code));
		mMap.put("signature", signature);
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.BundingCode, mMap), this, StaticArguments.QRCODE);
	}
	@Override
	public void onPostGet(Message message) {
		// Closed before the request code is checked, so the dialog closes on every response.
		LoadingDialog.closeDialog();
		switch (message.what) {
		case StaticArguments.QRCODE://绑定二维码
			HttpResponse mHttpResponse=(HttpResponse)message.obj;
				if (HttpUtil.isHttpGet(this, mHttpResponse)) {
					Map<String, String> map = HttpUtil.getBaseHttp(mHttpResponse.getResponseBody());
					if (map == null || map.isEmpty()) {
						ShowToast.showToast(this, R.string.txt_request_error);
					} else {
						// The map must hold respCode, since equals is called on it directly; 00
						// means bound, and any other code shows the server's msg or, when msg is
						// absent, a fixed failure text.
						if(map.get("respCode").equals("00")){
							ShowToast.showSuccessToast(this, "绑定成功");
						}
						else{
							if(map.get("msg")==null){
							ShowToast.showToast(this,"绑定失败");
							}
							else{
							ShowToast.showToast(this,	map.get("msg"));
							}
						}
					} 
				}
			break;
		}
	}
	@Override
	public void onChange(Message message) {
		 
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Reloads the list's records each time the activity receives a new intent, when the list
		// fragment exists.
		if(mListFragment!=null){
			mListFragment.getRecords();
		}
		super.onNewIntent(intent);
	}
}
