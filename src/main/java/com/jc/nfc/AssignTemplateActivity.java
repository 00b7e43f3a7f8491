/*
 * Lets a logged-in user pick an allocation template from a server list and then authorise the
 * allocation by tapping a main card. onCreate calls loadTemplates, which fetches the list in the
 * background and fills a ListView. Tapping an item stores AppConfig.templateId, switches state to
 * MainCardAuth and requests a random number. The next tag delivered by foreground dispatch reaches
 * onNewIntent, which builds auth data, passes it with the tag to CardManager.internalAuthMac and
 * then calls assignCapital. Every server call goes through requestInBackground and the shared
 * result field, and AppConfig statics carry values between the steps.
 */
package com.jc.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.jc.xnfc.net.ServerClient;
import com.jc.xnfc.config.AppConfig;
import com.jc.xnfc.card.CardManager;
import com.jaldavan.ybboem55.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssignTemplateActivity extends Activity implements View.OnClickListener {

	private Button button;
	
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private ProgressDialog progressDialog;
	/**
	 * Latest server reply, written on requestInBackground's worker thread just before the matching
	 * reply callback is posted to the UI thread.
	 */
	String result;
	private Resources resources;
	ServerClient httpClient = new ServerClient();
	private enum AuthStep {
		//控制步骤
		MainCardAuth, MSG
	}
	/**
	 * Only MainCardAuth makes onNewIntent act; it is set when a template is tapped and returned to
	 * MSG once an assignment is sent.
	 */
	AuthStep state;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		AppConfig.cardData = null;
		setContentView(R.layout.action_bar);
		loadTemplates();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// FLAG_ACTIVITY_SINGLE_TOP makes tag intents come back to this running instance through
		// onNewIntent instead of starting a new activity.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// state is still null at this call, so the MainCardAuth branch in onNewIntent is skipped
		// for the launching intent.
		onNewIntent(getIntent());
		state = AuthStep.MSG;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Back finishes the activity; returning false still lets the key go to default handling.
		return false;
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		try {
			if (state == AuthStep.MainCardAuth) {

				AppConfig.cardData = null;
				// The auth input is randomNumber + userName + templateId concatenated, so the
				// createRandom reply and the list tap must both have happened first.
				AppConfig.cardData = AppConfig.computeAuthData(AppConfig.randomNumber + AppConfig.userName + AppConfig.templateId);
				AppConfig.cardData = tag != null ? CardManager.internalAuthMac(tag, resources, AppConfig.cardData) : null;
				// Only a read tag with a non-null MAC result sends the assignment; otherwise state
				// stays MainCardAuth and the next tap tries again.
				if (tag != null && AppConfig.cardData != null) {		
					assignCapital(AppConfig.mac);
					state = AuthStep.MSG;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			progressDialog.cancel();
			showAlert("分配失败", "授权失败,请重试!");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			// While resumed, tags matching CardManager.FILTERS and TECHLISTS are routed to this
			// activity.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					CardManager.FILTERS, CardManager.TECHLISTS);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public String loadTemplates() {
		//下载分配模板并显示列表
		String func = "getTemplate?ps=[";
		final List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		List<HashMap<String,String>> dictList = new ArrayList<HashMap<String,String>>();
		showProgress("下载分配模板...");
		func += (Long.parseLong(AppConfig.userName) + "," + AppConfig.sessionId + "]");
		requestInBackground(func, new Runnable() {
			@Override
			public void run() {
				progressDialog.cancel();
				// Any reply containing "_error" counts as failure; anything else goes to
				// AppConfig.parseList for the id/name maps.
				if (!result.contains("_error")) {
					dataList.addAll(AppConfig.parseList(result));
				} else {
					showAlert("下载模板失败:", result);
					finish();
				}
				for (Map<String, String> entry : dataList) {
					Log.i("selectItem","mode id:" + entry.get("id") + "mode name:" + entry.get("name"));
				}
		
				final ListView listView = (ListView)findViewById(R.dimen.header_footer_top_bottom_padding);  

				// Each row binds the map's "id" and "name" values to the two view ids, in that
				// order.
				ListAdapter myAdapter = new SimpleAdapter(AssignTemplateActivity.this, dataList, R.layout.activity_accountputinmoney, new String[]{"id", "name"}, new int[]{R.id.bindmobile_size,R.id.item_name});
				listView.setAdapter(myAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						@SuppressWarnings("unchecked")
						HashMap<String,String > map=(HashMap<String, String>) listView.getItemAtPosition(position);
						String modelid=map.get("id");
						String modelname=map.get("name");
						Toast.makeText(getApplicationContext(), "你选择了第"+
								   position+"个，模板ID："+modelid+" 模板名:"+modelname, Toast.LENGTH_SHORT).show();
						AppConfig.templateId = modelid;
		
						showProgress("请读主卡授权...");
						// The state switch happens before createRandom replies, so the auth in
						// onNewIntent uses whatever AppConfig.randomNumber holds when the card is
						// tapped.
						state = AuthStep.MainCardAuth;
						//获得唯一随机数
						requestInBackground("createRandom?ps=[" + AppConfig.sessionId + "]", new Runnable() {
							@Override
							public void run() {
								// The reply's first and last characters are stripped, e.g.
								// "[1234]" gives "1234"; length above 2 ensures at least one
								// character remains.
								if (!result.contains("_error") && result.length() > 2) {
									AppConfig.randomNumber = result.substring(1, result.length() - 1);
								} else {
									showAlert("分配失败", "无法获得唯一随机数,请重试!" +  result);
								}
							}
						});
					}
					});
			}
		});
		return null;
		
	}

	public void assignCapital(String mac) {
		String func = "capitalAssgin?ps=[";
		func += (Long.parseLong(AppConfig.userName) + "," + Long.parseLong(AppConfig.templateId)
				+ "," + mac + "," + AppConfig.randomNumber + "," + AppConfig.sessionId + "]");
		// Closes the card-reading dialog before the send dialog replaces it.
		progressDialog.cancel();
		showProgress("发送请求...");
		requestInBackground(func, new Runnable() {
			@Override
			public void run() {
				progressDialog.cancel();
				if (!result.contains("_error")) {
					showAlert("分配成功", result);
				} else {
					showAlert("分配失败",result);
				}
			}
		});
	}

	// 请求在工作线程里发，应答存进 result 后回到主线程交给 onReply
	private void requestInBackground(final String request, final Runnable onReply) {
		new Thread() {
			@Override
			public void run() {
				result = httpClient.request(request);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If the activity is finishing, the callback is dropped, so no dialog is
						// shown on a closing window.
						if (!isFinishing()) {
							onReply.run();
						}
					}
				});
			}
		}.start();
	}
	
	public void showAlert(String title, String content) {
		//显示提示信息
		new AlertDialog.Builder(this).setTitle(title).setMessage(content)
				.show();
		AppConfig.playSound(this, R.xml.jiajiankeybox);
	}

	public String showProgress(String title) {
		// Each call builds a new dialog and overwrites the field, so later cancel() calls reach
		// only the most recent one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage(title);
		progressDialog.setIcon(R.drawable.a_04);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
		AppConfig.playSound(this, R.xml.qwerty);
		return null;
	}
}
