/*
 * Shows the second repayment step: the card, the holder name, the settlement amount, the fee and
 * their sum, all read from the shared TradeInfo singleton. On confirmation it hands the trade to
 * NFCPayActivity. onCreateView binds the views and calls initView, which computes the combined
 * amount into the money field and writes it back to TradeInfo; onClick then checks login and
 * starts the NFC payment. A second path signs and posts repayment requests for POS readers and
 * reports the results through onPostGet. Every move to another step goes through the host
 * activity's OnFragmentChangeListener as a Message code from StaticArguments.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpRequest;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.activity.NFCPayActivity;
import com.fenrarix.newybb.db.DealInfo;
import com.fenrarix.newybb.db.PosInfo;
import com.fenrarix.newybb.db.TradeInfo;
import com.fenrarix.newybb.db.TradeMsg;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.BankListChange;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.PreferencesUtils;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as both the confirm-button click handler and the HttpUtils listener, so every repayment
 * POST started here returns to onPostGet with what set to StaticArguments.Repayment.
 */
public class RepaymentTwoFragment extends Fragment implements View.OnClickListener,
		HttpUtils.HttpListener {

	/**
	 * Request fields; most are refilled from TradeInfo, UserInfo and PosInfo right before use, so
	 * their empty initial values matter only if a method runs before that refresh.
	 */
	String bankCode = "";
	String billNo = "";
	/**
	 * POS3_0_pay reads track, pin and psamNo from these fields, which keep their initial empty
	 * value within this class; POS2_0_pay takes same-named parameters that shadow them.
	 */
	String track = "";
	/**
	 * Holds the PosInfo serial captured by the last POS request; onPostGet parses it as an integer
	 * to advance the stored serial.
	 */
	String posSn = "";
	String deviceId = "";
	String psamNo = "";
	String pin = "";
	String telNo = "";
	String amount = "";
	/**
	 * Kept between calls: if MD5 fails in POS3_0_pay, the previously computed signature is sent.
	 */
	String signature = "";
	String macKey = "";
	String tradeId = "";// 交易流水
	String cdcard = "";
	String card_name = "";// 结算卡类型
	int cardType;
	String name = "";// 姓名
	String asn = "";
	String deviceType = "";
	String fee = "";// 手续费
	/**
	 * Settlement amount plus fee as computed in initView; reused as the pay_sign_amount extra, so
	 * initView must have run before startNfcPay.
	 */
	private double money;// 金额
	OnFragmentChangeListener mChangeListener;
	ImageView img_icon;
	TextView tv_card;
	TextView tv_name;
	TextView tv_combine;
	TextView tv_money;
	Button btn_sure;
	TextView tv_fee;
	TextView tv_notice;

	/**
	 * The host activity must implement OnFragmentChangeListener, otherwise this cast throws
	 * ClassCastException on attach.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mChangeListener = (OnFragmentChangeListener) activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called from onCreateView after every view field is bound; calling it earlier would
	 * dereference null views.
	 */
	public void initView() {
		// The repayment period comes from the "hfzq" entry of TradeInfo's extra map; a missing
		// entry is printed as "null" by string concatenation.
		tv_notice.setText(TradeInfo.getTradeInfo().getBankName()
				+ "还款到账周期为"
				+ (String) TradeInfo.getTradeInfo().getAddMap().get("hfzq"));
		tv_card.setText(TradeInfo.getTradeInfo().getBankName()
				+ TradeInfo.getTradeInfo().getCard());

		name = TradeInfo.getTradeInfo().getName();
		tv_money.setText(TradeInfo.getTradeInfo().getMoney() + "元"); // 结算金额
		tv_name.setText(StringUtils.isEmpty(name) ? "" : name);
		tv_fee.setText(TradeInfo.getTradeInfo().getPoundage() + "元"); // 手续费
		// The text shown here is replaced a few lines below by the freshly computed sum.
		tv_combine.setText(TradeInfo.getTradeInfo().getCombined() + "元"); // 合并金额

		// Example: money "100" and poundage "2.5" give 102.5, stored back as "102.5" and shown as
		// "102.5元"; a null or non-numeric string makes parseDouble throw and aborts view creation.
		money = Double.parseDouble(TradeInfo.getTradeInfo().getMoney());
		money += Double.parseDouble(TradeInfo.getTradeInfo().getPoundage());
		// Writing the sum back matters because onClick and startNfcPay read getCombined() as the
		// amount to pay.
		TradeInfo.getTradeInfo().setCombined(money + "");
		tv_combine.setText(money + "元");

		// 设置银行图标
		String icon = BankListChange.getBankIcon(getActivity(), (String) TradeInfo.getTradeInfo().getAddMap().get("bankmyCode"));
		// When no icon name is known for the bank code, the image is hidden instead of left blank;
		// otherwise the drawable is looked up by name in this app's package.
		if (StringUtils.isEmpty(icon)) {
			img_icon.setVisibility(View.GONE);
		} else {
			try {

				img_icon.setImageResource(getActivity().getResources()
						.getIdentifier(icon, "drawable",
								getActivity().getPackageName()));
			} catch (Exception ex) {
				// Any exception while resolving or setting the drawable also hides the icon.
				img_icon.setVisibility(View.GONE);
			}
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so layout params from the container are not applied to the
		// root view.
		View v = inflater.inflate(R.layout.fragment_repayment_two, null);
		img_icon = (ImageView) v.findViewById(R.id.img_huan_info_bank);
		tv_card = (TextView) v.findViewById(R.id.tv_huan_info_card);
		tv_name = (TextView) v.findViewById(R.id.tv_huan_info_name);
		tv_combine = (TextView) v.findViewById(R.id.tv_huan_info_combine);
		tv_money = (TextView) v.findViewById(R.id.tv_huan_info_money);
		btn_sure = (Button) v.findViewById(R.id.btn_huan_info_sure);
		tv_fee = (TextView) v.findViewById(R.id.tv_huan_info_fee);
		tv_notice = (TextView) v.findViewById(R.id.tv_huan_info_notice);

		// The click path later reads the combined amount and money that initView writes right
		// after this.
		btn_sure.setOnClickListener(this);
		initView();
		return v;
	}

	@Override
	public void onPreGet() {

	}

	@Override
	public void onPostGet(Message message) {
		// The loading dialog is closed for every response, including codes this switch ignores.
		LoadingDialog.closeDialog();
		switch (message.what) {
		case StaticArguments.Repayment:
			if (PreferencesUtils.getInt(getActivity(), "pos_type", 0) == 6) {
			}
			// A missing response or empty body is treated as a transport failure and handled in
			// the else branch by checking connectivity.
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			if (mHttpResponse != null
					&& !StringUtils.isEmpty(mHttpResponse.getResponseBody())) {
				DealInfo mResult = HttpUtil.getDealInfo(mHttpResponse
						.getResponseBody());
				// On success the server's trade id is kept and the POS serial is advanced by one,
				// e.g. "41" becomes "42", before moving to the deal step; Integer.valueOf throws
				// on a non-numeric posSn such as the initial empty string.
				if (mResult != null && mResult.isFlag()) {
					tradeId = mResult.getTradeId();
					PosInfo.getPosInfo().setPosSn(
							(Integer.valueOf(posSn) + 1) + "");
					Message message1 = new Message();
					message1.what = StaticArguments.DEAL_STEP;
					mChangeListener.onChange(message1);

				} else {
					// A body that HttpUtil could not turn into a DealInfo is routed to the
					// PAY_NOACK step instead of a toast.
					if (mResult == null) {
						Message limit_f_message = new Message();
						limit_f_message.what = StaticArguments.PAY_NOACK;
						mChangeListener.onChange(limit_f_message);
					} else {
						// A parsed but rejected result shows the server message, falling back to
						// the generic request-error text when that message is null.
						ShowToast.showToast(
								getActivity(),
								mResult.getMsg() == null ? getResources()
										.getString(R.string.txt_request_error)
										: mResult.getMsg());
					}
				}
			} else {
				// Separates a reachable network, which gets the request-error text, from no active
				// or available network, which gets the network-error text.
				ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mConnectivityManager.getActiveNetworkInfo() != null
						&& mConnectivityManager.getActiveNetworkInfo()
								.isAvailable()) {
					ShowToast.showToast(getActivity(), getResources()
							.getString(R.string.txt_request_error));
				} else {
					ShowToast.showToast(getActivity(), getResources()
							.getString(R.string.txt_web_error));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		// Re-reads the payment fields from TradeInfo at click time, so values changed after the
		// view was built are picked up.
		amount = TradeInfo.getTradeInfo().getCombined();

		bankCode = (String) TradeInfo.getTradeInfo().getAddMap().get("bankCode");
		name = TradeInfo.getTradeInfo().getName();
		asn = TradeInfo.getTradeInfo().getCard();
		fee = TradeInfo.getTradeInfo().getPoundage();
		// A null merchant id is taken as not logged in and sends the Un_Login step to the host
		// instead of paying.
		if (UserInfo.getInfo().getMerchantId() != null) {
			startNfcPay();
		} else {
			Message message = new Message();
			message.what = StaticArguments.Un_Login;
			mChangeListener.onChange(message);
		}

	}

	/**
	 * Refreshes the same fields again, so it also works when reached without onClick.
	 */
	private void startNfcPay() {
		amount = TradeInfo.getTradeInfo().getCombined();
		bankCode = (String) TradeInfo.getTradeInfo().getAddMap().get("bankCode");
		name = TradeInfo.getTradeInfo().getName();
		asn = TradeInfo.getTradeInfo().getCard();
		fee = TradeInfo.getTradeInfo().getPoundage();
		// The index order name, card, fee, amount, bank code is what readers of "ADD" and TradeMsg
		// rely on; the dialogs below build the same order.
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add(name);
		arrayList.add(asn);
		arrayList.add(fee);
		arrayList.add(amount); 
		arrayList.add(bankCode);
		TradeMsg.getTradeMsg().setmArrayList(arrayList);
		
		Intent intent=new Intent(getActivity(), NFCPayActivity.class);
		Bundle bundle=new Bundle();
		bundle.putStringArrayList("ADD", arrayList);
		// Trade type 4 is used in every payload built in this class.
		bundle.putInt("tradeType", 4);
		bundle.putString("pay_sign_amount",""+money);
		intent.putExtras(bundle);
		// Started through the activity, so the result for request code 1113 arrives in the host
		// activity's onActivityResult, not in this fragment.
		getActivity().startActivityForResult(intent, 1113);
	}

	private void connectionPos() {
		// Reader type from preferences; 0, the default when unset, and any unlisted value do
		// nothing.
		int pos_type = PreferencesUtils.getInt(getActivity(), "pos_type", 0);
		switch (pos_type) {
		case 1:
			showAIdialog();
			break;
		case 5:
			showNewdialog();
			break;
		case 6:
			// Types 6 and 8 only show a waiting dialog; no request is started here.
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);// 提示用户耐心等待
			break;
		case 7:
			showDHdialog();

			break;
		// Case 8 has no break and falls into default, which also does nothing.
		case 8:
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading,
					false);// 提示用户耐心等待
		default:
			break;
		}
	}

	/**
	 * Signs and posts a repayment for a type-3 reader; data55 is always empty here.
	 */
	public void POS3_0_pay() {
		LoadingDialog.showDialog(getActivity(), R.string.txt_device_3_swip,
				false);
		String data55 = "";
		deviceType = "3";
		telNo = UserInfo.getInfo().getTelNo();
		macKey = UserInfo.getInfo().getMacKey();
		posSn = PosInfo.getPosInfo().getPosSn();

		try {
			// MD5 over a fixed concatenation ending with the MAC key; this order differs from
			// POS2_0_pay, which puts name before amount and fee before deviceType.
			signature = Util.calcMD5(telNo + asn + amount + name + track + pin
					+ psamNo + posSn + deviceType + data55 + fee + bankCode
					+ macKey);
		} catch (NoSuchAlgorithmException e1) {
			// On failure the exception is only printed and the request still goes out.
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Map<String, String> mMaps = new HashMap<String, String>();
		mMaps.put("deviceType", deviceType);
		mMaps.put("asn", asn);
		// Only name is URL-encoded, with the platform default charset, while the signature above
		// uses the raw name.
		mMaps.put("name", URLEncoder.encode(name));
		mMaps.put("track", track);
		mMaps.put("amount", amount);
		mMaps.put("psamNo", psamNo);
		mMaps.put("fee", fee);
		mMaps.put("bankCode", bankCode);
		mMaps.put("posSn", posSn);
		mMaps.put("pin", pin);
		mMaps.put("telNo", telNo);
		mMaps.put("data55", data55);
		mMaps.put("signature", signature);
		// The response returns asynchronously to onPostGet under the Repayment code.
		HttpUtils.httpPost(new HttpRequest(HttpURL.getHttp() + HttpURL.Repaymet, mMaps),
				this, StaticArguments.Repayment);
	}

	/**
	 * Same request for a type-2 reader, with track, PIN and PSAM number passed in instead of read
	 * from fields.
	 */
	private void POS2_0_pay(String track, String pin, String psamNo) {

		posSn = PosInfo.getPosInfo().getPosSn();
		String telNo = UserInfo.getInfo().getTelNo();
		String macKey = UserInfo.getInfo().getMacKey();
		// A local signature, so a hashing failure sends an empty string rather than an earlier
		// value.
		String signature = "";
		deviceType="2";
		try {
			// Order here is telNo, asn, name, amount, track, pin, psamNo, posSn, fee, deviceType,
			// bankCode, macKey; changing it changes the signature.
			signature = Util.calcMD5(telNo + asn + name + amount + track + pin
					+ psamNo + posSn + fee + deviceType + bankCode + macKey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Unlike POS3_0_pay, no data55 entry is sent.
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("bankCode", bankCode);
		mMap.put("fee", fee);
		mMap.put("amount", amount);
		mMap.put("deviceType", deviceType);
		mMap.put("track", track);
		mMap.put("psamNo", psamNo);
		mMap.put("posSn", posSn);
		mMap.put("pin", pin);
		mMap.put("telNo", telNo);
		mMap.put("asn", asn);
		mMap.put("name", URLEncoder.encode(name));
		mMap.put("signature", signature);
		HttpUtils.httpPost(new HttpRequest(HttpURL.getHttp() + HttpURL.Repaymet, mMap),
				this, StaticArguments.Repayment);
	}

	/** 选择磁条卡或芯片卡 */
	public void showNewdialog() {
		// Reached from connectionPos for reader type 5; both buttons send the same payload and
		// differ only in the step code.
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setTitle("请选择");
		// The negative button is the magnetic-stripe choice and the positive button the chip
		// choice, in all four dialogs.
		build.setNegativeButton("磁条卡", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<String> myArrayList = new ArrayList<String>();
				myArrayList.add(name);
				myArrayList.add(asn);
				myArrayList.add(fee);
				myArrayList.add(amount);
				myArrayList.add(bankCode);
				Bundle mBundle = new Bundle();
				mBundle.putString("amount", amount);
				mBundle.putInt("tradeType", 4);
				// tradeId is always null in these dialog payloads.
				mBundle.putString("tradeId", null);
				mBundle.putStringArrayList("ADD", myArrayList);
				Message message = new Message();
				message.setData(mBundle);
				message.what = StaticArguments.NEWCARD;
				mChangeListener.onChange(message);
			}
		});
		build.setPositiveButton("芯片卡", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<String> myArrayList = new ArrayList<String>();
				myArrayList.add(name);
				myArrayList.add(asn);
				myArrayList.add(fee);
				myArrayList.add(amount);
				myArrayList.add(bankCode);
				Bundle mBundle = new Bundle();
				mBundle.putString("amount", amount);
				mBundle.putInt("tradeType", 4);
				mBundle.putString("tradeId", null);
				mBundle.putStringArrayList("ADD", myArrayList);
				Message message = new Message();
				message.setData(mBundle);
				message.what = StaticArguments.NEWCHIPCARD;
				mChangeListener.onChange(message);
			}
		});
		build.show();
	}

	/** 选择磁条卡或芯片卡 */
	public void showAIdialog() {
		// Reached from connectionPos for reader type 1, with the AI step codes.
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setTitle("请选择使用磁条卡还是芯片卡");
		build.setNegativeButton("磁条卡", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<String> myArrayList = new ArrayList<String>();
				myArrayList.add(name);
				myArrayList.add(asn);
				myArrayList.add(fee);
				myArrayList.add(amount);
				myArrayList.add(bankCode);
				Bundle mBundle = new Bundle();
				mBundle.putString("amount", amount);
				mBundle.putInt("tradeType", 4);
				mBundle.putString("tradeId", null);
				mBundle.putStringArrayList("ADD", myArrayList);
				Message message = new Message();
				message.setData(mBundle);
				message.what = StaticArguments.AICARD;
				mChangeListener.onChange(message);
			}
		});
		build.setPositiveButton("芯片卡", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<String> myArrayList = new ArrayList<String>();
				myArrayList.add(name);
				myArrayList.add(asn);
				myArrayList.add(fee);
				myArrayList.add(amount);
				myArrayList.add(bankCode);
				Bundle mBundle = new Bundle();
				mBundle.putString("amount", amount);
				mBundle.putInt("tradeType", 4);
				mBundle.putString("tradeId", null);
				mBundle.putStringArrayList("ADD", myArrayList);
				Message message = new Message();
				message.setData(mBundle);
				message.what = StaticArguments.AICHIPCARD;
				mChangeListener.onChange(message);
			}
		});
		build.show();
	}

	/** 选择磁条卡或芯片卡 */
	public void showDHBluedialog() {
		// Same payload as the other dialogs, tagged with the DHBlue step codes.
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setTitle("请选择使用磁条卡还是芯片卡");
		build.setNegativeButton("磁条卡", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<String> myArrayList = new ArrayList<String>();
				myArrayList.add(name);
				myArrayList.add(asn);
				myArrayList.add(fee);
				myArrayList.add(amount);
				myArrayList.add(bankCode);
				Bundle mBundle = new Bundle();
				mBundle.putString("amount", amount);
				mBundle.putInt("tradeType", 4);
				mBundle.putString("tradeId", null);
				mBundle.putStringArrayList("ADD", myArrayList);
				Message message = new Message();
				message.setData(mBundle);
				message.what = StaticArguments.DHBlueCard;
				mChangeListener.onChange(message);
			}
		});
		build.setPositiveButton("芯片卡", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<String> myArrayList = new ArrayList<String>();
				myArrayList.add(name);
				myArrayList.add(asn);
				myArrayList.add(fee);
				myArrayList.add(amount);
				myArrayList.add(bankCode);
				Bundle mBundle = new Bundle();
				mBundle.putString("amount", amount);
				mBundle.putInt("tradeType", 4);
				mBundle.putString("tradeId", null);
				mBundle.putStringArrayList("ADD", myArrayList);
				Message message = new Message();
				message.setData(mBundle);
				message.what = StaticArguments.DHBlueCHIPCARD;
				mChangeListener.onChange(message);
			}
		});
		build.show();
	}

	/** 选择磁条卡或芯片卡 */
	public void showDHdialog() {
		// Reached from connectionPos for reader type 7, with the DH step codes.
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setTitle("请选择使用磁条卡还是芯片卡");
		build.setNegativeButton("磁条卡", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<String> myArrayList = new ArrayList<String>();
				myArrayList.add(name);
				myArrayList.add(asn);
				myArrayList.add(fee);
				myArrayList.add(amount);
				myArrayList.add(bankCode);
				Bundle mBundle = new Bundle();
				mBundle.putString("amount", amount);
				mBundle.putInt("tradeType", 4);
				mBundle.putString("tradeId", null);
				mBundle.putStringArrayList("ADD", myArrayList);
				Message message = new Message();
				message.setData(mBundle);
				message.what = StaticArguments.DHCard;
				mChangeListener.onChange(message);
			}
		});
		build.setPositiveButton("芯片卡", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<String> myArrayList = new ArrayList<String>();
				myArrayList.add(name);
				myArrayList.add(asn);
				myArrayList.add(fee);
				myArrayList.add(amount);
				myArrayList.add(bankCode);
				Bundle mBundle = new Bundle();
				mBundle.putString("amount", amount);
				mBundle.putInt("tradeType", 4);
				mBundle.putString("tradeId", null);
				mBundle.putStringArrayList("ADD", myArrayList);
				Message message = new Message();
				message.setData(mBundle);
				message.what = StaticArguments.DHCHIPCARD;
				mChangeListener.onChange(message);
			}
		});
		build.show();
	}
}
