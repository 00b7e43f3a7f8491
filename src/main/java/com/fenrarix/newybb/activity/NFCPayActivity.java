/*
 * Runs the card-reading step of a payment along one of two paths: a Bluetooth card reader, opened
 * when a device address is stored in preferences, or the phone's own NFC through foreground
 * dispatch. Either path fills the TradeMsg singleton with card data, amount, tradeId and the extra
 * list. It then replaces the card fragment with an input fragment. That fragment reports the
 * outcome back through onChange, which sets a result Intent and finishes. TradeMsg is cleared in
 * onDestroy, so the next screen must read it before this activity is destroyed.
 */
package com.fenrarix.newybb.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cardreader.CardReader;
import com.jc.xnfc.card.CardManager;
import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.DealInfo;
import com.fenrarix.newybb.db.TradeMsg;
import com.fenrarix.newybb.fragment.NFCCardFragment;
import com.fenrarix.newybb.fragment.NFCInputFragment;
import com.fenrarix.newybb.fragment.NewInputFragment;
import com.fenrarix.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Card-reading step of a payment. Each tapped contactless card arrives through foreground NFC
 * dispatch. A good read fills the shared TradeMsg and swaps the card fragment for the input
 * fragment. Outcomes go back to the caller as result 1113, or 1180 for trade type 99.
 */
public class NFCPayActivity extends FragmentActivity implements View.OnClickListener, OnFragmentChangeListener {
	/**
	 * Null when the device has no NFC hardware; every NFC call below checks for this.
	 */
	NfcAdapter nfcAdapter;
	/**
	 * Sends tag intents back to this same instance, because of SINGLE_TOP, so they arrive in
	 * onNewIntent instead of starting a new activity.
	 */
	PendingIntent pendingIntent;
	NFCInputFragment mInputFragment;
	NFCCardFragment mNfcCardFragment;
	/** 选过读卡器时由它读卡，输入页为NewInputFragment */
	CardReader mReader;
	/**
	 * Stays null until the reader reports a card, and mReaderHandler uses that null to tell a
	 * failed connection from later reader messages.
	 */
	NewInputFragment mNewInputFragment;

	/**
	 * Comes from the caller's extras, but is forced to "0.00" for trade type 2.
	 */
	String amount;
	String tradeId;

	/**
	 * Passed through unchanged into TradeMsg on either read path.
	 */
	ArrayList<String> nList;
	private String string;
	// 交易类型
	int trade_type;

	/**
	 * Set true after the first good NFC read and never reset here, so every later tap is ignored
	 * by onNewIntent.
	 */
	boolean flagRead = false;

	View actionBar;
	ImageView img_left;
	TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent);
		// Default for when the caller passed no extras at all.
		tradeId = "";
		if (getIntent().getExtras() != null) {
			amount = getIntent().getExtras().getString("pay_sign_amount");
			trade_type = getIntent().getExtras().getInt("tradeType");
			if (trade_type == 2) {
				amount = "0.00";
			}
			tradeId = getIntent().getExtras().getString("tradeId");
			nList = getIntent().getExtras().getStringArrayList("ADD");
		}

		mNfcCardFragment = new NFCCardFragment();
		// commitAllowingStateLoss lets the swap go through even if the state has already been
		// saved.
		getSupportFragmentManager().beginTransaction().add(R.id.layout_parent_fragmenthost, mNfcCardFragment)
				.commitAllowingStateLoss();

		nfcAdapter = NfcAdapter.getDefaultAdapter(NFCPayActivity.this);
		pendingIntent = PendingIntent.getActivity(NFCPayActivity.this, 0, new Intent(NFCPayActivity.this,
				NFCPayActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// A stored reader address takes priority: the reader is used even if the phone also has
		// NFC.
		String address = PreferencesUtils.getString(this, StaticArguments.DEVICE_BLUEADDRESS);
		if (!StringUtils.isEmpty(address)) {
			mReader = CardReader.getInstance();
			mReader.open(address, mReaderHandler);
			// The result arrives later as a message on mReaderHandler, not as a return value.
			mReader.readCard(amount);
		} else if (nfcAdapter == null) {
			// 手机不能读卡，也没有读卡器：先选读卡器
			startActivity(new Intent(this, SearchBuleToothActivity.class));
			// The activity closes right away, because with no reader and no NFC it has nothing to
			// read with.
			finish();
		}
	}

	/** 读卡器发来的消息：读到卡（1194）时填交易数据换输入页，其余交给输入页 */
	Handler mReaderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A read copies the reader's bundle keys track, cardType, ksn, data55 and pan into
			// TradeMsg, then shows the reader's input page.
			if (msg.what == StaticArguments.M18_SWIP_OK) {
				Bundle card = msg.getData();
				TradeMsg.getTradeMsg().setmArrayList(nList);
				TradeMsg.getTradeMsg().setTrade_type(trade_type);
				TradeMsg.getTradeMsg().setEncTracks(card.getString("track"));
				TradeMsg.getTradeMsg().setCard_type(card.getInt("cardType"));
				TradeMsg.getTradeMsg().setKsn(card.getString("ksn"));
				TradeMsg.getTradeMsg().setIc55DataStr(card.getString("data55"));
				TradeMsg.getTradeMsg().setIccardnum(card.getString("pan"));
				TradeMsg.getTradeMsg().setAmount(amount);
				TradeMsg.getTradeMsg().setTradeId(tradeId);
				initActionbar();
				mNewInputFragment = new NewInputFragment();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.layout_parent_fragmenthost, mNewInputFragment).commitAllowingStateLoss();
			} else if (mNewInputFragment != null) {
				mNewInputFragment.CalMessage(msg);
			} else {
				ShowToast.showToast(NFCPayActivity.this, "连接POS失败");
				finish();
			}
		}
	};

	/**
	 * Called from both read paths once a card is read. It shows the action bar, whose back arrow
	 * ends the activity through onClick.
	 */
	private void initActionbar() {
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);

		img_left.setOnClickListener(this);
		initTilte();
	}

	@Override
	public void onResume() {
		// Dispatch is active only while the activity is in the foreground, and only for the tag
		// filters and tech lists defined by CardManager.
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(NFCPayActivity.this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (nfcAdapter != null) {
			// Foreground dispatch must be turned off before onPause returns, so this comes before
			// super.onPause.
			nfcAdapter.disableForegroundDispatch(NFCPayActivity.this);
		}
		super.onPause();
	}

	private void initTilte() {
		tv_title.setText("NFC支付");
	}

	@Override
	protected void onDestroy() {
		// 清除交易数据
		TradeMsg.cleanTradeMsg();
		// Closes the reader connection opened in onCreate. This is null on the NFC path.
		if (mReader != null) {
			mReader.close();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Guard so that a second tag seen after a good read doesn't overwrite TradeMsg.
		if (!flagRead) {
			Parcelable p = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			Map<String, String> mMap = new HashMap<String, String>();
			// The trade type picks the transType sent with the card request. Types 0, 4, 5 and 99
			// all send "00", type 1 sends "20", and type 2 sends "31" with a zero amount. Any
			// other type sends an empty map.
			if (trade_type == 0) {
				mMap.put("transAmount", amount);
				mMap.put("transType", "00");
			} else if (trade_type == 1) {
				mMap.put("transAmount", amount);
				mMap.put("transType", "20");
			} else if (trade_type == 2) {
				mMap.put("transAmount", "0.00");
				mMap.put("transType", "31");
			} else if (trade_type == 99) {
				mMap.put("transAmount", amount);
				mMap.put("transType", "00");
			} else if (trade_type == 5) {
				mMap.put("transAmount", amount);
				mMap.put("transType", "00");
			} else if (trade_type == 4) {
				mMap.put("transAmount", amount);
				mMap.put("transType", "00");
			}

			Map<String, String> saleResult = null;
			// Any exception from the card call leaves saleResult null, which is handled below as a
			// read error.
			try {
				saleResult = CardManager.qPbocOnline(p, this.getResources(), mMap);
			} catch (Exception e) {

			}
			// The dialog is closed whatever the read outcome.
			LoadingDialog.closeDialog();
			if (saleResult != null) {
				// A present iccTrack counts as a good read. Without it, only a toast is shown and
				// the activity stays open for another tap.
				if (saleResult.get("iccTrack") != null) {
					flagRead = true;
					// Type 99 only returns the card number and expiry date to the caller. TradeMsg
					// is not filled and no input page is shown.
					if (trade_type == 99) {
						String iccExpDate = saleResult.get("iccExpDate");
						Intent mIntent = new Intent();
						// The card number is the text before the first 'D' in the track, so
						// "1234D5678" gives "1234".
						mIntent.putExtra("cardAsn", saleResult.get("iccTrack").split("D")[0]);
						mIntent.putExtra("date", iccExpDate);
						this.setResult(StaticArguments.NFC_PAY, mIntent);
						finish();
						return;
					} else {
						TradeMsg.getTradeMsg().setmArrayList(nList);
						TradeMsg.getTradeMsg().setTrade_type(trade_type);
						// Every 'F' in the track is removed, not only trailing ones.
						TradeMsg.getTradeMsg().setEncTracks(saleResult.get("iccTrack").replace("F", ""));
						String iccExpDate = saleResult.get("iccExpDate");
						String iccAsnSn = saleResult.get("iccAsnSn");
						final String icc55Field = saleResult.get("icc55Field");

						if (iccExpDate == null) {
							iccExpDate = "";
						}

						if (iccAsnSn == null) {
							iccAsnSn = "";
						}
						// Packs three values joined by "==", so "A", "B", "C" gives "A==B==C".
						// Expiry and serial default to "", giving "==B==C". icc55Field has no
						// default, so a null one is appended as the text null.
						TradeMsg.getTradeMsg().setIc55DataStr(iccExpDate + "==" + iccAsnSn + "==" + icc55Field);
						TradeMsg.getTradeMsg().setIccardnum(saleResult.get("iccTrack").split("D")[0]);
						TradeMsg.getTradeMsg().setAmount(amount);
						TradeMsg.getTradeMsg().setTradeId(tradeId);
						OnStep_2_replace();
					}
				} else {
					// Shows the card's errorCode when it is non-empty, otherwise a generic retry
					// message.
					ShowToast.showToast(
							this,
							saleResult.get("errorCode") == null || saleResult.get("errorCode").equals("") ? "读卡错误，请重新读卡" : saleResult
									.get("errorCode"));
				}
			} else {
				ShowToast.showToast(this , "读卡错误，请重新读卡");
				// Unlike the missing-track case, a null result closes the activity.
				finish();
			}
			// Reached only for intents that were processed, because ignored taps skip the whole
			// block.
			super.onNewIntent(intent);
		}
	}

	/**
	 * 切换到输入页面
	 */
	public void OnStep_2_replace() {
		// The action bar is set up first, so the back arrow is shown along with the NFC input
		// page.
		initActionbar();
		mInputFragment = new NFCInputFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.layout_parent_fragmenthost, mInputFragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onChange(Message message) {
		// Each handled code finishes with the same slide animation. The four failure codes set no
		// result, so the caller gets the default cancelled result. Any other code is ignored and
		// the activity stays open.
		switch (message.what) {
		case StaticArguments.NEW_SHUA_SHUT:
		case StaticArguments.NEW_SHUA_FAIL:
		case StaticArguments.NEWSHUTFAIL:
		case StaticArguments.NEWCANCLE:
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			finish();
			break;

		case StaticArguments.DEAL_STEP:
			Intent mIntent = new Intent();
			// mInputFragment (NFC) or mNewInputFragment (reader) exists only after a card was read,
			// so 1043 and 1110 assume a card was read first.
			mIntent.putExtra("pay_sign_amount", mInputFragment != null ? mInputFragment.amount : mNewInputFragment.amount);
			mIntent.putExtra("pay_sign_trade", mInputFragment != null ? mInputFragment.tradeId : mNewInputFragment.tradeId);
			// The outcome code is carried in the Intent flags field, not in an extra.
			mIntent.setFlags(StaticArguments.DEAL_STEP);
			this.setResult(1113, mIntent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			finish();
			break;

		case StaticArguments.CANCEL:
			Intent mCancleIntent = new Intent();
			DealInfo mDealInfo = (DealInfo) message.obj;
			// The original amount is sent back negated, so "12.00" becomes "-12.00". The old trade
			// id comes from the DealInfo in message.obj.
			mCancleIntent.putExtra("pay_sign_amount", "-"+mDealInfo.getAmount());
			mCancleIntent.putExtra("pay_sign_trade", mDealInfo.getOldTradeId());
			this.setResult(1113, mCancleIntent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			finish();
			break;
			
		case StaticArguments.PAY_NOACK:
			Intent myIntent = new Intent();
			// The flags PAY_NOACK and TRADEFAIL tell the caller which outcome this result carries.
			myIntent.setFlags(StaticArguments.PAY_NOACK);
			this.setResult(1113, myIntent);
			ShowToast.showToast(this , "请在流水中查询");
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			finish();
			break;
			
		case StaticArguments.TRADEFAIL:
			Intent myTIntent = new Intent();
			myTIntent.setFlags(StaticArguments.TRADEFAIL);
			this.setResult(1113, myTIntent);
			ShowToast.showToast(this , "交易失败");
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			finish();
			break;
			
		case StaticArguments.Recharge:
			Intent mChongIntent = new Intent();
			// Sends the same extras and flag as DEAL_STEP, so the caller can't tell the two apart
			// from the result alone.
			mChongIntent.putExtra("pay_sign_amount", mInputFragment != null ? mInputFragment.amount : mNewInputFragment.amount);
			mChongIntent.putExtra("pay_sign_trade", mInputFragment != null ? mInputFragment.tradeId : mNewInputFragment.tradeId);
			mChongIntent.setFlags(StaticArguments.DEAL_STEP);
			this.setResult(1113, mChongIntent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			finish();
			break;
			
		case StaticArguments.Repayment:
			// Carries only the DEAL_STEP flag, with no amount or trade id.
			Intent mHuanIntent = new Intent();
			mHuanIntent.setFlags(StaticArguments.DEAL_STEP);
			this.setResult(1113, mHuanIntent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			finish();
			break;
			
		case StaticArguments.Transfer:
			Intent mZhuanIntent = new Intent();
			mZhuanIntent.setFlags(StaticArguments.DEAL_STEP);
			this.setResult(1113, mZhuanIntent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			finish();
			break;	
			
		case StaticArguments.Search_Balance:
			// message.obj must be a DealInfo. Its asn is returned as account and its msg as
			// remainder, with no flags set.
			DealInfo mMoneyInfo = (DealInfo) message.obj;
			Intent mySumIntent = new Intent();
			mySumIntent.putExtra("account", mMoneyInfo.getAsn());
			mySumIntent.putExtra("remainder", mMoneyInfo.getMsg());
			this.setResult(1113, mySumIntent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			finish();
			break;
			
		default:
			break;
		}
	}
}
