/*
 * Login screen that turns into the main menu. onCreate shows the form, restores remembered
 * credentials from SharedPreferences and prepares NFC foreground dispatch. A tapped card whose
 * loaded number has 16 characters is put in the user field and clears the password. The login
 * button shows a progress dialog and calls login(), which sends the name and password and parses
 * sessionId into AppConfig. On success it saves credentials according to the checkbox and swaps
 * the layout for a menu whose buttons start other activities. The back key needs two presses to
 * exit.
 */
package com.jc.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jc.xnfc.net.ServerClient;
import com.jc.xnfc.config.AppConfig;
import com.jc.xnfc.info.InfoActivity;
import com.jc.xnfc.card.CardManager;
import com.jaldavan.ybboem55.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * SharedPreferences file shared by restoreCredentials and saveCredentials.
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	private CheckBox rememberCheck;
	private EditText userNameInput;
	private EditText passwordInput;
	private MediaPlayer player;
	public String sessionId;
	private Button firstMenuButton;
	private Button secondMenuButton;
	private Button thirdMenuButton;
	private Button fourthMenuButton;
	private Button fifthMenuButton;
	private Button sixthMenuButton;
	private Resources resources;
	private ProgressDialog progressDialog;
	private Button loginButton;
	/**
	 * backPressed is set by the first back press; exitTask clears it after 2 s and sets
	 * exitTimeout.
	 */
	private static Boolean backPressed = false;
	private static Boolean exitTimeout = false;
	Timer exitTimer = new Timer();
	TimerTask exitTask = new TimerTask() {
		@Override
		public void run() {
			backPressed = false;
			exitTimeout = true;
		}
	};
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;

	LinearLayout layout;
	private boolean pendingFlag;

	private Button templateButton;
	private Button cardAssignButton;

	private void restoreCredentials() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);

		boolean isSave = settings.getBoolean("isSave", false);
		// isSave is written only by saveCredentials, according to the checkbox at the last
		// successful login.
		if (isSave == true) {
			String userName = settings.getString("userName", "");
			String userPassword = settings.getString("userPassword", "");
			// The fields are filled when either stored value is non-empty.
			if (!("".equals(userName)) || !("".equals(userPassword))) {
				userNameInput.setText(userName);
				passwordInput.setText(userPassword);
				rememberCheck.setChecked(true);
			}
		}
	}

	private void saveCredentials() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Checked stores both fields; unchecked blanks them, so the next restore finds isSave
		// false.
		if (rememberCheck.isChecked()) {
			editor.putBoolean("isSave", true);
			editor.putString("userName", userNameInput.getText().toString());
			editor.putString("userPassword", passwordInput.getText().toString());
		} else {
			editor.putBoolean("isSave", false);
			editor.putString("userName", "");
			editor.putString("userPassword", "");
		}
		// commit() writes synchronously before login continues to the menu.
		editor.commit();
	}

	private void showMenu(String name) {

		// Replaces the whole content view; the login views are no longer shown after this.
		setContentView(R.layout.activity_about);

		firstMenuButton = (Button) findViewById(R.id.firstMenuButton);
		secondMenuButton = (Button) findViewById(R.id.secondMenuButton);
		templateButton = (Button) findViewById(R.id.templateButton);
		cardAssignButton = (Button) findViewById(R.id.cardAssignButton);
		thirdMenuButton = (Button) findViewById(R.id.thirdMenuButton);
		fourthMenuButton = (Button) findViewById(R.id.fourthMenuButton);
		fifthMenuButton = (Button) findViewById(R.id.fifthMenuButton);
		sixthMenuButton = (Button) findViewById(R.id.sixthMenuButton);

		firstMenuButton.setOnClickListener(this);
		secondMenuButton.setOnClickListener(this);
		templateButton.setOnClickListener(this);
		cardAssignButton.setOnClickListener(this);
		thirdMenuButton.setOnClickListener(this);
		fourthMenuButton.setOnClickListener(this);
		fifthMenuButton.setOnClickListener(this);
		sixthMenuButton.setOnClickListener(this);

	}

	public void showAlert(String title, String content) {
		// 显示提示信息
		new AlertDialog.Builder(this).setTitle(title).setMessage(content)
				.show();
		AppConfig.playSound(this, R.xml.jiajiankeybox);
	}

	public String showProgress(String title) {
		progressDialog = new ProgressDialog(this);
		progressDialog.cancel();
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

	public void login() {
		String result;
		ServerClient httpClient;
		httpClient = new ServerClient();
		// The fields are looked up again before reading, then copied to AppConfig for later
		// requests.
		userNameInput = (EditText) findViewById(R.id.nfc_size);
		passwordInput = (EditText) findViewById(R.id.template_size);
		AppConfig.userName = userNameInput.getText().toString();
		AppConfig.userPassword = passwordInput.getText().toString();
		try {
			// 用户名与密码发给卡片服务器登录
			result = httpClient.request("login?ps=[" + AppConfig.userName + "," + AppConfig.userPassword + "]");
				// The reply must lack "_error" and be longer than 20 characters before parseValue
				// looks for sessionId.
				if ((!result.contains("_error")) && result.length() > 20) {
				AppConfig.parseValue(result, "sessionId");

				// Success is judged by AppConfig.sessionId being non-null after parsing.
				if (AppConfig.sessionId != null) {
					// Credentials are saved only after a successful login, just before the menu
					// replaces the form.
					saveCredentials();
					progressDialog.cancel();
					showMenu(userNameInput.getText().toString());
				} else {
					progressDialog.cancel();
					showAlert("登陆失败1", result);
				}
			} else {
				progressDialog.cancel();
				showAlert("登陆失败2", result);
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		System.out.println(id);

		switch (id) {

		case R.id.firstMenuButton: {
			try {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, NfcResultActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		case R.id.secondMenuButton: {
			try {
				Intent intent = new Intent();

				intent.setClass(LoginActivity.this,
						BalanceQueryActivity.class);

				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.templateButton: {
			try {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this,
						AssignTemplateActivity.class);

				startActivity(intent);

				System.out.println(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.cardAssignButton: {
			try {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this,
						CardAssignActivity.class);

				startActivity(intent);

				System.out.println(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		case R.id.thirdMenuButton: {
			try {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, CardLoadActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		case R.id.fourthMenuButton: {
			try {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MobilePayActivity.class);

				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		// The fifth and sixth buttons both open InfoActivity.
		case R.id.fifthMenuButton: {
			try {

				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, InfoActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		case R.id.sixthMenuButton: {
			try {

				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, InfoActivity.class);
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		case R.id.nfc_button: {
			try {

				// The dialog is shown before login() so login can cancel it; login then blocks
				// this click until the server replies.
				showProgress("登陆...");
				login();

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
		setContentView(R.layout.activity_agent_info);
		loginButton = (Button) findViewById(R.id.nfc_button);
		loginButton.setOnClickListener(this);
		rememberCheck = (CheckBox) findViewById(R.id.nfc_notice);
		userNameInput = (EditText) findViewById(R.id.nfc_size);
		passwordInput = (EditText) findViewById(R.id.template_size);
		restoreCredentials();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// The launching intent goes through onNewIntent, so a card that started the app fills the
		// user field.
		onNewIntent(getIntent());
		AppConfig.initAudio(getSystemService(AUDIO_SERVICE));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			{
				if (backPressed == false) {
					backPressed = true;
					Toast.makeText(this, "再按后键出应用程", Toast.LENGTH_SHORT).show();
					// A TimerTask can be scheduled only once, so the timer runs after the first
					// press only; after that timeout, backPressed stays true once set, and any
					// later second press exits.
					if (exitTimeout == false) {
						exitTimer.schedule(exitTask, 2000);
					}
				} else {
					finish();
					// System.exit(0) after finish() ends the whole process, not just this
					// activity.
					System.exit(0);
				}
			}
		}
		return false;
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		try {

			AppConfig.cardData = null;
			AppConfig.cardData = tag != null ? CardManager.load(tag, resources)
					: null;
			// The user field is overwritten only when the card loaded and AppConfig.cardNumber has
			// exactly 16 characters.
			if (tag != null && AppConfig.cardData != null
					&& AppConfig.cardNumber.length() == 16) {
				userNameInput = (EditText) findViewById(R.id.nfc_size);
				userNameInput.setText(AppConfig.cardNumber);
				passwordInput = (EditText) findViewById(R.id.template_size);
				passwordInput.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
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
}
