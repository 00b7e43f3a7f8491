/*
 * Runs one card-server operation from a form. A foreground NFC dispatch, on between onResume and
 * onPause, sends tapped cards to onNewIntent, which loads the card and fills in its number. A
 * click sends the card number, the session id and, when an amount is used, the operator and the
 * amount in cents, synchronously through ServerClient. It then shows the parsed card number,
 * amount and balance, or else the raw reply. Subclasses only pass constructor settings and may
 * override onCardRead.
 */
package com.jc.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jc.xnfc.card.CardManager;
import com.jc.xnfc.config.AppConfig;
import com.jc.xnfc.net.ServerClient;
import com.jaldavan.ybboem55.R;

import org.json.JSONObject;

import java.math.BigDecimal;

/** 读卡、余额查询、充值、卡支付共用：刷卡填入卡号，按钮把请求发给卡片服务器，显示卡号、金额与余额 */
public abstract class CardFormActivity extends Activity implements View.OnClickListener {
	private final String title;
	private final String buttonText;
	private final String method;
	private final boolean withAmount;
	private EditText cardInput;
	private EditText amountInput;
	private TextView resultText;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	ServerClient httpClient = new ServerClient();

	/** method：卡片服务器的方法；withAmount：带金额（分），这时也带上操作员 */
	protected CardFormActivity(String title, String buttonText, String method, boolean withAmount) {
		this.title = title;
		this.buttonText = buttonText;
		this.method = method;
		this.withAmount = withAmount;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(title);
		setContentView(R.layout.nfc_card_form);
		cardInput = (EditText) findViewById(R.id.nfc_card);
		amountInput = (EditText) findViewById(R.id.nfc_amount);
		amountInput.setVisibility(withAmount ? View.VISIBLE : View.GONE);
		resultText = (TextView) findViewById(R.id.nfc_result);
		Button button = (Button) findViewById(R.id.nfc_submit);
		button.setText(buttonText);
		button.setOnClickListener(this);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// The PendingIntent targets this same concrete class with SINGLE_TOP, so a tag tapped
		// while the screen is in front arrives through onNewIntent and not as a new instance.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// Also handles the starting intent, so a card that launched the screen is read at once.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag != null && CardManager.load(tag, getResources()) != null) {
			cardInput.setText(AppConfig.cardNumber);
			onCardRead();
		}
	}

	/** 刷卡读到卡号后 */
	protected void onCardRead() {
	}

	@Override
	public void onClick(View v) {
		String amount = "0";
		try {
			if (withAmount) {
				// Converts yuan to cents: for 1.239, movePointRight gives 123.9 and toBigInteger
				// drops the fraction, giving 123. Empty or non-numeric input throws
				// NumberFormatException.
				amount = new BigDecimal(amountInput.getText().toString()).movePointRight(2).toBigInteger().toString();
			}
		} catch (NumberFormatException e) {
			resultText.setText("请输入金额");
			return;
		}
		String cardNumber = cardInput.getText().toString();
		// ps is a bracketed comma list: [operator,card,cents,session] with an amount, otherwise
		// [card,session].
		String result = httpClient.request(method + "?ps=[" + (withAmount ? AppConfig.userName + "," + cardNumber + "," + amount : cardNumber)
				+ "," + AppConfig.sessionId + "]");
		try {
			JSONObject json = new JSONObject(result);
			resultText.setText("卡号：" + json.getString("cardNumber")
					+ (json.has("amount") ? "\n金额：" + json.getString("amount") + "元" : "")
					+ "\n余额：" + json.getString("balance") + "元");
		} catch (Exception e) {
			// A reply that is not JSON with cardNumber and balance, such as an error text, is
			// shown as received.
			resultText.setText(result);
		}
		AppConfig.playSound(this, R.xml.jiajiankeybox);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}
}
