/*
 * Shows a merchant's card account and balance. The confirm button checks login and profile
 * completeness, then opens NFCPayActivity under request code 1113 with a zero-amount trade of type
 * 2. onActivityResult writes the returned account and remainder, plus the current time, into the
 * three text views. onPostGet fills the same views from an HTTP balance response parsed into a
 * DealInfo, or shows an error toast. The three reader dialogs build a Bundle and call
 * mSearchHandler.handleMessage directly, and the activity adds itself to the application's list in
 * onCreate and removes itself in onDestroy.
 */
package com.fenrarix.newybb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.app.YbbApplication;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.newybb.db.DealInfo;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.PreferencesUtils;
import com.fenrarix.utils.Util;

public class SearchBalanceActivity extends FragmentActivity implements View.OnClickListener,
		HttpUtils.HttpListener {
	View actionBar;
	TextView tv_title;
	ImageView img_left;
	TextView tv_account, tv_remainder, tv_time;
	Button btn_sure;
	int cardType;
	/**
	 * Holds the intent built by the confirm button; the handler builds its own local intent with
	 * the same name instead of reusing this field.
	 */
	private Intent mIntent;
	/**
	 * Application-wide activity list; set in onCreate and used again in onDestroy, which checks it
	 * for null.
	 */
	private YbbApplication mActivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version guard.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_search_balance);
		// Binds every view field and click listener here, before any click or network callback can
		// reach them.
		initActionbar();
		mActivityManager = YbbApplication.getInstance(getApplication());
		mActivityManager.addActivityToList(this);
	}

	/**
	 * The title and back-button views must be found before initTilte sets their text and listener,
	 * and initView binds the result views after that.
	 */
	private void initActionbar() {
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		initTilte();
		initView();
	}

	private void initView() {

		tv_account = (TextView) findViewById(R.id.tv_banlance_account);
		tv_remainder = (TextView) findViewById(R.id.tv_banlance_remainder);
		tv_time = (TextView) findViewById(R.id.tv_banlance_search_time);
		btn_sure = (Button) findViewById(R.id.btn_banlance_sure);
		btn_sure.setOnClickListener(this);
	}

	private void initTilte() {
		tv_title.setText(R.string.tv_fragment_main_search);
		img_left.setOnClickListener(this);
	}

	/**
	 * 1180 and the card choices of the reader dialogs (1197/1198, 1171/1172, 1173/1174) start a card
	 * read. Callers pass tradeId, amount, tradeType and ADD in the Bundle. Any other what value falls
	 * through to default and does nothing.
	 */
	Handler mSearchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StaticArguments.DHBlueCard:
			case StaticArguments.DHBlueCHIPCARD:
			case StaticArguments.DHCard:
			case StaticArguments.DHCHIPCARD:
			case StaticArguments.M18_Card:
			case StaticArguments.M18_CHIPCARD:
			case StaticArguments.NFC_PAY:
				// This local intent hides the mIntent field, so a card read started here leaves
				// the field unchanged.
				Intent mIntent = new Intent(SearchBalanceActivity.this, NFCPayActivity.class);
				mIntent.putExtra("tradeId", msg.getData().getString("tradeId"));
				mIntent.putExtra("pay_sign_amount", msg.getData().getString("amount"));
				mIntent.putExtra("tradeType", msg.getData().getInt("tradeType"));
				mIntent.putStringArrayListExtra("ADD", msg.getData().getStringArrayList("ADD"));
				// Uses the same request code as the confirm button, so onActivityResult handles
				// the reader's result through case 1113 in both paths.
				startActivityForResult(mIntent, 1113);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			finish();
			break;
		case R.id.btn_banlance_sure:
			// A null or empty merchant id counts as logged out, and the method returns before any
			// profile or NFC check.
			if (UserInfo.getInfo().getMerchantId() == null || UserInfo.getInfo().getMerchantId().equals("")) {
				ShowToast.showToast(this, R.string.txt_un_login);
				return;
			}
			// showNeedDialog returns false after it has shown the profile dialog, so no card read
			// starts on that tap.
			if (showNeedDialog()) {
				NfcManager mManager = (NfcManager) getSystemService(NFC_SERVICE);
				// getDefaultAdapter returns null on devices without NFC hardware, and the branches
				// below test for that before testing whether NFC is switched off.
				NfcAdapter adapter = mManager.getDefaultAdapter();
				if (adapter != null && adapter.isEnabled()) {
					mIntent = new Intent(SearchBalanceActivity.this, NFCPayActivity.class);
					// Sends the same tradeType 2 as the reader dialogs, with an empty trade id, an
					// amount of "0.00" and no ADD list.
					mIntent.putExtra("tradeId", "");
					mIntent.putExtra("pay_sign_amount", "0.00");
					mIntent.putExtra("tradeType", 2);
					mIntent.putStringArrayListExtra("ADD", null);
					startActivityForResult(mIntent, 1113);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				} else if (adapter == null) {
					ShowToast.showToast(this, "您的设备不支持NFC功能");
				} else if (adapter != null && !adapter.isEnabled()) {
					ShowToast.showToast(this, "请打开NFC功能");
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Because && binds tighter than ||, the dialog shows when a merchant id exists and either an
	 * update is needed with no bank account name, or the name is an empty string. For example,
	 * needUpdate true with a null name gives false, needUpdate false with "" gives false, and
	 * needUpdate false with a null name gives true.
	 */
	private boolean showNeedDialog() {
		boolean result = true;
		if (UserInfo.getInfo().getMerchantId() != null
				&& (UserInfo.getInfo().isNeedUpdate()
				&& UserInfo.getInfo().getBankAccName() == null
				|| UserInfo.getInfo().getBankAccName() != null
				&& UserInfo.getInfo().getBankAccName().equals(""))) {
			result = false;
			showNeedInfo();
		}
		return result;
	}

	/**
	 * "立即完善" opens RegCompleteActivity and "稍后再说" only dismisses. Neither button resumes the card
	 * read, so the user must tap confirm again.
	 */
	private void showNeedInfo() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage("完善信息后才可以正常结算");
		build.setNegativeButton("立即完善", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent mIntent = new Intent();
				mIntent.setClass(SearchBalanceActivity.this, RegCompleteActivity.class);
				startActivity(mIntent);
			}
		});
		build.setPositiveButton("稍后再说", null);
		build.show();
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from the application's list before the superclass tears it down.
		if (mActivityManager != null) {
			mActivityManager.removeActivity(this);
		}
		super.onDestroy();
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message result) {
		HttpResponse response;
		// Only the Search_Balance request is handled; any other what value is ignored.
		switch (result.what) {
		case StaticArguments.Search_Balance:
			if (PreferencesUtils.getInt(this, "pos_type", 0) == 6) {
			}
			// Closes the loading dialog before the response is parsed, so it is dismissed on
			// success, failure and an empty body alike.
			LoadingDialog.closeDialog();
			response = (HttpResponse) result.obj;
			if (response != null && !StringUtils.isEmpty(response.getResponseBody()))
			{// 请求到数据
				DealInfo mInfo = HttpUtil.getMoneyArrearageInfo(response.getResponseBody());
				// A true flag means success, and asn is shown as the account and msg as the
				// remainder. Otherwise msg becomes the toast, with "请求失败" when parsing returned
				// null.
				if (mInfo != null && mInfo.isFlag()) {
					ViewAssignment(mInfo.getAsn(), mInfo.getMsg());
				} else {
					ShowToast.showToast(this, mInfo != null ? mInfo.getMsg() : "请求失败");
				}
			} else {
				// A null or empty body is reported as a request error when a network is active and
				// available, and as a network error when none is.
				ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mConnectivityManager.getActiveNetworkInfo() != null
						&& mConnectivityManager.getActiveNetworkInfo().isAvailable()) {
					ShowToast.showToast(this,
							getResources().getString(R.string.txt_request_error));
				} else {
					ShowToast.showToast(this, getResources().getString(R.string.txt_web_error));
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The time shown comes from the device clock at the moment the values are displayed, not from
	 * the server.
	 */
	private void ViewAssignment(String account, String remainder) {
		tv_account.setText(account);
		tv_remainder.setText(remainder);
		tv_time.setText(Util.getSystemTime());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent always goes straight to the superclass, whatever the request code.
		if (data != null) {
			switch (requestCode) {
			case 1113:
				// Only result code 1113 with extras carries the account and remainder. A flags-only
				// result (1111/1112) and any other result are passed to the superclass.
				if (resultCode == 1113 && data.getExtras() != null) {
					ViewAssignment(data.getExtras().getString("account"),
							data.getExtras().getString("remainder"));
				} else {
					super.onActivityResult(requestCode, resultCode, data);
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Magstripe maps to M18_Card and chip to M18_CHIPCARD. Both send an empty amount string and a
	 * null trade id, which reach NFCPayActivity as "pay_sign_amount" "" and a null "tradeId".
	 */
	public void showLandiBluedialog() {

		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("请选择使用磁条卡还是芯片卡");
		build.setNegativeButton("磁条卡", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bd = new Bundle();
				bd.putString("amount", "");
				bd.putInt("tradeType", 2);
				bd.putString("tradeId", null);
				bd.putStringArrayList("ADD", null);
				Message msg = new Message();
				msg.setData(bd);
				msg.what = StaticArguments.M18_Card;
				// Calls handleMessage directly instead of sending the message, so the reader
				// activity starts at once on the dialog's thread and the message never enters a
				// queue.
				mSearchHandler.handleMessage(msg);
			}
		});
		build.setPositiveButton("芯片卡", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bd = new Bundle();
				bd.putString("amount", "");
				bd.putInt("tradeType", 2);
				bd.putString("tradeId", null);
				bd.putStringArrayList("ADD", null);
				Message msg = new Message();
				msg.setData(bd);
				msg.what = StaticArguments.M18_CHIPCARD;
				mSearchHandler.handleMessage(msg);

			}
		});
		build.show();
	}
	/**
	 * Same as showLandiBluedialog, but the two buttons map to DHBlueCard and DHBlueCHIPCARD.
	 */
	public void showDHBluedialog() {

		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("请选择使用磁条卡还是芯片卡");
		build.setNegativeButton("磁条卡", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bd = new Bundle();
				bd.putString("amount", "");
				bd.putInt("tradeType", 2);
				bd.putString("tradeId", null);
				bd.putStringArrayList("ADD", null);
				Message msg = new Message();
				msg.setData(bd);
				msg.what = StaticArguments.DHBlueCard;
				mSearchHandler.handleMessage(msg);
			}
		});
		build.setPositiveButton("芯片卡", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bd = new Bundle();
				bd.putString("amount", "");
				bd.putInt("tradeType", 2);
				bd.putString("tradeId", null);
				bd.putStringArrayList("ADD", null);
				Message msg = new Message();
				msg.setData(bd);
				msg.what = StaticArguments.DHBlueCHIPCARD;
				mSearchHandler.handleMessage(msg);

			}
		});
		build.show();
	}
	/**
	 * Same pattern again; magstripe maps to DHCard and chip to DHCHIPCARD.
	 */
	public void showDHdialog() {

		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("请选择使用磁条卡还是芯片卡");
		build.setNegativeButton("磁条卡", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bd = new Bundle();
				bd.putString("amount", "");
				bd.putInt("tradeType", 2);
				bd.putString("tradeId", null);
				bd.putStringArrayList("ADD", null);
				Message msg = new Message();
				msg.setData(bd);
				msg.what = StaticArguments.DHCard;
				mSearchHandler.handleMessage(msg);
			}
		});
		build.setPositiveButton("芯片卡", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bd = new Bundle();
				bd.putString("amount", "");
				bd.putInt("tradeType", 2);
				bd.putString("tradeId", null);
				bd.putStringArrayList("ADD", null);
				Message msg = new Message();
				msg.setData(bd);
				msg.what = StaticArguments.DHCHIPCARD;
				mSearchHandler.handleMessage(msg);

			}
		});
		build.show();
	}
}
