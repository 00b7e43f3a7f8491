/*
 * Shows the detail of one transaction and starts its revocation. The trade id arrives in the
 * fragment arguments, getDetial sends a signed GET, and onPostGet either fills the detail views
 * from the returned Receipt or shows the empty layout. Revocation runs showRevokeDialog, then
 * cancelDeal, which hands a Message to the host activity through OnFragmentChangeListener.
 * POS3_0_pay posts the card data, and its CANCEL reply comes back through onPostGet, which passes
 * a DEAL_STEP message on to the activity. The amount field links these steps: it is filled only
 * after a successful detail load.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpRequest;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.internet.StringUtil;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.DealInfo;
import com.fenrarix.newybb.db.PosInfo;
import com.fenrarix.newybb.db.Receipt;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.ImageUtils;
import com.fenrarix.utils.PreferencesUtils;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the refresh button and as the HttpListener for both requests,
 * telling replies apart by message.what.
 */
public class RevokeDetailFragment extends Fragment implements View.OnClickListener,
		HttpUtils.HttpListener {
	/**
	 * Holds the signature image decoded from the receipt's hex string, so it stays referenced
	 * while the ImageView shows it.
	 */
	Bitmap mBitmap;
	/**
	 * The host activity, set in onAttach; every revoke and deal-step Message is delivered through
	 * it.
	 */
	OnFragmentChangeListener mChangeListener;
	LinearLayout deal_head, empty, content;
	TextView tv_head_reason, tv_head_time, tv_no_signature, list_empty;
	TextView merchantName, merchantId, posNo, issuer, asn, tradeStatus, id,
			recordTime, authCode, thirdSerialNo, amount_text;
	ImageView image;
	Button refurbish_botton;
	/**
	 * The last receipt parsed by a successful or flagged-false detail reply; it is null until the
	 * first reply arrives.
	 */
	Receipt mReceipt;
	/**
	 * Read from the arguments in onCreate, then used in the detail signature, every revoke Bundle
	 * and the POS3_0_pay signature.
	 */
	String tradeId = "";
	/**
	 * Stays empty until initContentDate copies the receipt amount into it, so a revoke started
	 * before a load sends an empty amount.
	 */
	String amount = "";
	String deviceType = "";
	
	int cardType;
	
	
	/**
	 * Casting here makes the host contract fail at attach time with a ClassCastException if the
	 * activity does not implement OnFragmentChangeListener.
	 */
	@Override
	public void onAttach(Activity activity) {

		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}

	/**
	 * getArguments() must hold "detail_tradeid"; onCreate runs before onCreateView, so tradeId is
	 * set before getDetial reads it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		tradeId = getArguments().getString("detail_tradeid");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mRevokeDetailView = inflater.inflate(R.layout.activity_detail,
				null);
		deal_head = (LinearLayout) mRevokeDetailView
				.findViewById(R.id.layout_deal_head);
		tv_head_reason = (TextView) mRevokeDetailView
				.findViewById(R.id.tv_deal_head_reason);
		tv_head_time = (TextView) mRevokeDetailView
				.findViewById(R.id.tv_deal_head_time);
		tv_no_signature = (TextView) mRevokeDetailView
				.findViewById(R.id.tv_detail_activity_no_signature);
		empty = (LinearLayout) mRevokeDetailView
				.findViewById(R.id.layout_detail_empty);
		list_empty = (TextView) mRevokeDetailView
				.findViewById(R.id.tv_detail_empty);
		refurbish_botton = (Button) mRevokeDetailView
				.findViewById(R.id.btn_detail_refurbish);
		refurbish_botton.setOnClickListener(this);
		content = (LinearLayout) mRevokeDetailView.findViewById(R.id.content);
		merchantName = (TextView) mRevokeDetailView
				.findViewById(R.id.tv_detail_merchant_name);
		merchantId = (TextView) mRevokeDetailView
				.findViewById(R.id.tv_detail_merchant_id);
		posNo = (TextView) mRevokeDetailView
				.findViewById(R.id.tv_detail_device_id);
		issuer = (TextView) mRevokeDetailView
				.findViewById(R.id.tv_detail_card_bank);
		asn = (TextView) mRevokeDetailView
				.findViewById(R.id.tv_detail_card_num);
		tradeStatus = (TextView) mRevokeDetailView
				.findViewById(R.id.tv_detail_trade_type);
		id = (TextView) mRevokeDetailView
				.findViewById(R.id.tv_detail_trade_id);
		recordTime = (TextView) mRevokeDetailView
				.findViewById(R.id.tv_detail_trade_time);
		authCode = (TextView) mRevokeDetailView
				.findViewById(R.id.tv_detail_customer_phone);
		thirdSerialNo = (TextView) mRevokeDetailView
				.findViewById(R.id.tv_detail_reference_num);
		amount_text = (TextView) mRevokeDetailView
				.findViewById(R.id.tv_detail_trade_amount);
		image = (ImageView) mRevokeDetailView
				.findViewById(R.id.img_detail_customer_signature);
		// Both the content and the empty layouts start hidden; onPostGet makes exactly one of them
		// visible once the reply arrives.
		content.setVisibility(View.GONE);
		empty.setVisibility(View.GONE);
		// Every view creation issues a fresh request, so returning from the back stack reloads the
		// detail.
		getDetial();
		return mRevokeDetailView;
	}

	/**
	 * Opens a non-cancelable loading dialog that onPostGet closes, whatever the outcome.
	 */
	public void getDetial() {
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
		String mackey = UserInfo.getInfo().getMacKey();
		String telNo = UserInfo.getInfo().getTelNo();
		String signature = "";
		try {
			// The MD5 input is tradeId, telNo and mackey joined in that order. If hashing throws,
			// signature stays at its initial value and the request is still sent.
			signature = Util.calcMD5(tradeId + telNo + mackey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("telNo", telNo);
		mMap.put("tradeId", tradeId);
		mMap.put("signature", signature);
		// getUrlWithParas puts the map into the query string. The Detail_Get code comes back as
		// message.what so onPostGet can pick the matching branch.
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp()
				+ HttpURL.getCancelTradeDetial, mMap), this,
				StaticArguments.Detail_Get);
	}

	public Handler mDeviceHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};
	@Override
	public void onPreGet() {

	}

	@Override
	public void onPostGet(Message message) {
		// Closed before the switch, so the dialog from getDetial or POS3_0_pay never stays open,
		// whatever the branch.
		LoadingDialog.closeDialog();
		switch (message.what) {
		case StaticArguments.Detail_Get: {
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			// A failed transport check shows the empty layout, and its refresh button lets the
			// user call getDetial again.
			if (!HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
				content.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
				return;
			}
			mReceipt = HttpUtil.getReceiptInfo(mHttpResponse.getResponseBody());
			// A null parse and a false flag are handled alike. The server message is shown when
			// present, otherwise the generic request-error string.
			if (mReceipt == null || !mReceipt.isFlag()) {
				content.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
				if (mReceipt == null || mReceipt.getMsg().isEmpty())
					ShowToast.showToast(getActivity(),
							R.string.txt_request_error);
				else
					ShowToast.showToast(getActivity(), mReceipt.getMsg());
				return;
			}
			// Only this path fills the views and sets amount, which the revoke messages later
			// read.
			content.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
			initContentDate(mReceipt);
		}
			break;
		// Reply to the POST sent by POS3_0_pay.
		case StaticArguments.CANCEL: {
			int pos_type = PreferencesUtils.getInt(getActivity(), "pos_type",
					0);
			if(pos_type == 6){
			}
			
			
			HttpResponse myResponse = (HttpResponse) message.obj;
			
			// A null response or an empty body ends the revoke with a toast and no state change.
			if (myResponse == null || StringUtils.isEmpty(myResponse.getResponseBody())) {
				ShowToast.showToast(getActivity(), "访问失败");
				return;
			}
			
			// isFlag decides success; on failure the DealInfo message is shown if DealInfo parsed,
			// otherwise the fixed failure text.
			DealInfo mDealInfo = HttpUtil.getDealInfo(myResponse.getResponseBody());
			
			if(mDealInfo ==null || !mDealInfo.isFlag() ){
				ShowToast.showToast(getActivity(),mDealInfo!=null?mDealInfo.getMsg():"访问失败");
				return;
			}
			// The stored POS serial is treated as a decimal integer and advanced by one after each
			// successful revoke, e.g. "41" becomes "42". A non-numeric value throws
			// NumberFormatException here.
			PosInfo.getPosInfo().setPosSn(""+(Integer.valueOf(PosInfo.getPosInfo().getPosSn())+1));
			Message myCancleMsg = new Message();
			myCancleMsg.what = StaticArguments.DEAL_STEP;
			Bundle mBundle = new Bundle();
			// The amount is passed with a leading minus to mark a reversal, e.g. amount "12.50"
			// gives "-12.50". The new trade id from the reply goes with it.
			mBundle.putString("pay_sign_amount", "-"+amount);
			mBundle.putString("pay_sign_trade", mDealInfo.getTradeId());
			myCancleMsg.setData(mBundle);
			mChangeListener.onChange(myCancleMsg);
		}
			break;
		default:
			break;

		}

	}

	/**
	 * Fills every detail field from the receipt. The header row appears only when getResearch is
	 * non-empty.
	 */
	private void initContentDate(Receipt mReceipt) {
		if (StringUtils.isEmpty(mReceipt.getResearch())) {
			deal_head.setVisibility(View.GONE);
		} else {
			deal_head.setVisibility(View.VISIBLE);
			tv_head_reason.setText(mReceipt.getResearch());
			// Keeps only the first ten characters of the record time; a shorter string throws
			// StringIndexOutOfBoundsException.
			tv_head_time.setText(mReceipt.getRecordTime().substring(0, 10));
		}
		merchantName.setText(mReceipt.getMerchantName());
		merchantId.setText(mReceipt.getMerchantId());
		posNo.setText(mReceipt.getPosNo());
		issuer.setText(mReceipt.getIssuer());
		asn.setText(mReceipt.getAsn());
		tradeStatus.setText(mReceipt.getTradeStatus());
		id.setText(mReceipt.getId());
		recordTime.setText(mReceipt.getRecordTime());
		authCode.setText(mReceipt.getAuthCode());
		thirdSerialNo.setText(mReceipt.getThirdSerialNo());
		amount_text.setText(getResources().getText(R.string.tv_receipt_moneysgin)+mReceipt.getAmount());
		// The raw amount is kept without the currency sign prepended for display, since the revoke
		// Bundles and the POS3_0_pay signature use it as is.
		amount = mReceipt.getAmount();
		if (StringUtils.isEmpty(mReceipt.getImage())) {
			tv_no_signature.setVisibility(View.VISIBLE);
		} else {
			try {
				// The image string is hex-decoded to bytes and then decoded to a Bitmap. Any
				// exception is only logged, leaving the no-signature label at its current
				// visibility.
				mBitmap = ImageUtils.byteToBitmap(StringUtil.hexStrToBytes(mReceipt.getImage()));
				image.setImageBitmap(mBitmap);
				tv_no_signature.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Only the refresh button is registered here, and it repeats the detail request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_detail_refurbish:
			getDetial();
			break;

		default:
			break;
		}
	}

	/**
	 * The confirm action sits on the negative button and the cancel action on the positive one.
	 */
	public void showRevokeDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setTitle("确定撤销该笔交易？");
		build.setNegativeButton(R.string.txt_dialog_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						NfcManager manager = (NfcManager) getActivity()
								.getSystemService(Context.NFC_SERVICE);
						NfcAdapter adapter = manager.getDefaultAdapter();
						// A revoke goes ahead only when the device has an enabled NFC adapter; a
						// missing adapter and a disabled adapter each get their own toast.
						if (adapter != null && adapter.isEnabled()) {
							cancelDeal();
						} else if (adapter == null) {

							ShowToast.showToast(getActivity(), "您的设备不支持NFC功能");
						} else if (adapter != null && !adapter.isEnabled()) {
							ShowToast.showToast(getActivity(), "请打开NFC功能");
						}
					}
				});
		build.setPositiveButton(R.string.txt_dialog_cancle, null);
		build.show();
	}

	/**
	 * Chooses how the revoke is started from a device type value. Cases 5, 7 and 1 open a
	 * card-kind dialog, cases 6 and 8 only show the loading dialog, and 99 sends the NFC_PAY
	 * message at once.
	 */
	protected void cancelDeal() {
		
		// device type is fixed, so the generic revoke path is always taken
		int pos_type = 99;
		switch (pos_type) {
		case 5:
			showNewdialog();
			break;
		case 6:
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			break;
		case 7:
			showDHdialog();
			break;
		case 8:
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			break;
		case 1:
			showAIdialog();
			break;
		case 99:
			// tradeType 1 and a null "ADD" list appear in every revoke Bundle this class builds,
			// alongside amount and tradeId.
			Bundle mBundle = new Bundle();
			mBundle.putString("amount", amount);
			mBundle.putInt("tradeType", 1);
			mBundle.putString("tradeId", tradeId);
			mBundle.putStringArrayList("ADD", null);
			Message message = new Message();
			message.setData(mBundle);
			message.what = StaticArguments.NFC_PAY;
			mChangeListener.onChange(message);
			break;
		default:
			break;
		}
	}

	/**
	 * Same Bundle as the other card dialogs. The magnetic-stripe choice sends DHBlueCard and the
	 * chip choice sends DHBlueCHIPCARD to the host.
	 */
	public void showDHBluedialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setTitle("请选择使用磁条卡还是芯片卡");
		build.setNegativeButton("磁条卡", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle mBundle = new Bundle();
				mBundle.putString("amount", amount);
				mBundle.putInt("tradeType", 1);
				mBundle.putString("tradeId", tradeId);
				mBundle.putStringArrayList("ADD", null);
				Message message = new Message();
				message.setData(mBundle);
				message.what = StaticArguments.DHBlueCard;
				mChangeListener.onChange(message);

			}
		});
		build.setPositiveButton("芯片卡", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle mBundle = new Bundle();
				mBundle.putString("amount", amount);
				mBundle.putInt("tradeType", 1);
				mBundle.putString("tradeId", tradeId);
				mBundle.putStringArrayList("ADD", null);
				Message message = new Message();
				message.setData(mBundle);
				message.what = StaticArguments.DHBlueCHIPCARD;
				mChangeListener.onChange(message);

			}
		});
		build.show();
	}

	/**
	 * Reached from cancelDeal case 7. The stripe choice sends DHCard and the chip choice sends
	 * DHCHIPCARD.
	 */
	public void showDHdialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setTitle("请选择使用磁条卡还是芯片卡");
		build.setNegativeButton("磁条卡", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle mBundle = new Bundle();
				mBundle.putString("amount", amount);
				mBundle.putInt("tradeType", 1);
				mBundle.putString("tradeId", tradeId);
				mBundle.putStringArrayList("ADD", null);
				Message message = new Message();
				message.setData(mBundle);
				message.what = StaticArguments.DHCard;
				mChangeListener.onChange(message);

			}
		});
		build.setPositiveButton("芯片卡", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle mBundle = new Bundle();
				mBundle.putString("amount", amount);
				mBundle.putInt("tradeType", 1);
				mBundle.putString("tradeId", tradeId);
				mBundle.putStringArrayList("ADD", null);
				Message message = new Message();
				message.setData(mBundle);
				message.what = StaticArguments.DHCHIPCARD;
				mChangeListener.onChange(message);

			}
		});
		build.show();
	}

	/**
	 * Reached from cancelDeal case 1. The stripe choice sends AICARD and the chip choice sends
	 * AICHIPCARD.
	 */
	public void showAIdialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setTitle("请选择使用磁条卡还是芯片卡");
		build.setNegativeButton("磁条卡", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle mBundle = new Bundle();
				mBundle.putString("amount", amount);
				mBundle.putInt("tradeType", 1);
				mBundle.putString("tradeId", tradeId);
				mBundle.putStringArrayList("ADD", null);
				Message message = new Message();
				message.setData(mBundle);
				message.what = StaticArguments.AICARD;
				mChangeListener.onChange(message);

			}
		});
		build.setPositiveButton("芯片卡", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle mBundle = new Bundle();
				mBundle.putString("amount", amount);
				mBundle.putInt("tradeType", 1);
				mBundle.putString("tradeId", tradeId);
				mBundle.putStringArrayList("ADD", null);
				Message message = new Message();
				message.setData(mBundle);
				message.what = StaticArguments.AICHIPCARD;
				mChangeListener.onChange(message);

			}
		});
		build.show();
	}

	/**
	 * Reached from cancelDeal case 5. The stripe choice sends NEWCARD and the chip choice sends
	 * NEWCHIPCARD.
	 */
	public void showNewdialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setTitle("请选择");
		build.setNegativeButton("磁条卡", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle mBundle = new Bundle();
				mBundle.putString("amount", amount);
				mBundle.putInt("tradeType", 1);
				mBundle.putString("tradeId", tradeId);
				mBundle.putStringArrayList("ADD", null);
				Message message = new Message();
				message.setData(mBundle);
				message.what = StaticArguments.NEWCARD;
				mChangeListener.onChange(message);

			}
		});
		build.setPositiveButton("芯片卡", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle mBundle = new Bundle();
				mBundle.putString("amount", amount);
				mBundle.putInt("tradeType", 1);
				mBundle.putString("tradeId", tradeId);
				mBundle.putStringArrayList("ADD", null);
				Message message = new Message();
				message.setData(mBundle);
				message.what = StaticArguments.NEWCHIPCARD;
				mChangeListener.onChange(message);

			}
		});
		build.show();
	}

	/**
	 * Sends the revoke POST with the card data. Its reply returns to onPostGet under CANCEL, which
	 * closes the loading dialog opened here.
	 */
	public void POS3_0_pay(String track, String pin,String psamNo,String data55) {
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
		String signature = "";
		String telNo = UserInfo.getInfo().getTelNo();
		String mackey = UserInfo.getInfo().getMacKey();
		String posSn = PosInfo.getPosInfo().getPosSn();
		
		try {
			// The digest covers tradeId, amount, track, psamNo, posSn, pin, telNo and mackey in
			// this order. deviceType and data55 are sent but are not part of the digest. posSn is
			// read before the CANCEL branch increments it.
			signature = Util.calcMD5(tradeId + amount + track + psamNo + posSn
					+ pin + telNo + mackey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> mMap = new HashMap<String, String>();

		mMap.put("deviceType", deviceType);
		mMap.put("tradeId", tradeId);
		mMap.put("amount", amount);
		mMap.put("track", track);
		mMap.put("psamNo", psamNo);
		mMap.put("posSn", posSn);
		mMap.put("pin", pin);
		mMap.put("data55", data55);
		mMap.put("telNo", telNo);
		mMap.put("signature", signature);
		
		// Unlike getDetial, the parameters travel in an HttpRequest body through httpPost instead
		// of the query string.
		HttpUtils.httpPost(new HttpRequest(HttpURL.getHttp() + HttpURL.revoke,
				mMap), this, StaticArguments.CANCEL);

	}
}
