/*
 * Hosts the main screen as a three-tab FragmentTabHost (receipt, points, user account) and routes
 * work between those tab fragments and other activities. onCreate sets up the window and registers
 * this activity with the application. When a merchant id is present, it also registers for push
 * and asks the server whether the merchant has joined the activity; onResume then fetches the
 * latest notice once. Server replies come back through onPostGet, keyed by the message's what
 * code. Fragment requests come through onChange and start scanner or payment screens with request
 * codes. onActivityResult hands each result to the tab fragment it looks up by tag "0", "1" or
 * "2".
 */
package com.fenrarix.newybb.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.app.YbbApplication;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.QuickInfo;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.fragment.MainPointsFragment;
import com.fenrarix.newybb.fragment.MainReceiptFragment;
import com.fenrarix.newybb.fragment.UserAccountFragment;
import com.fenrarix.utils.HttpUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity implements
		OnFragmentChangeListener, HttpUtils.HttpListener {

	/**
	 * The tabs are tagged with their index strings "0", "1" and "2", and onActivityResult finds
	 * fragments by those same tags, so the tags in both places must stay in step.
	 */
	FragmentTabHost myTabhost;
	private TextView tv_tab_name;
	/**
	 * Set only when a scan result for the points tab or the user tab arrives; each holds the
	 * fragment just found by its tag.
	 */
	private MainPointsFragment myPointFragment;
	private UserAccountFragment UsermyFragment;
	/**
	 * The application context, set in xigePushing and used again inside the push callback when it
	 * re-registers.
	 */
	private Context context;
	private YbbApplication yBBApplication;
	/**
	 * Kept in a field so the dialog's button listeners can dismiss it.
	 */
	private Dialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		// 兼容沉浸式状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Together with the translucent status flag, these let the layout extend under the status
		// bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		setContentView(R.layout.activity_main);
		// Makes the first onResume after creation fetch the notice; onResume clears it, so later
		// resumes skip that fetch.
		flagLogin = true;
		yBBApplication = YbbApplication.getInstance(getApplication());
		// Registers this activity with the application object, whose cancle() is called later in
		// the Setting_Show result branch.
		yBBApplication.addActivityToList(this);
		// Push registration and the join-status request run only for a non-null, non-empty
		// merchant id. Otherwise flag_sanji_sell keeps whatever UserInfo already held.
		if (UserInfo.getInfo().getMerchantId() != null
				&& !UserInfo.getInfo().getMerchantId().equals("")) {
			xigePushing();
			getMearcherMsgHuoDong();
		}
		initTabHost();

	}

	/**
	 * Held in a field so the anonymous callback can pass itself to registerPush again when it
	 * retries.
	 */
	private XGIOperateCallback pushcallback ;

	private void xigePushing() {
		context = getApplicationContext();
		    pushcallback =new XGIOperateCallback() {
	            @Override
	            public void onSuccess(Object data, int flag) {
	            }


	            @Override
	            public void onFail(Object data, int errCode, String msg) {
	            	// 注册失败时重新注册
	            	XGPushManager.registerPush(context, UserInfo.getInfo().getMerchantId(),pushcallback);
	            }
	        };
		XGPushManager.registerPush(context,
				UserInfo.getInfo().getMerchantId(),pushcallback );
		// Starts the push service explicitly after the registration request is made.
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
	}

	/** 获取商户活动参与状态 */
	private void getMearcherMsgHuoDong() {
		// MerchantId is the only query parameter; the reply reaches onPostGet under
		// MEARCHER_HUODONG.
		Map<String, String> map = new HashMap<String, String>();
		map.put("MerchantId", UserInfo.getInfo().getMerchantId());
		String url = HttpUtils.getUrlWithParas(
				"http://api.example:26008/api/jupos/getuserjoin.html", map);

		// This activity is passed as the HttpListener, and the third argument is the what code
		// that onPostGet switches on.
		HttpUtils.httpGet(url, this, StaticArguments.MEARCHER_HUODONG);

	}

	/** 获取最新公告 */
	private void getInternet() {
		if (UserInfo.getInfo().getMerchantId() != null
				&& !UserInfo.getInfo().getMerchantId().equals("")) {
			getNews();

		}
	}

	boolean flagLogin = false;

	@Override
	protected void onResume() {
		/** 仅在首次显示时获取公告 */
		if (flagLogin) {
			flagLogin = false;

			getInternet();
		}
		// Runs on every resume, including the first one.
		QuickInfo.cleanQuickInfo();

		super.onResume();
	}

	/** 初始化TabBar */
	@SuppressLint("InflateParams")
	private void initTabHost() {
		// 主页导航
		myTabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab; the fragments are placed into the
		// android.R.id.tabcontent container.
		myTabhost.setup(this, getSupportFragmentManager(),
				android.R.id.tabcontent);
		TabHost.TabSpec[] tabs = new TabHost.TabSpec[3];

		tabs[0] = myTabhost.newTabSpec(String.valueOf(0));
		// Each label is inflated with a null parent, which is what the InflateParams suppression
		// covers.
		View Intab1 = getLayoutInflater().inflate(R.layout.tab_main_label, null);
		ImageView img1 = (ImageView) Intab1.findViewById(R.id.img_tab_pic);
		img1.setImageDrawable(getResources().getDrawable(
				R.drawable.draw_tabbar_home));
		((TextView) Intab1.findViewById(R.id.tv_tab_name)).setText(R.string.txt_main_tab_home);
		tabs[0].setIndicator(Intab1);
		// No arguments bundle is given; the tab host creates the fragment from its class when the
		// tab is shown.
		myTabhost.addTab(tabs[0], MainReceiptFragment.class, null);

		tabs[1] = myTabhost.newTabSpec(String.valueOf(1));
		View Intab2 = getLayoutInflater().inflate(R.layout.tab_main_label, null);
		ImageView img2 = (ImageView) Intab2.findViewById(R.id.img_tab_pic);
		img2.setImageDrawable(getResources().getDrawable(
				R.drawable.draw_tabbar_payment));
		((TextView) Intab2.findViewById(R.id.tv_tab_name)).setText(R.string.txt_main_tab_payment);
		tabs[1].setIndicator(Intab2);
		myTabhost.addTab(tabs[1], MainPointsFragment.class, null);

		tabs[2] = myTabhost.newTabSpec(String.valueOf(2));
		View Intab3 = getLayoutInflater().inflate(R.layout.tab_main_label, null);
		ImageView img3 = (ImageView) Intab3.findViewById(R.id.img_tab_pic);
		img3.setImageDrawable(getResources().getDrawable(
				R.drawable.draw_tabbar_user));
		((TextView) Intab3.findViewById(R.id.tv_tab_name)).setText(R.string.txt_main_tab_user);
		tabs[2].setIndicator(Intab3);
		myTabhost.addTab(tabs[2], UserAccountFragment.class, null);
		// The receipt tab, tag "0", is selected at start.
		myTabhost.setCurrentTabByTag(String.valueOf(0));
	}

	@Override
	public void onPreGet() {
	}

	/** 处理公告与活动请求的结果 */
	@Override
	public void onPostGet(Message message) {
		Map<String, String> mResult = null;
		switch (message.what) {

		case StaticArguments.Get_News:
			HttpResponse myHttpResponse = (HttpResponse) message.obj;
			// A null response or an empty body for the notice is ignored without any toast.
			if (myHttpResponse != null
					&& !StringUtils.isEmpty(myHttpResponse.getResponseBody())) {
				mResult = HttpUtil.getBaseHttp(myHttpResponse.getResponseBody());
				// respCode "00" means success. A non-empty msg is a path that is appended to the
				// fixed host prefix to build the page URL opened in ShareRulesActivity.
				if (mResult != null && mResult.get("respCode").equals("00")) {
					// An empty msg means there is no notice, so no screen opens.
					if (!(mResult.get("msg").equals(""))) {
						String urlStr = "http://api.example:26008"
								+ mResult.get("msg");
						Intent mCommIntent = new Intent();
						mCommIntent.setClass(this, ShareRulesActivity.class);
						mCommIntent.putExtra("url", urlStr);
						mCommIntent.putExtra("title", "公告");

						startActivity(mCommIntent);

					}
				}
			}

			break;
		case StaticArguments.MEARCHER_HUODONG:
			HttpResponse huodongResponse = (HttpResponse) message.obj;
			if (huodongResponse != null
					&& !StringUtils.isEmpty(huodongResponse.getResponseBody())) {
				Map<String, String> userHuodong = HttpUtil
						.getUserHuodong(huodongResponse.getResponseBody());
				// A null or empty parsed map shows the request-error toast. A respCode other than
				// "00" changes nothing.
				if (userHuodong != null && !userHuodong.isEmpty()) {
					if (userHuodong.get("respCode").equals("00")) {
						String isJoin = userHuodong.get("isJoin");
						// Stores isJoin in UserInfo; it is null if the reply lacks that key.
						UserInfo.getInfo().setFlag_sanji_sell(isJoin);
					}

				} else {
					ShowToast.showToast(this,
							getResources().getString(R.string.txt_request_error));
				}
			} else {

				// With no usable body, the toast depends on connectivity: no active network, or
				// one that is not available, gives the network-error text; otherwise the
				// request-error text is shown.
				ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mConnectivityManager.getActiveNetworkInfo() == null
						|| !mConnectivityManager.getActiveNetworkInfo()
								.isAvailable()) {
					ShowToast.showToast(this,
							getResources().getString(R.string.txt_web_error));
				} else {
					ShowToast.showToast(this,
							getResources().getString(R.string.txt_request_error));
				}

			}
			break;
		}

	}

	/**
	 * Fragments send requests here through OnFragmentChangeListener. The QR cases use their own
	 * what code as the request code, so onActivityResult can send each result back to the right
	 * tab.
	 */
	@Override
	public void onChange(Message message) {
		switch (message.what) {

		case StaticArguments.WX:
			Intent mWxintent = new Intent();
			mWxintent.setClass(this, VictoryActivity.class);
			mWxintent.putExtra("TYPE", 2);
			startActivity(mWxintent);

			break;
		case StaticArguments.PAY_NOACK:
			ShowToast.showToast(this, "接收信息异常，请在流水中查询");
			break;
		case StaticArguments.NFC_PAY:
			Intent mIntent = new Intent(this,NFCPayActivity.class);
			// The trade details come from the message's Bundle; tradeType is read as an int.
			mIntent.putExtra("tradeId", message.getData().getString("tradeId")); // 递进交易流水好订单号等信息进入显示支付的UI，
			mIntent.putExtra("pay_sign_amount", message.getData().getString("amount"));
			mIntent.putExtra("tradeType",message.getData().getInt("tradeType"));
			// 1113 is also the result code that onActivityResult expects back from NFCPayActivity.
			startActivityForResult(mIntent, 1113);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;

		case StaticArguments.QRCODE:
			Intent intent = new Intent();
			intent.setClass(this, QrCodeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("flag_canseetext",true);
			startActivityForResult(intent, StaticArguments.QRCODE);
			break;

		case StaticArguments.MY_QR_JIHUO:
			Intent JiHuointent = new Intent();
			JiHuointent.setClass(this, QrCodeActivity.class);
			JiHuointent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			JiHuointent.putExtra("flag_canseetext",true);
			// flag_type "0", "2" and "3" tell the scans apart; their results go to the receipt,
			// points and user fragments respectively.
			JiHuointent.putExtra("flag_type", "0");
			startActivityForResult(JiHuointent, StaticArguments.MY_QR_JIHUO);
			break;
		case StaticArguments.MY_QR_JIHUO_1:
			Intent JiHuointent1 = new Intent();
			JiHuointent1.setClass(this, QrCodeActivity.class);
			JiHuointent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			JiHuointent1.putExtra("flag_canseetext",true);
			JiHuointent1.putExtra("flag_type", "2");
			startActivityForResult(JiHuointent1, StaticArguments.MY_QR_JIHUO_1);
			break;
		case StaticArguments.MY_QR_JIHUO_2:
			Intent JiHuointent2 = new Intent();
			JiHuointent2.setClass(this, QrCodeActivity.class);
			JiHuointent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			JiHuointent2.putExtra("flag_canseetext",true);
			JiHuointent2.putExtra("flag_type", "3");
			startActivityForResult(JiHuointent2,
					StaticArguments.MY_QR_JIHUO_2);
			break;
		}

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is handled before the switch, which has no case for it; it only shows
		// toasts for the Bluetooth enable result.
		if(requestCode == 1){
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, "蓝牙已经开启", Toast.LENGTH_SHORT).show();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "不允许蓝牙开启", Toast.LENGTH_SHORT).show();
			}
		}
		switch (requestCode) {
		case StaticArguments.Setting_Show:
			// Acts only when the result code equals Setting_Show. With a merchant id, the Intent
			// returned in data is started before cancle() is called; with a null id, only cancle()
			// runs.
			if (resultCode == StaticArguments.Setting_Show) {
				if ((UserInfo.getInfo().getMerchantId() == null)) {
					yBBApplication.cancle();
					
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_right);
				} else {
					startActivity(data);
					yBBApplication.cancle();
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_right);
				}
			}
			break;

		case StaticArguments.QRCODE:
			if (resultCode == StaticArguments.QRCODE) {
				// Looks up the receipt fragment by tag "0", the tag given in initTabHost.
				MainReceiptFragment myFragment = (MainReceiptFragment) getSupportFragmentManager()
						.findFragmentByTag(String.valueOf(0));
				myFragment.QrCodepay(data);

			} else if (resultCode == StaticArguments.FILE_NONE) {
				ShowToast.showToast(this, "请检查是否有摄像头，或者摄像头权限是否已打开");
			}
			break;
		case 1113:
			if (resultCode == 1113) {
				// NFCPayActivity reports its outcome through the result Intent's flags. DEAL_STEP
				// clears the receipt fragment and opens the signature screen. PAY_NOACK only
				// clears it. TRADEFAIL shows a failure toast, and any other flag is treated as a
				// cancel.
				if (data.getFlags() == StaticArguments.DEAL_STEP) {
					MainReceiptFragment mFragment = (MainReceiptFragment) getSupportFragmentManager()
							.findFragmentByTag(String.valueOf(0));
					mFragment.clearn();
					Intent mIntent = new Intent(this, PaySignActivity.class);
					mIntent.putExtra("pay_sign_amount",
							data.getStringExtra("pay_sign_amount"));
					mIntent.putExtra("pay_sign_trade",
							data.getStringExtra("pay_sign_trade"));
					// pay_sign_only is false on this path, which comes after a payment.
					mIntent.putExtra("pay_sign_only", false);
					startActivity(mIntent);
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_left);
				} else if (data.getFlags() == StaticArguments.PAY_NOACK) {
					MainReceiptFragment mFragment = (MainReceiptFragment) getSupportFragmentManager()
							.findFragmentByTag(String.valueOf(0));
					mFragment.clearn();
				} else if (data.getFlags() == StaticArguments.TRADEFAIL) {
					ShowToast.showToast(this, "交易失败");
				} else {
					ShowToast.showToast(this, "已取消");
				}
			}
			break;

		case StaticArguments.MY_QR_JIHUO:
			if (resultCode == StaticArguments.MY_QR_JIHUO) {
				MainReceiptFragment myFragment = (MainReceiptFragment) getSupportFragmentManager()
						.findFragmentByTag(String.valueOf(0));
				myFragment.PutJiHuoCode(data);
			} else if (resultCode == StaticArguments.FILE_NONE) {
				ShowToast.showToast(this, "请检查是否有摄像头，或者摄像头权限是否已打开");
			}

			break;
		case StaticArguments.MY_QR_JIHUO_1:
			if (resultCode == StaticArguments.MY_QR_JIHUO_1) {
				myPointFragment = (MainPointsFragment) getSupportFragmentManager()
						.findFragmentByTag(String.valueOf(1));
				myPointFragment.PutJiHuoCode(data);
			} else if (resultCode == StaticArguments.FILE_NONE) {
				ShowToast.showToast(this, "请检查是否有摄像头，或者摄像头权限是否已打开");
			}
			break;
		case StaticArguments.MY_QR_JIHUO_2:
			if (resultCode == StaticArguments.MY_QR_JIHUO_2) {
				UsermyFragment = (UserAccountFragment) getSupportFragmentManager()
						.findFragmentByTag(String.valueOf(2));
				UsermyFragment.PutJiHuoCode(data);
			} else if (resultCode == StaticArguments.FILE_NONE) {
				ShowToast.showToast(this, "请检查是否有摄像头，或者摄像头权限是否已打开");
			}
			break;

		case StaticArguments.File_Selete:
			if (resultCode == RESULT_OK) {
				UserAccountFragment mFragment = (UserAccountFragment) getSupportFragmentManager()
						.findFragmentByTag(String.valueOf(2));
				// Passes the original resultCode and data to the user fragment's upload handler.
				mFragment.mUploadHandler.onResult(resultCode, data);
			} else if (resultCode == StaticArguments.FILE_NONE) {
				ShowToast.showToast(this, "请检查是否有摄像头，或者摄像头权限是否已打开");
			}
			break;
		}

		// super is called last so FragmentActivity can still dispatch results to fragments that
		// started activities themselves.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 防退出事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is intercepted whenever the merchant id is non-null, even if it is an empty string,
		// and returning true consumes the event. Other keys, or a null id, fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& UserInfo.getInfo().getMerchantId() != null) {

			showDialog();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}




	/**
	 * Builds a new dialog on every call instead of reusing the previous one.
	 */
	public void showDialog() {
		mDialog = new Dialog(this, R.style.customDialog);
		mDialog.setContentView(R.layout.dialog_exit);
	    TextView mTv_Message = (TextView) mDialog.findViewById(R.id.tv_dialog_message);
	    mTv_Message.setText("是否确认退出？");
		Button btn_cancle = (Button) mDialog.findViewById(R.id.btn_dialog_cancle);
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
		Button btn_sure = (Button) mDialog.findViewById(R.id.btn_dialog_sure);
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On confirm, user info is cleared before the process is killed.
				UserInfo.ClearInfo();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
		mDialog.show();


	}


	private void getNews() {
		// Reached only through getInternet; the reply is handled under Get_News in onPostGet.
		HttpUtils.httpGet(HttpURL.NewsStr, this, StaticArguments.Get_News);
	}
}
