/*
 * Collects a charge amount in fen from an on-screen digit keypad, lets the user cycle through
 * three payment ways, and starts a charge with the chosen way. Every keypad or arrow tap changes
 * the shared money and way fields and then redraws both labels through showMoney. Tapping the
 * middle label either opens QrGunPayActivity with the amount in fen, or hands the amount as a yuan
 * string to the host activity's onChange. QrCodepay later posts a scanned code with the displayed
 * amount, and a successful reply resets the input through clearn.
 */
package com.fenrarix.newybb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.customview.JiHuoDialog;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpRequest;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.activity.QrGunPayActivity;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.ParseUtil;
import com.fenrarix.utils.Util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页第一个标签：收款。数字键盘输入金额（以分计），左右切换收款方式，点中间的收款方式开始收款
 */
public class MainReceiptFragment extends Fragment implements View.OnClickListener {
	JiHuoDialog mJiHuoDialog;
	/** 收款方式的名称与交给MainActivity.onChange的代码：NFC刷卡、扫微信付款码、扫描枪（0：直接打开扫描枪收款页） */
	static final int[] WAY_NAMES = { R.string.txt_receipt_part_nfc, R.string.txt_receipt_part_wechat,
			R.string.txt_receipt_part_saomiaoqiang };
	/**
	 * Indexed in step with WAY_NAMES by way; a code of 0 makes pay open the scanner-gun page
	 * instead of messaging the host.
	 */
	static final int[] WAY_CODES = { StaticArguments.NFC_PAY, StaticArguments.QRCODE, 0 };
	/**
	 * The position of each id in this array is the digit that key types, and the default branch of
	 * onClick depends on that order.
	 */
	static final int[] KEYS = { R.id.tv_keyboard_0, R.id.tv_keyboard_1, R.id.tv_keyboard_2, R.id.tv_keyboard_3,
			R.id.tv_keyboard_4, R.id.tv_keyboard_5, R.id.tv_keyboard_6, R.id.tv_keyboard_7, R.id.tv_keyboard_8,
			R.id.tv_keyboard_9 };
	/**
	 * Index into WAY_NAMES and WAY_CODES; the modular arithmetic in onClick keeps it in 0..2.
	 */
	int way = 0;
	/** 输入的金额，单位分 */
	long money = 0;
	TextView tv_amount;
	TextView tv_way;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 检查商户是否已激活，未激活时弹出激活对话框
		mJiHuoDialog = new JiHuoDialog(getActivity(), StaticArguments.MY_QR_JIHUO);
		mJiHuoDialog.check();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main_receipt, container, false);
		tv_amount = (TextView) v.findViewById(R.id.tv_receipt_amount);
		tv_way = (TextView) v.findViewById(R.id.tv_receipt_part_middle);
		for (int key : KEYS) {
			v.findViewById(key).setOnClickListener(this);
		}
		v.findViewById(R.id.img_keyboard_cancle).setOnClickListener(this);
		v.findViewById(R.id.img_receipt_pay_left).setOnClickListener(this);
		v.findViewById(R.id.img_receipt_pay_right).setOnClickListener(this);
		tv_way.setOnClickListener(this);
		// 收款键盘不用密码键盘的"无密码"与收起键
		v.findViewById(R.id.tv_keyboard_none).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.img_keyboard_hidden).setVisibility(View.INVISIBLE);
		// Draws the starting "0.00" and the first way label, so tv_amount and tv_way must already
		// be assigned.
		showMoney();
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_keyboard_cancle:
			// Backspace drops the last typed digit by integer division: 12345 becomes 1234, shown
			// as "12.34". At 0 it stays 0.
			money = money / 10;
			break;
		case R.id.img_receipt_pay_left:
			// Adding the length before subtracting keeps the result non-negative, so from 0 it
			// wraps to (0+3-1)%3 = 2.
			way = (way + WAY_NAMES.length - 1) % WAY_NAMES.length;
			break;
		case R.id.img_receipt_pay_right:
			way = (way + 1) % WAY_NAMES.length;
			break;
		case R.id.tv_receipt_part_middle:
			pay();
			break;
		default:
			// 数字键：金额左移一位加上该数字，最多8位（999999.99元）
			int digit = 0;
			// Finds the tapped id in KEYS. Only the ids registered in onCreateView reach the
			// default branch, so the search always stops inside the array.
			while (KEYS[digit] != v.getId()) {
				digit++;
			}
			// The new value is checked before it is stored, so money never exceeds 8 digits. For
			// example, 9999999 followed by 9 gives 99999999 (999999.99) and is accepted; one more
			// digit is refused with a toast.
			if (money * 10 + digit > 99999999L) {
				ShowToast.showToast(getActivity(), R.string.txt_receipt_toobig);
			} else {
				money = money * 10 + digit;
			}
			break;
		}
		// Runs after every branch, including pay, so the labels always match money and way.
		showMoney();
	}

	/** 金额为0时提示输入，否则按所选方式交给MainActivity收款 */
	private void pay() {
		if (money == 0) {
			ShowToast.showToast(getActivity(), R.string.txt_receipt_no_money);
			return;
		}
		// The scanner-gun way sends the amount in fen as a long extra; the other ways send a yuan
		// string.
		if (WAY_CODES[way] == 0) {
			startActivity(new Intent(getActivity(), QrGunPayActivity.class).putExtra("scangunmoney", money));
			return;
		}
		Message message = new Message();
		message.what = WAY_CODES[way];
		Bundle data = new Bundle();
		// The host receives an empty tradeId and tradeType 0 together with the yuan amount.
		data.putString("tradeId", "");
		data.putString("amount", getAmount());
		data.putInt("tradeType", 0);
		message.setData(data);
		((OnFragmentChangeListener) getActivity()).onChange(message);
	}

	/** 输入的金额，以元计，如"12.34" */
	public String getAmount() {
		// Splits fen into a whole part and a two-digit remainder. Locale.US fixes the digits and
		// the dot, so 1234 gives "12.34" and 5 gives "0.05".
		return String.format(java.util.Locale.US, "%d.%02d", money / 100, money % 100);
	}

	private void showMoney() {
		tv_amount.setText(getAmount());
		tv_way.setText(WAY_NAMES[way]);
	}

	/** 扫码收款：扫码结果回到收款页 */
	public void QrCodepay(Intent data) {
		// The amount is read back from the on-screen label, not from money. Everything except
		// digits and dots is stripped and the value is rounded to two places, so "12.34" is signed
		// and sent as "12.34".
		String code = data.getStringExtra("result");
		// 收款金额：首页显示的金额（元）
		String amount = new BigDecimal(((TextView) getView().findViewById(R.id.tv_receipt_amount))
				.getText().toString().replaceAll("[^0-9.]", "")).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		String telNo = UserInfo.getInfo().getTelNo();
		String signature = "";
		try {
			// The signature is the MD5 of telNo, amount, scanned code and MAC key joined in that
			// order. If hashing throws, the request is still sent with an empty signature.
			signature = Util.calcMD5(telNo + amount + code + UserInfo.getInfo().getMacKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> myMap = new HashMap<String, String>();
		myMap.put("telNo", telNo);
		myMap.put("signature", signature);
		myMap.put("amount", amount);
		myMap.put("wxcard", code);
		// The loading dialog stays open until the listener's onPostGet closes it.
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, true);
		HttpUtils.httpPost(new HttpRequest(HttpURL.getHttp() + HttpURL.weChatPayStr, myMap), mQrCodepayListener, StaticArguments.WX);
	}

	/** 扫码收款的应答：成功时清空金额，由MainActivity打开收款成功页（1078）；否则提示后台的msg */
	private HttpUtils.HttpListener mQrCodepayListener = new HttpUtils.HttpListener() {
		@Override
		public void onPreGet() {
		}

		@Override
		public void onPostGet(Message message) {
			LoadingDialog.closeDialog();
			// getActivity() is null when the fragment was detached before the reply arrived; in
			// that case nothing touches the UI.
			if (getActivity() == null || !HttpUtil.isHttpGet(getActivity(), (HttpResponse) message.obj)) {
				return;
			}
			Map<String, String> mPayMap = ParseUtil.checkbankcardtype(((HttpResponse) message.obj).getResponseBody());
			// Only respCode "00" counts as success. The amount is cleared before the host switches
			// pages.
			if ("00".equals(mPayMap.get("respCode"))) {
				clearn();
				Message msg = new Message();
				msg.what = StaticArguments.WX;
				((OnFragmentChangeListener) getActivity()).onChange(msg);
			} else {
				ShowToast.showToast(getActivity(), mPayMap.get("msg"));
			}
		}
	};

	/** 交易结束后清空输入 */
	public void clearn() {
		money = 0;
		showMoney();
	}

	/** 扫码得到的激活码（MainActivity请求码6164的结果）填入激活对话框 */
	public void PutJiHuoCode(Intent data) {
		mJiHuoDialog.setCode(data.getStringExtra("result"));
	}
}
