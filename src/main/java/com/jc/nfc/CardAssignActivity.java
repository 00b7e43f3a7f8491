/*
 * Assigns an amount to one card number, authorised by a main card. The activity starts in
 * ReadCardAsn: a tapped card is loaded through CardManager.load, and a 16-character
 * AppConfig.cardNumber is copied into the card field. Pressing the button takes the card number
 * and amount, switches to MainCardAuth and fetches a random number. The next tapped card then has
 * its MAC computed over randomNumber + userName + cardNumber, and assignSingle sends it. After
 * that, state goes back to ReadCardAsn. Server requests here run synchronously on the calling
 * thread.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jc.xnfc.net.ServerClient;
import com.jc.xnfc.config.AppConfig;
import com.jc.xnfc.card.CardManager;
import com.jaldavan.ybboem55.R;

public class CardAssignActivity extends Activity implements View.OnClickListener {

	private Button button;
	
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private ProgressDialog progressDialog;
	String result;
	private Resources resources;
	ServerClient httpClient = new ServerClient();

	@Override
	public void onClick(View v) {
		int id = v.getId();  
		System.out.println(id);  
		  
		switch(id){  
		
			// Only the button found in setupLayout is handled; other ids fall to default.
			case R.dimen.button_size:{  
				try {
					EditText cardAssignCard;
					EditText cardAssignMoney;

					cardAssignCard = (EditText)findViewById(R.dimen.notice_size);  
					cardAssignMoney = (EditText)findViewById(R.dimen.linkface_dialog_notice_dimen);  
					
					AppConfig.cardNumber = cardAssignCard.getText().toString();
					String thisAmount = cardAssignMoney.getText().toString();
					
					// The entered text gets two zeros appended as a string: "15" becomes "1500",
					// and "1.5" becomes "1.500".
					AppConfig.amount = thisAmount.concat("00");
					
					// state is set before the random-number request, so the next tag goes to
					// authorisation even if that request fails.
					state = CardStep.MainCardAuth;
					showProgress("请刷主卡授权...");
					//获得唯一随机数
					result = httpClient.request("createRandom?ps=[" + AppConfig.sessionId + "]");
					if (!result.contains("_error") && result.length() > 2) {
						// Strips one character from each end of the reply, e.g. "[77]" gives "77".
						AppConfig.randomNumber = result.substring(1, result.length() - 1);
					} else {
						showAlert("分配失败", "无法获得唯一随机数,请重试!" +  result);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}  
			  
			default:  
				break;  
		}   
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		AppConfig.cardData = null;
		// ReadCardAsn is set before onNewIntent(getIntent()), so a tag that launched the activity
		// is read as a card.
		state = CardStep.ReadCardAsn;
		setupLayout("请刷卡");
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		onNewIntent(getIntent());
	}

	private void setupLayout(String str) {
		setContentView(R.layout.action_layout);
		button = (Button) findViewById(R.dimen.button_size);
		button.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// Cleared on every intent, so a failed read leaves no earlier card data behind.
		AppConfig.cardData = null;
		if (state == CardStep.ReadCardAsn) { 

			AppConfig.cardData = tag != null ? CardManager.load(tag, resources) : null;
			// The field is filled only when AppConfig.cardNumber has exactly 16 characters after
			// the load.
			if (tag != null && AppConfig.cardData != null && AppConfig.cardNumber.length() == 16) {
				EditText cardAssignCard;
				cardAssignCard = (EditText)findViewById(R.dimen.notice_size);
				cardAssignCard.setText(AppConfig.cardNumber);
			}
		}else if (state == CardStep.MainCardAuth) { 
			try {
				AppConfig.cardData = null;
				AppConfig.cardData = AppConfig.computeAuthData(AppConfig.randomNumber + AppConfig.userName + AppConfig.cardNumber);
				AppConfig.cardData = tag != null ? CardManager.internalAuthMac(tag, resources, AppConfig.cardData) : null;
				if (tag != null && AppConfig.cardData != null) {		
					// state is MSG while assignSingle runs, then ReadCardAsn, so the next tap is
					// treated as a card to read rather than a main card.
					state = CardStep.MSG;
					assignSingle(AppConfig.mac);
					state = CardStep.ReadCardAsn;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					CardManager.FILTERS, CardManager.TECHLISTS);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private enum CardStep {
		//控制步骤
		MainCardAuth, ReadCardAsn, MSG
	}
	private CardStep state;

	public void assignSingle(String mac) {
		Log.v("mac",mac);
		String func ;
		// Closes the "swipe main card" dialog opened in onClick.
		progressDialog.cancel();
		// Only a 48-character MAC leads to a request; any other length shows the failure alert
		// without contacting the server.
		if (mac.length() == 48) {
			func = "capitalAssginSingle?ps=[";
			// Arguments are sent as stored, in this order: userName, randomNumber, cardNumber,
			// amount, mac, sessionId.
			func += (AppConfig.userName + "," + AppConfig.randomNumber + "," + AppConfig.cardNumber + "," + AppConfig.amount + "," + mac + "," + AppConfig.sessionId + "]");

			result = httpClient.request(func);
			if (!result.contains("_error")) {
				showAlert("分配成功", result);
			} else {
				showAlert("分配失败",result);
			}
		} else {
			showAlert("分配失败","授权失败,请重试！");
		}
	}
	
	public void showAlert(String title, String content) {
		//显示提示信息
		new AlertDialog.Builder(this).setTitle(title).setMessage(content)
				.show();
		AppConfig.playSound(this, R.xml.jiajiankeybox);
	}

	public String showProgress(String title) {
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
