/*
 * Collects a six-digit card PIN on a shuffled on-screen keypad, then sends the card transaction
 * held in the TradeMsg singleton to the server and passes the outcome to the host activity.
 * onClick builds the PIN in tv_password. Confirming calls connectNet, which picks a request by
 * trade_type, signs it with an MD5 over its fields plus the user's macKey, and posts it with a tag
 * that onPostGet switches on when the response arrives. For a chip-card payment whose reply
 * carries issuer data, onPostGet hands that data to CardReader and sets step to 0; CalMessage then
 * takes the reader's result code and sends one write-back, whose response comes back to onPostGet
 * under AIWRITEBACK. telNo, psamNo, macKey, posSn and tradeId are fields because connectNet and
 * onPostGet fill them and the later steps reuse them, while payFlag blocks a second request until
 * a response arrives.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cardreader.CardReader;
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
import com.fenrarix.newybb.db.TradeMsg;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.db.WriteBackInfo;
import com.fenrarix.utils.DES;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NewInputFragment extends Fragment implements
		View.OnClickListener, HttpUtils.HttpListener {
	/**
	 * 输入密码的布局
	 */
	LinearLayout layout_money, layout_password;
	/**
	 * 卡号文本
	 */
	TextView tv_card, tv_notice;
	/**
	 * 密码框，金额文本
	 */
	TextView tv_password, tv_money;
	/**
	 * 安全按钮键盘
	 */
	TextView[] btn_keybaord = new TextView[10];
	/**
	 * 密码框上的确定按钮
	 */
	Button btn_sure;
	/**
	 * 异常显示左侧按钮
	 */
	TextView tv_none;
	/**
	 * 退格键，隐藏键盘按钮
	 */
	ImageView btn_back, btn_finish;
	/**
	 * 键盘布局
	 */
	View layout_keyboard;
	Handler mybackHandler;

	/**
	 * 六个点
	 */
	ImageView[] img_pwd = new ImageView[6];
	/**
	 * Host activity, cast in onAttach; every result this fragment produces leaves it as a Message
	 * passed to onChange, whose what field tells the host which step or outcome occurred.
	 */
	OnFragmentChangeListener mOnFragmentChangeListener;
	/**
	 * The cast below means the host activity must implement OnFragmentChangeListener, otherwise
	 * attaching throws ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mOnFragmentChangeListener = (OnFragmentChangeListener) activity;
	}
	/**
	 * 交易类型
	 */
	int trade_type;
	/**
	 * 金额
	 */
	public String amount = "";
	/**
	 * 本次交易ID
	 */
	public String tradeId = "";
	/**
	 * posSn
	 */
	String posSn = "", psamNo = "", telNo = "", macKey = "";
	/**
	 * 是不是带有芯片
	 */
	int card_type, step;
	/**
	 * 回写参数
	 */
	String result = "", resultScript = "", icdata = "";
	/**
	 * 余额查询结果
	 */
	DealInfo mMoneyInfo;
	/**
	 * 防止连点
	 */
	boolean payFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Binds the views, then calls initView before initTextview, so the keypad is shown and
	 * shuffled before the card number, amount and password watcher are set up. Array order
	 * matters: btn_keybaord[k] is the key with id tv_keyboard_k, which onClick relies on, and
	 * img_pwd[i] is the dot for the (i+1)th PIN digit, which initPwd relies on.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params declared on the root in XML are not
		// resolved against the container.
		View v = inflater.inflate(R.layout.aishualayout, null);
		layout_money = (LinearLayout) v
				.findViewById(R.id.layout_aishua_money);
		layout_password = (LinearLayout) v
				.findViewById(R.id.layout_aishua_password);
		layout_password.setOnClickListener(this);
		tv_card = (TextView) v.findViewById(R.id.tv_card_num);
		tv_password = (TextView) v.findViewById(R.id.tv_password_num);
		tv_money = (TextView) v.findViewById(R.id.tv_card_money);
		tv_notice = (TextView) v.findViewById(R.id.tv_input_notice);
		btn_sure = (Button) v.findViewById(R.id.btn_card_sure);
		layout_keyboard = v.findViewById(R.id.include_pay_keyboard);
		btn_back = (ImageView) layout_keyboard
				.findViewById(R.id.img_keyboard_cancle);
		btn_finish = (ImageView) layout_keyboard
				.findViewById(R.id.img_keyboard_hidden);
		btn_keybaord[0] = (TextView) layout_keyboard
				.findViewById(R.id.tv_keyboard_0);
		btn_keybaord[1] = (TextView) layout_keyboard
				.findViewById(R.id.tv_keyboard_1);
		btn_keybaord[2] = (TextView) layout_keyboard
				.findViewById(R.id.tv_keyboard_2);
		btn_keybaord[3] = (TextView) layout_keyboard
				.findViewById(R.id.tv_keyboard_3);
		btn_keybaord[4] = (TextView) layout_keyboard
				.findViewById(R.id.tv_keyboard_4);
		btn_keybaord[5] = (TextView) layout_keyboard
				.findViewById(R.id.tv_keyboard_5);
		btn_keybaord[6] = (TextView) layout_keyboard
				.findViewById(R.id.tv_keyboard_6);
		btn_keybaord[7] = (TextView) layout_keyboard
				.findViewById(R.id.tv_keyboard_7);
		btn_keybaord[8] = (TextView) layout_keyboard
				.findViewById(R.id.tv_keyboard_8);
		btn_keybaord[9] = (TextView) layout_keyboard
				.findViewById(R.id.tv_keyboard_9);
		img_pwd[0] = (ImageView) v.findViewById(R.id.img_password_one);
		img_pwd[1] = (ImageView) v.findViewById(R.id.img_password_two);
		img_pwd[2] = (ImageView) v.findViewById(R.id.img_password_three);
		img_pwd[3] = (ImageView) v.findViewById(R.id.img_password_four);
		img_pwd[4] = (ImageView) v.findViewById(R.id.img_password_five);
		img_pwd[5] = (ImageView) v.findViewById(R.id.img_password_six);
		tv_none = (TextView) layout_keyboard.findViewById(R.id.tv_keyboard_none);
		// All clickable views share this fragment as their listener; onClick tells them apart by
		// view id.
		tv_none.setOnClickListener(this);
		tv_password.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		initView();
		initTextview();
		return v;
	}

	/**
	 * Shows how many PIN digits have been typed: dots 0 to num-1 get point_pre and the rest get
	 * xian. For num = 3, img_pwd[0..2] are filled and img_pwd[3..5] are blank; 0 clears all six
	 * and any value of 6 or more fills all six.
	 */
	private void initPwd(int num) {
		for (int i = 0; i < 6; i++) {
			if (i < num) {
				img_pwd[i].setImageResource(R.drawable.point_pre);
			} else
				img_pwd[i].setImageResource(R.drawable.xian);
		}
	}

	/**
	 * 初始化TextView
	 */
	private void initTextview() {
		// card_type and trade_type are copied from TradeMsg once per view creation, and connectNet
		// and onPostGet read these copies, so a later change in TradeMsg is not seen. card_type 0
		// hides tv_notice; any other value shows it.
		card_type = TradeMsg.getTradeMsg().getCard_type();
		if (card_type == 0)
			tv_notice.setVisibility(View.GONE);
		else
			tv_notice.setVisibility(View.VISIBLE);
		tv_card.setText(TradeMsg.getTradeMsg().getIccardnum());

		trade_type = TradeMsg.getTradeMsg().getTrade_type();
		// trade_type 2 shows no amount, 1 shows it with a leading minus, and every other type
		// shows it as is. Example: an amount of "12.50" with type 1 displays "-12.50元".
		if (trade_type == 2) {
			// 查余额
			layout_money.setVisibility(View.GONE);
		} else if (trade_type == 1) {
			// 撤销
			layout_money.setVisibility(View.VISIBLE);
			tv_money.setText("-" + TradeMsg.getTradeMsg().getAmount() + "元");
		} else {
			layout_money.setVisibility(View.VISIBLE);
			tv_money.setText(TradeMsg.getTradeMsg().getAmount() + "元");
		}
		// This tradeId is the one sent by the type 1 request; a successful PAY or PAY_P2P response
		// later overwrites it with the server's id for the write-back.
		tradeId = TradeMsg.getTradeMsg().getTradeId();
		/**
		 * 监听密码框中字符的改变
		 */
		tv_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Every change to tv_password, whether from a digit key, backspace, the clear in
			// tv_keyboard_none or the reset in onPostGet, redraws the dots from the new length.
			// The length stays at most 6 because the key handlers stop at six characters.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() <= 6 && s.toString().length() >= 0) {
					initPwd(s.toString().length());
				}
			}
		});
	}

	/**
	 * 显示键盘并打乱数字键的顺序
	 */
	private void initView() {
		// Each call picks a new digit order, so the keypad is reshuffled every time it is shown
		// again: from onCreateView, on a tap while it is hidden, and after every server response.
		// The show animation is attached before the visibility change so that it plays on it.
		layout_keyboard.setAnimation(getShowAnimation());
		layout_keyboard.setVisibility(View.VISIBLE);
		Random randrom = new Random();
		int[] num = new int[10];
		for (int i = 0; i < 10; i++) {
			num[i] = i;
		}
		// Shuffles by swapping slot 0 with a random slot ten times, so any slot can end up with
		// any digit. Example: num starts as 0..9; if aNum is 4 the array becomes
		// 4,1,2,3,0,5,6,7,8,9, and if the next aNum is 9 it becomes 9,1,2,3,0,5,6,7,8,4.
		for (int i = 0; i < 10; i++) {
			int aNum = randrom.nextInt(10);
			int temp = num[0];
			num[0] = num[aNum];
			num[aNum] = temp;
		}
		// The key with id tv_keyboard_j now shows num[j]. onClick appends that label text, not j,
		// so the entered PIN matches the digits the user sees.
		for (int j = 0; j < 10; j++) {
			btn_keybaord[j].setText(num[j] + "");
			btn_keybaord[j].setOnClickListener(this);
		}
	}

	/**
	 * 隐藏键盘的动画
	 */
	private TranslateAnimation getCloseAnimation() {
		// Slides the view down by its own full height over 300 ms; it is set just before the
		// keypad becomes GONE.
		TranslateAnimation mCloseAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		mCloseAction.setDuration(300);
		return mCloseAction;
	}

	/**
	 * 弹出键盘的动画
	 */
	public TranslateAnimation getShowAnimation() {
		// Mirror of the close animation: the view starts one full height below its place and
		// slides up into it over 300 ms.
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		mShowAction.setDuration(300);
		return mShowAction;
	}

	/**
	 * The password area and field show or toggle the keypad. The digit keys append their shown
	 * digit up to six characters and hide the keypad on the sixth. The back key deletes one
	 * character, the hide key only hides the keypad, and confirm and tv_keyboard_none start the
	 * request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the password area only opens the keypad when it is hidden; tapping the field
		// itself toggles it open or closed.
		case R.id.layout_aishua_password:
			if (layout_keyboard.getVisibility() == View.GONE) {
				initView();
			}
			break;
		case R.id.tv_password_num:
			if (layout_keyboard.getVisibility() == View.GONE) {
				initView();
			} else {
				layout_keyboard.setAnimation(getCloseAnimation());
				layout_keyboard.setVisibility(View.GONE);
			}
			break;
		// Confirm acts only on a PIN of six or more characters after trimming; shorter input is
		// ignored without any message. The button stays unclickable until onPostGet re-enables it.
		case R.id.btn_card_sure: {
			String str = tv_password.getText().toString().trim();
			if (str.length() >= 6) {
				btn_sure.setClickable(false);
				connectNet();
			}
		}
			break;
		// Every digit case works the same way: stop at six characters, append the label of the
		// pressed key, and hide the keypad when the sixth digit is entered. Example: with "12345"
		// entered and the key with id tv_keyboard_1 labelled "8", the field becomes "123458" and
		// the keypad slides away.
		case R.id.tv_keyboard_1:
			String str1 = tv_password.getText().toString().trim();
			if (str1 == null || str1.length() == 0)
				str1 = "";
			if (str1.length() == 6)
				break;
			str1 += btn_keybaord[1].getText().toString();
			tv_password.setText(str1);
			if (str1.length() == 6) {
				layout_keyboard.setAnimation(getCloseAnimation());
				layout_keyboard.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_keyboard_2:
			String str2 = tv_password.getText().toString().trim();
			if (str2 == null || str2.length() == 0)
				str2 = "";
			if (str2.length() == 6)
				break;
			str2 += btn_keybaord[2].getText().toString();
			tv_password.setText(str2);
			if (str2.length() == 6) {
				layout_keyboard.setAnimation(getCloseAnimation());
				layout_keyboard.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_keyboard_3:
			String str3 = tv_password.getText().toString().trim();
			if (str3 == null || str3.length() == 0)
				str3 = "";
			if (str3.length() == 6)
				break;
			str3 += btn_keybaord[3].getText().toString();
			tv_password.setText(str3);
			if (str3.length() == 6) {
				layout_keyboard.setAnimation(getCloseAnimation());
				layout_keyboard.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_keyboard_4:
			String str4 = tv_password.getText().toString().trim();
			if (str4 == null || str4.length() == 0)
				str4 = "";
			if (str4.length() == 6)
				break;
			str4 += btn_keybaord[4].getText().toString();
			tv_password.setText(str4);
			if (str4.length() == 6) {
				layout_keyboard.setAnimation(getCloseAnimation());
				layout_keyboard.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_keyboard_5:
			String str5 = tv_password.getText().toString().trim();
			if (str5 == null || str5.length() == 0)
				str5 = "";
			if (str5.length() == 6)
				break;
			str5 += btn_keybaord[5].getText().toString();
			tv_password.setText(str5);
			if (str5.length() == 6) {
				layout_keyboard.setAnimation(getCloseAnimation());
				layout_keyboard.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_keyboard_6:
			String str6 = tv_password.getText().toString().trim();
			if (str6 == null || str6.length() == 0)
				str6 = "";
			if (str6.length() == 6)
				break;
			str6 += btn_keybaord[6].getText().toString();
			tv_password.setText(str6);
			if (str6.length() == 6) {
				layout_keyboard.setAnimation(getCloseAnimation());
				layout_keyboard.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_keyboard_7:
			String str7 = tv_password.getText().toString().trim();
			if (str7 == null || str7.length() == 0)
				str7 = "";
			if (str7.length() == 6)
				break;
			str7 += btn_keybaord[7].getText().toString();
			tv_password.setText(str7);
			if (str7.length() == 6) {
				layout_keyboard.setAnimation(getCloseAnimation());
				layout_keyboard.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_keyboard_8:
			String str8 = tv_password.getText().toString().trim();
			if (str8 == null || str8.length() == 0)
				str8 = "";
			if (str8.length() == 6)
				break;
			str8 += btn_keybaord[8].getText().toString();
			tv_password.setText(str8);
			if (str8.length() == 6) {
				layout_keyboard.setAnimation(getCloseAnimation());
				layout_keyboard.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_keyboard_9:
			String str9 = tv_password.getText().toString().trim();
			if (str9 == null || str9.length() == 0)
				str9 = "";
			if (str9.length() == 6)
				break;
			str9 += btn_keybaord[9].getText().toString();
			tv_password.setText(str9);
			if (str9.length() == 6) {
				layout_keyboard.setAnimation(getCloseAnimation());
				layout_keyboard.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_keyboard_0:
			String str0 = tv_password.getText().toString().trim();
			if (str0 == null || str0.length() == 0)
				str0 = "";
			if (str0.length() == 6)
				break;
			str0 += btn_keybaord[0].getText().toString();
			tv_password.setText(str0);
			if (str0.length() == 6) {
				layout_keyboard.setAnimation(getCloseAnimation());
				layout_keyboard.setVisibility(View.GONE);
			}
			break;
		// Removes the last character. A one-character field is set to empty and an empty field is
		// left as is; the dots update through the TextWatcher.
		case R.id.img_keyboard_cancle:
			String strCancle = tv_password.getText().toString().trim();
			if (strCancle != null && strCancle.length() != 0) {
				if (strCancle.length() == 1) {
					tv_password.setText("");
					break;
				}
				strCancle = strCancle.substring(0, strCancle.length() - 1);
				tv_password.setText(strCancle);
			}
			break;
		// Clears the PIN and submits at once, so connectNet encrypts an empty string as the PIN.
		// This path skips the six-digit check and does not disable btn_sure; payFlag still stops a
		// second request while one is pending.
		case R.id.tv_keyboard_none:
			tv_password.setText("");
			layout_keyboard.setAnimation(getCloseAnimation());
			layout_keyboard.setVisibility(View.GONE);
			connectNet();
			break;
		case R.id.img_keyboard_hidden:
			layout_keyboard.setAnimation(getCloseAnimation());
			layout_keyboard.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds and posts the request for the current trade_type. Each branch shows the loading
	 * dialog, reads the card data from TradeMsg, posSn from PosInfo and telNo and macKey from
	 * UserInfo, DES-encrypts the typed PIN, and sets the signature to the MD5 of a branch-specific
	 * concatenation that ends with macKey. The order and the set of fields differ per branch and
	 * must match what the server recomputes; macKey goes only into the signature and is never put
	 * in the request. A failed encryption or hash is only printed, which leaves pin or signature
	 * as the empty string set before it.
	 */
	private void connectNet() {
		// payFlag is set before any request is built and is cleared only in onPostGet, so double
		// taps on confirm or tv_keyboard_none send one request. For a trade_type with no case here
		// nothing is sent and the flag stays set.
		if (payFlag)
			return;
		payFlag = true;
		switch (trade_type) {
		// Type 0: billNo is the current formatted system time, so every attempt carries a new bill
		// number. Signature order: billNo, amount, track, psamNo, posSn, pin, telNo, macKey;
		// mobileInfo and feeType are sent but not signed.
		case 0: {
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			String signature = "", billNo, track, pin;
			billNo = Util.getSystemFormatTime();
			amount = TradeMsg.getTradeMsg().getAmount();
			track= TradeMsg.getTradeMsg().getEncTracks();
			psamNo = TradeMsg.getTradeMsg().getKsn();
			posSn = PosInfo.getPosInfo().getPosSn();
			pin = "";
			telNo = UserInfo.getInfo().getTelNo();
			macKey = UserInfo.getInfo().getMacKey();
			try {
				pin = DES.encryptDES(tv_password.getText().toString().trim(),
						"11111111");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				signature = Util.calcMD5(billNo + amount + track + psamNo
						+ posSn + pin+telNo+macKey);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Map<String, String> mMap=new HashMap<String, String>();
			mMap.put("deviceType", "11");
			mMap.put("billNo", billNo);
			mMap.put("amount", amount);
			mMap.put("track", track);
			mMap.put("psamNo", psamNo);
			mMap.put("posSn", posSn);
			// The signature uses the raw encrypted pin, while the request carries its URL-encoded
			// form; the same split holds in every branch.
			mMap.put("pin",URLEncoder.encode( pin));
			mMap.put("telNo", telNo);
			mMap.put("mobileInfo",  URLEncoder.encode(Util.collectDeviceInfo(getActivity())));
			// feeType is added only when the user supports the rate option, and it is not part of
			// the signature.
			if (UserInfo.getInfo().isSupport4rate())
				mMap.put("feeType",
						TradeMsg.getTradeMsg().getFeeType());
			mMap.put("data55", TradeMsg.getTradeMsg().getIc55DataStr());
			mMap.put("signature", signature);
			HttpRequest request = new HttpRequest(HttpURL.getHttp()
					+ HttpURL.pay, mMap);
			// The response arrives in onPostGet with what set to PAY.
			HttpUtils.httpPost(request, this, StaticArguments.PAY);
		}
			break;
		// Type 1 reverses an earlier trade: the tradeId read in initTextview takes the place of
		// billNo in both the signature and the request, the request goes to the revoke endpoint,
		// and the response is handled under CANCEL.
		case 1: {
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			String signature1 = "", track1, pin1;
			amount = TradeMsg.getTradeMsg().getAmount();
			track1 =TradeMsg.getTradeMsg().getEncTracks();
			psamNo = TradeMsg.getTradeMsg().getKsn();
			posSn = PosInfo.getPosInfo().getPosSn();
			pin1 = "";
			telNo = UserInfo.getInfo().getTelNo();
			macKey = UserInfo.getInfo().getMacKey();
			try {
				pin1 = DES.encryptDES(tv_password.getText().toString().trim(),
						"11111111");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				signature1 = Util.calcMD5(tradeId + amount + track1 + psamNo
						+ posSn + pin1+telNo+macKey);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Map<String, String> mMap1=new HashMap<String, String>();
			mMap1.put("deviceType", "11");
			mMap1.put("tradeId", tradeId);
			mMap1.put("amount", amount);
			mMap1.put("track", track1);
			mMap1.put("psamNo", psamNo);
			mMap1.put("posSn", posSn);
			mMap1.put("pin", URLEncoder.encode(pin1));
			mMap1.put("data55", TradeMsg.getTradeMsg().getIc55DataStr());
			mMap1.put("telNo", telNo);
			mMap1.put("mobileInfo",  URLEncoder.encode(Util.collectDeviceInfo(getActivity())));
			mMap1.put("signature", signature1);
			HttpRequest request1 = new HttpRequest(HttpURL.getHttp()
					+ HttpURL.revoke, mMap1);
			HttpUtils.httpPost(request1, this, StaticArguments.CANCEL);
		}
			break;
		// Type 2 queries the balance. amount is still read into the field but is neither signed
		// nor sent, and the signature starts with the track: track, psamNo, posSn, pin, telNo,
		// macKey.
		case 2: {
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			String signature2 = "", track2="", pin2;
			amount = TradeMsg.getTradeMsg().getAmount();
			track2 = TradeMsg.getTradeMsg().getEncTracks();
			psamNo = TradeMsg.getTradeMsg().getKsn();
			posSn = PosInfo.getPosInfo().getPosSn();
			pin2 = "";
			telNo = UserInfo.getInfo().getTelNo();
			macKey = UserInfo.getInfo().getMacKey();
			try {
				pin2 = DES.encryptDES(tv_password.getText().toString().trim(),
						"11111111");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				signature2 = Util.calcMD5(track2+psamNo + posSn + pin2
						+ telNo+macKey);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Map<String, String> mMaps=new HashMap<String, String>();
			mMaps.put("deviceType", "11");
			mMaps.put("track", track2);
			mMaps.put("psamNo", psamNo);
			mMaps.put("posSn", posSn);
			mMaps.put("pin",  URLEncoder.encode(pin2));
			mMaps.put("telNo", telNo);
			mMaps.put("mobileInfo",  URLEncoder.encode(Util.collectDeviceInfo(getActivity())));
			mMaps.put("data55", TradeMsg.getTradeMsg().getIc55DataStr());
			mMaps.put("signature", signature2);
			HttpRequest myRequest = new HttpRequest(HttpURL.getHttp()
					+ HttpURL.Search_balance, mMaps);
			HttpUtils.httpPost(myRequest, this, StaticArguments.Search_Balance);
		}
			break;
		// Type 3 reads its extra fields from the TradeMsg list by position: 0 name, 1 asn, 2 fee,
		// 4 inTelNo, with index 3 not read here. The list must therefore hold at least five
		// entries.
		case 3: {
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			String deviceType = "11";
			String signature3 = "", name, asn, fee, track3, pin3, inTelNo;
			name = (String) TradeMsg.getTradeMsg().getmArrayList().get(0);
			asn = (String) TradeMsg.getTradeMsg().getmArrayList().get(1);
			fee = (String) TradeMsg.getTradeMsg().getmArrayList().get(2);
			inTelNo = (String) TradeMsg.getTradeMsg().getmArrayList().get(4);
			amount = TradeMsg.getTradeMsg().getAmount();
			track3 = TradeMsg.getTradeMsg().getEncTracks();
			psamNo =TradeMsg.getTradeMsg().getKsn();
			posSn = PosInfo.getPosInfo().getPosSn();
			pin3 = "";
			telNo = UserInfo.getInfo().getTelNo();
			macKey = UserInfo.getInfo().getMacKey();
			String data55 = TradeMsg.getTradeMsg().getIc55DataStr();
			try {
				pin3 = DES.encryptDES(tv_password.getText().toString().trim(),
						"11111111");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The signature covers thirteen values in this exact order. name is signed raw but
			// sent URL-encoded, and data55 is read once so that the signed and sent values are the
			// same string.
			try {
				signature3 = Util.calcMD5(telNo + asn + amount + name + track3
						+ pin3 + psamNo + posSn + deviceType + data55 + fee
						+ inTelNo+macKey);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Map<String, String> mMaps=new HashMap<String, String>();
			mMaps.put("deviceType", deviceType);
			mMaps.put("asn", asn);
			mMaps.put("name",  URLEncoder.encode(name));
			mMaps.put("track", track3);
			mMaps.put("amount", amount);
			mMaps.put("psamNo", psamNo);
			mMaps.put("fee", fee);
			mMaps.put("inTelNo", inTelNo);
			mMaps.put("posSn", posSn);
			mMaps.put("pin",  URLEncoder.encode(pin3));
			mMaps.put("telNo", telNo);
			mMaps.put("data55", data55);
			mMaps.put("signature", signature3);
			HttpRequest myRequest1 = new HttpRequest(HttpURL.getHttp()
					+ HttpURL.Transfer, mMaps);
			HttpUtils.httpPost(myRequest1, this, StaticArguments.Transfer);
		}
			break;
		// Type 4 follows type 3 but takes bankCode from list index 4 in place of inTelNo, signs
		// bankCode last before macKey, and posts to the repayment endpoint.
		case 4: {
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			String deviceType = "11";
			String signature4 = "", name, asn, bankCode, fee, track4, pin4;
			bankCode = (String) TradeMsg.getTradeMsg().getmArrayList().get(4);
			name = (String) TradeMsg.getTradeMsg().getmArrayList().get(0);
			asn = (String) TradeMsg.getTradeMsg().getmArrayList().get(1);
			fee = (String) TradeMsg.getTradeMsg().getmArrayList().get(2);
			amount = TradeMsg.getTradeMsg().getAmount();
			track4 = TradeMsg.getTradeMsg().getEncTracks();
			psamNo = TradeMsg.getTradeMsg().getKsn();
			posSn = PosInfo.getPosInfo().getPosSn();
			pin4 = "";
			telNo = UserInfo.getInfo().getTelNo();
			macKey = UserInfo.getInfo().getMacKey();
			String data55 =TradeMsg.getTradeMsg().getIc55DataStr();
			try {
				pin4 = DES.encryptDES(tv_password.getText().toString().trim(),
						"11111111");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				signature4 = Util.calcMD5(telNo + asn + amount + name + track4
						+ pin4 + psamNo + posSn + deviceType + data55 + fee
						+ bankCode+macKey);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Map<String, String> mMaps=new HashMap<String, String>();
			mMaps.put("deviceType", deviceType);
			mMaps.put("asn", asn);
			mMaps.put("name", URLEncoder.encode(name));
			mMaps.put("track", track4);
			mMaps.put("amount", amount);
			mMaps.put("psamNo", psamNo);
			mMaps.put("fee", fee);
			mMaps.put("bankCode", bankCode);
			mMaps.put("posSn", posSn);
			mMaps.put("pin",  URLEncoder.encode(pin4));
			mMaps.put("telNo", telNo);
			mMaps.put("data55", data55);
			mMaps.put("signature", signature4);
			HttpRequest myRequest2 = new HttpRequest(HttpURL.getHttp()
					+ HttpURL.Repaymet, mMaps);
			HttpUtils.httpPost(myRequest2, this, StaticArguments.Repayment);
		}
			break;
		// Type 5 uses list index 0 as the number to top up and index 1 as amount, which overwrites
		// the amount field. The TradeMsg amount is sent separately as realAmount, and both are
		// signed, amount before realAmount.
		case 5: {
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			String deviceType = "11";
			String signature5 = "", topupTelNo, realAmount, track5, pin5;
			topupTelNo = (String) TradeMsg.getTradeMsg().getmArrayList().get(0);
			amount = (String) TradeMsg.getTradeMsg().getmArrayList().get(1);
			realAmount = TradeMsg.getTradeMsg().getAmount();
			track5 = TradeMsg.getTradeMsg().getEncTracks();
			psamNo = TradeMsg.getTradeMsg().getKsn();
			posSn = PosInfo.getPosInfo().getPosSn();
			pin5 = "";
			telNo = UserInfo.getInfo().getTelNo();
			macKey = UserInfo.getInfo().getMacKey();
			String data55 = TradeMsg.getTradeMsg().getIc55DataStr();
			try {
				pin5 = DES.encryptDES(tv_password.getText().toString().trim(),
						"11111111");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				signature5 = Util.calcMD5(telNo + topupTelNo + amount
						+ realAmount + track5 + pin5 + psamNo + posSn
						+ deviceType + data55+macKey);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Map<String, String> mMaps=new HashMap<String, String>();
			mMaps.put("deviceType", deviceType);
			mMaps.put("topupTelNo", topupTelNo);
			mMaps.put("realAmount", realAmount);
			mMaps.put("track", track5);
			mMaps.put("amount", amount);
			mMaps.put("psamNo", psamNo);
			mMaps.put("posSn", posSn);
			mMaps.put("pin",  URLEncoder.encode(pin5));
			mMaps.put("telNo", telNo);
			mMaps.put("data55", data55);
			mMaps.put("signature", signature5);
			HttpRequest myRequest3 = new HttpRequest(HttpURL.getHttp()
					+ HttpURL.Recharge, mMaps);
			HttpUtils.httpPost(myRequest3, this, StaticArguments.Recharge);
		}
			break;
		// Type 21 matches type 0, with a fresh billNo, the same signature order and the same
		// fields except mobileInfo and feeType. It posts to the P2P endpoint and is answered under
		// PAY_P2P, which onPostGet handles like PAY.
		case 21: {
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			String signature11 = "", billNo1, track11, pin11;
			billNo1 = Util.getSystemFormatTime();
			amount = TradeMsg.getTradeMsg().getAmount();
			track11 = TradeMsg.getTradeMsg().getEncTracks();
			psamNo = TradeMsg.getTradeMsg().getKsn();
			posSn = PosInfo.getPosInfo().getPosSn();
			pin11 = "";
			telNo = UserInfo.getInfo().getTelNo();
			macKey = UserInfo.getInfo().getMacKey();
			try {
				pin11 = DES.encryptDES(tv_password.getText().toString().trim(),
						"11111111");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				signature11 = Util.calcMD5(billNo1 + amount + track11 + psamNo
						+ posSn + pin11+telNo+macKey);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Map<String, String> mMap11=new HashMap<String, String>();
			mMap11.put("deviceType", "11");
			mMap11.put("billNo", billNo1);
			mMap11.put("amount", amount);
			mMap11.put("track", track11);
			mMap11.put("psamNo", psamNo);
			mMap11.put("posSn", posSn);
			mMap11.put("pin",  URLEncoder.encode(pin11));
			mMap11.put("telNo", telNo);
			mMap11.put("data55", TradeMsg.getTradeMsg().getIc55DataStr());
			mMap11.put("signature", signature11);
			HttpRequest request11 = new HttpRequest(HttpURL.getHttp()
					+ HttpURL.payP2p, mMap11);
			HttpUtils.httpPost(request11, this, StaticArguments.PAY_P2P);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Nothing is done before a request starts; connectNet has already shown the loading dialog.
	 */
	@Override
	public void onPreGet() {

	}

	/**
	 * Runs for every tagged response, write-backs included. A shared reset comes first: payFlag is
	 * cleared, the PIN is emptied, the keypad is shown again with a new digit order if it was
	 * hidden, and confirm is re-enabled, so every outcome requires the PIN to be typed again. The
	 * switch then closes the loading dialog and handles the body for that tag.
	 */
	@Override
	public void onPostGet(Message message) {
		payFlag = false;
		tv_password.setText("");
		if (layout_keyboard.getVisibility() == View.GONE)
			initView();
		btn_sure.setClickable(true);
		switch (message.what) {
		case StaticArguments.PAY:
			LoadingDialog.closeDialog();
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			// An absent or empty body is reported by network state: txt_request_error when there
			// is an active, available connection, otherwise txt_web_error. The return ends
			// onPostGet here without telling the host.
			if (mHttpResponse == null
					|| StringUtils.isEmpty(mHttpResponse.getResponseBody())) {
				// 访问失败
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
				return;
			}
			DealInfo mResult = HttpUtil.getDealInfo(mHttpResponse
					.getResponseBody());
			// isFlag marks success. The server's tradeId is kept for the write-back, and PosInfo's
			// posSn is advanced by one as an integer: "41" becomes "42" and "007" becomes "8". A
			// posSn that is not a decimal integer makes Integer.valueOf throw
			// NumberFormatException.
			if (mResult != null && mResult.isFlag()) {
				// 交易成功
				tradeId = mResult.getTradeId();
				PosInfo.getPosInfo().setPosSn((Integer.valueOf(posSn) + 1) + "");
				// A magnetic-stripe card (card_type 0), or a chip card whose reply has neither T8a
				// nor T91 data, goes straight to DEAL_STEP. Otherwise the issuer data goes to
				// CardReader with the dialog shown again, and the host hears nothing until
				// CalMessage sends the write-back and its response returns under AIWRITEBACK.
				if (card_type == 0) {
					// 磁条卡
					Message _message = new Message();
					_message.what = StaticArguments.DEAL_STEP;
					mOnFragmentChangeListener.onChange(_message);
				} else {
					// 芯片卡
					if (StringUtils.isEmpty(mResult.getT8aStr())
							&& StringUtils.isEmpty(mResult.getT91Str())) {
						Message _message = new Message();
						_message.what = StaticArguments.DEAL_STEP;
						mOnFragmentChangeListener.onChange(_message);
					} else {
						// 芯片卡 并且 后台返回 55域参数
						LoadingDialog.showDialog(getActivity(),
								R.string.txt_loading, false);
						// Setting step to 0 arms CalMessage to send exactly one write-back for
						// this trade: the first result code it handles raises step, and any later
						// codes are ignored.
						step = 0;
						CardReader.getInstance().issuerData(mResult.getT8aStr(), mResult.getT91Str());
					}
				}
			} else {
				// When getDealInfo returns null the host gets PAY_NOACK; a parsed failure shows
				// the server's msg, or 交易异常 when msg is null.
				if (mResult == null) {
					Message errorMessage = new Message();
					errorMessage.what = StaticArguments.PAY_NOACK;
					mOnFragmentChangeListener.onChange(errorMessage);
				} else {
					ShowToast.showToast(getActivity(),
							mResult.getMsg() != null ? mResult.getMsg() : "交易异常");
				}
			}

			break;
		// Reversal results are not split by network state, and a missing body shows 访问失败. On
		// success posSn is advanced as for PAY, and the parsed DealInfo goes to the host with
		// amount, psamNo and the original tradeId from initTextview attached as oldTradeId.
		case StaticArguments.CANCEL:
			LoadingDialog.closeDialog();
			HttpResponse myResponse = (HttpResponse) message.obj;
			if (myResponse != null
					&& !StringUtils.isEmpty(myResponse.getResponseBody())) {
				DealInfo mDealInfo = HttpUtil.getDealInfo(myResponse
						.getResponseBody());
				if (mDealInfo != null && mDealInfo.isFlag()) {
					PosInfo.getPosInfo().setPosSn(
							(Integer.valueOf(posSn) + 1) + "");
					Message myCancleMsg = new Message();
					myCancleMsg.what = StaticArguments.CANCEL;
					mDealInfo.setAmount(amount);
					mDealInfo.setPsamNo(psamNo);
					mDealInfo.setOldTradeId(tradeId);
					myCancleMsg.obj = mDealInfo;
					mOnFragmentChangeListener.onChange(myCancleMsg);
				} else {
					ShowToast.showToast(getActivity(),
							mDealInfo != null ? mDealInfo.getMsg() : "访问失败");
				}
			} else {
				ShowToast.showToast(getActivity(), "访问失败");
			}
			break;
		// Write-back response. Only trade types 0 and 21 tell the host anything: respCode "00"
		// leads to DEAL_STEP, while any other code, a null parse or a missing body leads to
		// PAY_NOACK. For other trade types this only closes the dialog.
		case StaticArguments.AIWRITEBACK:
			LoadingDialog.closeDialog();
			HttpResponse myBackResponse = (HttpResponse) message.obj;
			if (myBackResponse != null
					&& !StringUtils.isEmpty(myBackResponse.getResponseBody())) {
				WriteBackInfo mBackInfo = HttpUtil.getBackInfo(myBackResponse
						.getResponseBody());
				if (mBackInfo == null) {
					if (trade_type == 0 || trade_type == 21) {
						Message errorMessage = new Message();
						errorMessage.what = StaticArguments.PAY_NOACK;
						mOnFragmentChangeListener.onChange(errorMessage);
					}
				} else {
					if (mBackInfo.getRespCode().equals("00")) {
						// 成功
						if (trade_type == 0 || trade_type == 21) {
							Message _message = new Message();
							_message.what = StaticArguments.DEAL_STEP;
							mOnFragmentChangeListener.onChange(_message);
						}
					} else {
						if (trade_type == 0 || trade_type == 21) {
							Message _message = new Message();
							_message.what = StaticArguments.PAY_NOACK;
							mOnFragmentChangeListener.onChange(_message);
						}
					}
				}
			} else {
				if (trade_type == 0 || trade_type == 21) {
					Message errorMessage = new Message();
					errorMessage.what = StaticArguments.PAY_NOACK;
					mOnFragmentChangeListener.onChange(errorMessage);
				}
			}
			break;
		case StaticArguments.Search_Balance:
			LoadingDialog.closeDialog();
			HttpResponse myHttpResponse = (HttpResponse) message.obj;
			if (myHttpResponse == null
					|| StringUtils.isEmpty(myHttpResponse.getResponseBody())) {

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
			} else {
				// The parsed balance is kept in mMoneyInfo and passed to the host as the message
				// obj under Search_Balance.
				mMoneyInfo = HttpUtil.getMoneyArrearageInfo(myHttpResponse
						.getResponseBody());
				if (mMoneyInfo != null && mMoneyInfo.isFlag()) {
					// 成功
					Message _message = new Message();
					_message.obj = mMoneyInfo;
					_message.what = StaticArguments.Search_Balance;
					mOnFragmentChangeListener.onChange(_message);
				} else {
					ShowToast.showToast(getActivity(),
							mMoneyInfo != null ? mMoneyInfo.getMsg() : "请求失败");
				}
			}
			break;
		case StaticArguments.Transfer:
			LoadingDialog.closeDialog();
			HttpResponse myZhuanResponse = (HttpResponse) message.obj;
			if (myZhuanResponse == null
					|| StringUtils.isEmpty(myZhuanResponse.getResponseBody())) {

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
			} else {
				// Transfer replies are read as a flat map. Success is tested with endsWith("00"),
				// so "00" counts and so does a code such as "100". A null map shows nothing, and
				// success reaches the host under the same tag.
				Map<String, String> mJSONObject = HttpUtil
						.getBaseHttp(myZhuanResponse.getResponseBody());
				if (mJSONObject != null) {
					if (mJSONObject.get("respCode").endsWith("00")) {
						// 成功
						ShowToast.showSuccessToast(getActivity(),
								mJSONObject.get("msg"));
						Message _message = new Message();
						_message.what = StaticArguments.Transfer;
						mOnFragmentChangeListener.onChange(_message);
					} else {
						ShowToast.showToast(getActivity(),
								mJSONObject.get("msg"));
					}
				}
			}
			break;
		case StaticArguments.Repayment:
			LoadingDialog.closeDialog();
			HttpResponse myHuanResponse = (HttpResponse) message.obj;
			if (myHuanResponse == null
					|| StringUtils.isEmpty(myHuanResponse.getResponseBody())) {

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
			} else {
				// Same handling as Transfer, reported to the host as Repayment.
				Map<String, String> mJSONObject = HttpUtil
						.getBaseHttp(myHuanResponse.getResponseBody());
				if (mJSONObject != null) {
					if (mJSONObject.get("respCode").endsWith("00")) {
						// 成功
						ShowToast.showSuccessToast(getActivity(),
								mJSONObject.get("msg"));
						Message _message = new Message();
						_message.what = StaticArguments.Repayment;
						mOnFragmentChangeListener.onChange(_message);
					} else {
						ShowToast.showToast(getActivity(),
								mJSONObject.get("msg"));
					}
				}
			}
			break;
		case StaticArguments.Recharge:
			LoadingDialog.closeDialog();
			HttpResponse myChongResponse = (HttpResponse) message.obj;
			if (myChongResponse == null
					|| StringUtils.isEmpty(myChongResponse.getResponseBody())) {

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
			} else {
				// Same handling as Transfer, reported to the host as Recharge.
				Map<String, String> mJSONObject = HttpUtil
						.getBaseHttp(myChongResponse.getResponseBody());
				if (mJSONObject != null) {
					if (mJSONObject.get("respCode").endsWith("00")) {
						// 成功
						ShowToast.showSuccessToast(getActivity(),
								mJSONObject.get("msg"));
						Message _message = new Message();
						_message.what = StaticArguments.Recharge;
						mOnFragmentChangeListener.onChange(_message);
					} else {
						ShowToast.showToast(getActivity(),
								mJSONObject.get("msg"));
					}
				}
			}
			break;
		// Identical to PAY, including the posSn advance and the chip-card issuer-data path; only
		// the tag differs.
		case StaticArguments.PAY_P2P: 

			LoadingDialog.closeDialog();
			HttpResponse mHttpResponse11 = (HttpResponse) message.obj;
			if (mHttpResponse11 == null
					|| StringUtils.isEmpty(mHttpResponse11.getResponseBody())) {
				// 访问失败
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
				return;
			}

			DealInfo mResult11 = HttpUtil.getDealInfo(mHttpResponse11
					.getResponseBody());
			if (mResult11 != null && mResult11.isFlag()) {
				// 交易成功
				tradeId = mResult11.getTradeId();
				PosInfo.getPosInfo().setPosSn(
						(Integer.valueOf(posSn) + 1) + "");
				if (card_type == 0) {
					// 磁条卡
					Message _message = new Message();
					_message.what = StaticArguments.DEAL_STEP;
					mOnFragmentChangeListener.onChange(_message);
				} else {
					// 芯片卡
					if (StringUtils.isEmpty(mResult11.getT8aStr())
							&& StringUtils.isEmpty(mResult11.getT91Str())) {
						Message _message = new Message();
						_message.what = StaticArguments.DEAL_STEP;
						mOnFragmentChangeListener.onChange(_message);
					} else {
						// 芯片卡 并且 后台返回 55域参数
						LoadingDialog.showDialog(getActivity(),
								R.string.txt_loading, false);
						step = 0;
						CardReader.getInstance().issuerData(mResult11.getT8aStr(), mResult11.getT91Str());
					}
				}
			} else {
				if (mResult11 == null) {
					Message errorMessage = new Message();
					errorMessage.what = StaticArguments.PAY_NOACK;
					mOnFragmentChangeListener.onChange(errorMessage);
				} else {
					ShowToast.showToast(getActivity(),
							mResult11.getMsg() != null ? mResult11.getMsg()
									: "交易异常");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles card-reader result codes passed in msg.what. Codes 9, 11, 12 and 14 to 17 send the
	 * write-back for tradeId using the telNo, psamNo and macKey captured by connectNet, so they
	 * must come after a successful PAY or PAY_P2P response. Codes 2, 25, 26, 27 and NEWCANCLE end
	 * the flow through the host.
	 */
	public void CalMessage(Message msg) {
		Message myMessage = new Message();
		switch (msg.what) {
		// Reader connection failure: a toast is shown and the host receives a message whose what
		// is 1130.
		case 2:
			ShowToast.showToast(getActivity(), "连接POS失败");
			myMessage.what = 1130;
			mOnFragmentChangeListener.onChange(myMessage);
			break;
		case 9:
			// 芯片卡交易成功，回写55域数据
			String data55 = msg.getData().getString("data55");
			// step limits sending to one write-back per issuerData call, and onPostGet resets it
			// to 0. Since step starts at 0, the first such code also sends a write-back when no
			// issuerData call has happened yet.
			if (step == 0) {
				step++;
				String signature = "";
				Map<String, String> myBackMap = new HashMap<String, String>();
				// Success write-back: result "0", an empty resultScript, and the chip data
				// returned by the reader as icData. Signature order: telNo, psamNo, result,
				// resultScript, icdata, deviceType, tradeId, macKey.
				result = "0";
				resultScript = "";
				icdata = data55;
				String deviceType = "11";
				try {
					signature = Util.calcMD5(telNo + psamNo + result
							+ resultScript + icdata + deviceType + tradeId+macKey);
				} catch (Exception e2) {

					e2.printStackTrace();
				}
				myBackMap.put("telNo", telNo);
				myBackMap.put("psamNo", psamNo);
				myBackMap.put("result", result);
				myBackMap.put("resultScript", resultScript);
				myBackMap.put("icData", icdata);
				myBackMap.put("deviceType", deviceType);
				myBackMap.put("tradeId", tradeId);
				myBackMap.put("signature", signature);
				// Sent as a GET with the parameters in the URL; the response returns to onPostGet
				// under AIWRITEBACK.
				String URLStr = HttpUtils.getUrlWithParas(HttpURL.getHttp()
						+ HttpURL.writeback, myBackMap);
				HttpUtils.httpGet(URLStr, this, StaticArguments.AIWRITEBACK);
			}
			break;
		// Failure codes send the same write-back with result "1", resultScript "1" and an empty
		// icData, under the same one-per-trade step check and in the same signature order.
		case 11:
		case 12:
		case 14:
		case 15:
		case 16:
		case 17:
			// 芯片卡交易失败，回写失败结果
			if (step == 0) {
				step++;
				String signature = "";
				Map<String, String> myBackMap = new HashMap<String, String>();
				result = "1";
				resultScript = "1";
				icdata = "";
				String deviceType = "11";
				try {
					signature = Util.calcMD5(telNo + psamNo + result
							+ resultScript + icdata + deviceType + tradeId+macKey);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				myBackMap.put("telNo", telNo);
				myBackMap.put("psamNo", psamNo);
				myBackMap.put("result", result);
				myBackMap.put("resultScript", resultScript);
				myBackMap.put("icData", icdata);
				myBackMap.put("deviceType", deviceType);
				myBackMap.put("tradeId", tradeId);
				myBackMap.put("signature", signature);
				String URLStr = HttpUtils.getUrlWithParas(HttpURL.getHttp() + HttpURL.writeback,
						myBackMap);
				HttpUtils.httpGet(URLStr, this, StaticArguments.AIWRITEBACK);
			}
			break;
		// Codes 25 and 27 close the dialog and tell the host NEWCANCLE without touching the
		// reader.
		case 25:
			LoadingDialog.closeDialog();
			Message myMessage1 = new Message();
			myMessage1.what = StaticArguments.NEWCANCLE;
			mOnFragmentChangeListener.onChange(myMessage1);
			break;
		// Code 26 and NEWCANCLE also close the reader, on a new thread, so this method returns and
		// the host is notified without waiting for the close to finish. The catch covers only
		// creating and starting the thread, not anything thrown inside run.
		case 26:
			LoadingDialog.closeDialog();
			try {
				new Thread() {
					public void run() {
						CardReader.getInstance().close();
					}
				}.start();
			} catch (Exception e5) {
				e5.printStackTrace();
			}
			Message myMessage4 = new Message();
			myMessage4.what = StaticArguments.NEWCANCLE;
			mOnFragmentChangeListener.onChange(myMessage4);
			break;
		case 27:
			LoadingDialog.closeDialog();
			Message myMessage2 = new Message();
			myMessage2.what = StaticArguments.NEWCANCLE;
			mOnFragmentChangeListener.onChange(myMessage2);
			break;
		case StaticArguments.NEWCANCLE:
			LoadingDialog.closeDialog();
			try {
				new Thread() {
					public void run() {
						CardReader.getInstance().close();
					}
				}.start();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Message myMessage3 = new Message();
			myMessage3.what = StaticArguments.NEWCANCLE;
			mOnFragmentChangeListener.onChange(myMessage3);

			break;
		default:
			break;
		}
	}
}
