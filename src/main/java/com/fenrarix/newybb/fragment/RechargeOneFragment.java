/*
 * A phone top-up form. The user types the target number twice and picks a face value from a
 * dialog, and confirming passes the trade to the activity as a CHOOSE_PAYTYPE message. Card-reader
 * results and contact picks reach mHandler, which sends reader data to POS_pay to post a signed
 * recharge request. onPostGet parses the reply into DealInfo: on success it clears the form, keeps
 * the trade id, bumps the stored POS serial and reports DEAL_STEP; otherwise it shows an error or
 * sends PAY_NOACK. POS_pay signs amount, realAmount, topupTelNo, telNo, posSn and macKey, so the
 * amount dialog and the confirm click must set them first.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.fenrarix.newybb.db.DealInfo;
import com.fenrarix.newybb.db.PosInfo;
import com.fenrarix.newybb.db.QuickInfo;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.PreferencesUtils;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RechargeOneFragment extends Fragment implements View.OnClickListener,
		HttpUtils.HttpListener {
	EditText phone_no_1, phone_no_2;
	Button make_sure;
	ImageView imag_book;
	TextView tv_money_chong, tv_money_hua, tv_nicheng;
	RelativeLayout layout_money;
	String posSn = "";
	String telNo = "";
	/**
	 * "0.00" means no face value has been picked yet, and confirm rejects it.
	 */
	String amount = "0.00";
	String macKey = "";
	String tradeId = "";
	String topupTelNo = "";
	/**
	 * The payable amount, taken from the moneyArray entry at the same index as the chosen face
	 * value.
	 */
	String realAmount = "";
	OnFragmentChangeListener mChangeListener;
	AlertDialog mAlertDialog;
	private static final int M35STEP_ONE_GETSN = 0;
	private static final int M35STEP_TWO_DEAL = 1;
	int cardType;
	int current_step = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mChangeListener = (OnFragmentChangeListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_phone_recharge, null);
		phone_no_1 = (EditText) v.findViewById(R.id.phone_no_1);
		phone_no_2 = (EditText) v.findViewById(R.id.phone_no_2);
		make_sure = (Button) v.findViewById(R.id.make_sure);
		tv_money_chong = (TextView) v.findViewById(R.id.tv_phone_money_chong);
		layout_money = (RelativeLayout) v.findViewById(R.id.layout_phone_money);
		layout_money.setOnClickListener(this);
		tv_money_hua = (TextView) v.findViewById(R.id.tv_phone_money_hua);
		tv_nicheng = (TextView) v.findViewById(R.id.tv_phone_nicheng);
		imag_book = (ImageView) v.findViewById(R.id.imag_phone_book);
		make_sure.setOnClickListener(this);
		imag_book.setOnClickListener(this);
		return v;
	}

	/**
	 * Other code posts device, contact and step events to this public handler. It runs on the
	 * looper of the thread that creates the fragment.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StaticArguments.DEAL_STEP:
				mChangeListener.onChange(msg);
				break;
			case StaticArguments.Phone_Book:
				setView(msg);
				break;
			case StaticArguments.M35_Is_Fail:
				ShowToast.showSuccessToast(getActivity(), "4.0连接失败");
				break;
			case StaticArguments.DHPos_Connect_OK:
				int pos_type = PreferencesUtils.getInt(getActivity(),
						"pos_type", 0);
				// Only a stored pos_type of 6 shows the swipe prompt here.
				if (pos_type == 6) {
					LoadingDialog.showDialog(getActivity(),
							R.string.txt_device_3_swip, false);
				}
				break;
			case StaticArguments.DHPos_Swip_OK:
				// The three swipe cases differ in the deviceType passed on ("5", "2", "3"). DHPos
				// reads psamNo from preferences and sends data55, while the other two take psamNo
				// from the message and send an empty data55.
				cardType = msg.getData().getInt("cardType");
				String data55 = msg.getData().getString("data55");
				String track = msg.getData().getString("track");
				String pin = msg.getData().getString("pin");
				String psamNo = PreferencesUtils.getString(getActivity(),
						"Device_Psam_No");
				POS_pay("5", data55, psamNo, track, pin);
				break;
			case StaticArguments.Device2_Shua_OK:
				String track1 = msg.getData().getString("track");
				String pin1 = msg.getData().getString("pin");
				String psamNo1 = msg.getData().getString("psamNo");
				POS_pay("2", "", psamNo1, track1, pin1);
				break;
			case StaticArguments.As_Shua_OK:
				String track2 = msg.getData().getString("track");
				String pin2 = msg.getData().getString("pin");
				String psamNo2 = msg.getData().getString("psamNo");
				POS_pay("3", "", psamNo2, track2, pin2);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_phone_money_chong:
			showChongListDialog();
			break;
		case R.id.layout_phone_money:
			showChongListDialog();
			break;
		case R.id.imag_phone_book:
			Message chargeMessage = new Message();
			chargeMessage.what = StaticArguments.Phone_Book;
			mChangeListener.onChange(chargeMessage);
			break;
		case R.id.make_sure:
			// The checks run in order: logged in, amount chosen, number length, then both entries
			// equal. Each one shows a toast and stops.
			if (UserInfo.getInfo().getMerchantId() == null
					|| UserInfo.getInfo().getMerchantId().equals("")) {
				ShowToast.showToast(getActivity(), R.string.txt_un_login);
				return;
			}
			if (amount.equals("0.00")) {
				ShowToast.showToast(getActivity(), "请选择金额");
				return;
			}
			String phone_1 = phone_no_1.getText().toString().trim();
			String phone_2 = phone_no_2.getText().toString().trim();
			// Both entries must be equal and exactly 11 characters long after trimming.
			if (phone_1.length() != 11) {
				ShowToast.showToast( getActivity(), "手机号码错误");
				return;
			}
			if (!phone_1.equals(phone_2)) {
				ShowToast.showToast( getActivity(), "手机号码错误");
				return;
			}
			topupTelNo = phone_1;
			if (UserInfo.getInfo().getMerchantId() != null ) {
				// The merchant key, POS serial and user phone are copied into fields here because
				// POS_pay signs and sends them later.
				macKey = UserInfo.getInfo().getMacKey();
				posSn = PosInfo.getPosInfo().getPosSn();
				telNo = UserInfo.getInfo().getTelNo();
				// QuickInfo keeps the face value, the payable amount and the target number for
				// later steps.
				QuickInfo.getInfo().setChargeAmount(amount);
				QuickInfo.getInfo().setAmount(realAmount);
				QuickInfo.getInfo().setChargephone(phone_1);
				choosePayType(phone_1);
			}else{
				Message message=new Message();
				message.what=StaticArguments.Un_Login;
				mChangeListener.onChange(message);
			}
			break;

		}

	}

	/**
	 * The bundle's "amount" key holds the payable realAmount, while the "ADD" list holds the
	 * target number and the face value `amount`. tradeType 5 and a null tradeId go along for the
	 * activity to use.
	 */
	private void choosePayType(String phonenumber) {
		ArrayList<String> myArrayList = new ArrayList<String>();
		myArrayList.add(topupTelNo);
		myArrayList.add(amount);
		Bundle mBundle = new Bundle();
		mBundle.putString("phonenumber", phonenumber);
		mBundle.putString("amount", realAmount);
		mBundle.putInt("tradeType", 5);
		mBundle.putString("tradeId", null);
		mBundle.putStringArrayList("ADD", myArrayList);
		Message message = new Message();
		message.setData(mBundle);
		message.what = StaticArguments.CHOOSE_PAYTYPE;
		mChangeListener.onChange(message);

	}

	private void showChongListDialog() {
		// The labels and moneyArray are matched by index, so the tapped row selects both the face
		// value and its payable amount.
		final String[] ChongList = new String[] { "50元", "100元", "200元", "300元",
				"500元" };
		String[] moneyArray;
		if (UserInfo.getInfo().getMerchantId() != null
				&& !UserInfo.getInfo().getMerchantId().equals("")) {
			moneyArray = new String[] { UserInfo.getInfo().getT50(),
					UserInfo.getInfo().getT100(), UserInfo.getInfo().getT200(),
					UserInfo.getInfo().getT300(), UserInfo.getInfo().getT500() };
		} else {
			// When not logged in, the payable amount equals the face value.
			moneyArray = new String[] { "50", "100", "200", "300", "500" };
		}
		final String[] moneyList = moneyArray;
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setTitle("请选择充值金额");
		build.setItems(ChongList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_money_chong.setText("" + ChongList[which]);
				tv_money_hua.setText(moneyList[which] + "元");
				// Drops the trailing unit character, so "100元" becomes "100".
				amount = ChongList[which].substring(0,
						ChongList[which].length() - 1);
				realAmount = moneyList[which];
			}
		});
		build.setNegativeButton("取消", null);
		build.show();
	}

	@Override
	public void onPreGet() {

	}

	@Override
	public void onPostGet(Message message) {

		// The loading dialog opened in POS_pay is closed for every reply.
		LoadingDialog.closeDialog();
		switch (message.what) {
		case StaticArguments.Recharge:
			int pos_type = PreferencesUtils.getInt(getActivity(),
					"pos_type", 0);
			if (pos_type == 6) {
			}
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			// When the body is missing, the toast depends on connectivity: an available network
			// gives the request-error text, no network gives the network-error text.
			if (mHttpResponse == null
					|| StringUtils.isEmpty(mHttpResponse.getResponseBody())) {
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
				break;
			}
			DealInfo mResult = HttpUtil.getDealInfo(mHttpResponse
					.getResponseBody());
			// On success the form is cleared and posSn is stored plus one, so "17" becomes "18".
			// The activity is then told to move to the next step.
			if (mResult != null && mResult.isFlag()) {
				cleanView();
				tradeId = mResult.getTradeId();
				PosInfo.getPosInfo().setPosSn(
						(Integer.valueOf(posSn) + 1) + "");
				Message successMessage = new Message();
				successMessage.what = StaticArguments.DEAL_STEP;
				mChangeListener.onChange(successMessage);
			} else {
				// A null result means the body could not be parsed into DealInfo, and the activity
				// handles that as PAY_NOACK. A parsed failure shows the server's msg, or the
				// generic error when msg is null.
				if (mResult == null) {
					Message errorMessage = new Message();
					errorMessage.what = StaticArguments.PAY_NOACK;
					mChangeListener.onChange(errorMessage);
				} else {
					ShowToast.showToast(
							getActivity(),
							mResult.getMsg() == null ? getResources()
									.getString(R.string.txt_request_error)
									: mResult.getMsg());
				}
			}
			break;
		default:
			break;
		}
	}

	/** 清空数据 */
	public void cleanView() {
		phone_no_1.setText(null);
		phone_no_2.setText(null);
	}

	public void setView(Message msg) {
		// An empty bundle or a missing PHONENUMBER both show the contacts-permission toast.
		if (msg.getData().isEmpty()) {
			ShowToast.showToast(getActivity(), "请打开读取联系人信息的权限");
			return;
		}
		if (StringUtils.isEmpty(msg.getData().getString(
				"PHONENUMBER"))) {
			ShowToast.showToast(getActivity(), "请打开读取联系人信息的权限");
			return;
		}
		String phoneNum = msg.getData().getString("PHONENUMBER")
				.replace(" ", "");
		// After spaces are removed, only the last 11 characters are kept. For example,
		// "+8612345678901" becomes "12345678901".
		if (phoneNum.length() > 11) {
			phoneNum = phoneNum.substring(phoneNum.length() - 11,
					phoneNum.length());
		}
		phone_no_1.setText(phoneNum);
		phone_no_2.setText(phoneNum);
	}

	/**
	 * POS刷卡
	 */
	public void POS_pay(String deviceType, String data55, String psamNo,
			String track, String pin) {
		// This dialog stays up until onPostGet closes it.
		LoadingDialog.showDialog(getActivity(), R.string.txt_device_3_swip,
				false);
		String signature = "";
		try {
			// The digest covers these values in this fixed order, ending with the mac key. Java
			// string concatenation turns a null track or pin into "null" here, while the map below
			// keeps the null itself.
			signature = Util.calcMD5(telNo + topupTelNo + this.amount
					+ realAmount + track + pin + psamNo + posSn + deviceType
					+ data55 + macKey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> mMaps = new HashMap<String, String>();
		mMaps.put("deviceType", deviceType);
		mMaps.put("track", track);
		mMaps.put("amount", this.amount);
		mMaps.put("topupTelNo", topupTelNo);
		mMaps.put("psamNo", psamNo);
		mMaps.put("realAmount", realAmount);
		mMaps.put("posSn", posSn);
		mMaps.put("pin", pin);
		mMaps.put("telNo", telNo);
		mMaps.put("data55", data55);
		mMaps.put("signature", signature);
		// The Recharge tag sends the reply to the matching case in onPostGet.
		HttpUtils.httpPost(new HttpRequest(HttpURL.getHttp() + HttpURL.Recharge, mMaps),
				this, StaticArguments.Recharge);
	}

}
