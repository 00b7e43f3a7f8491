/*
 * Collects a credit card number, holder name and amount for a repayment. On submit it checks login
 * and the fields, sends a signed check request for the card, and stores the entries in the
 * TradeInfo singleton. onPostGet checks the daily and monthly repayment counts and the amount
 * limits returned by the server. If they pass, it fills TradeInfo with card, fee and bank name,
 * saves the card to the local card list and asks the host to move on with Repayment_Next. Tapping
 * the bank image asks the host for the card list (CARD), and a chosen card is written back through
 * setCardView.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.TradeInfo;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.BankListChange;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 信用卡还款信息填写界面
 */
public class RepaymentOneFragment extends Fragment implements View.OnClickListener, HttpUtils.HttpListener{

	EditText et_card,et_name,et_money;
	ImageView img_bank;
	Button btn_sure;
	/**
	 * Set in onAttach by casting the activity, so the host must implement
	 * OnFragmentChangeListener.
	 */
	OnFragmentChangeListener mOnFragmentChangeListener;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mOnFragmentChangeListener = (OnFragmentChangeListener)activity; 
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_repayment_one, null);
		img_bank = (ImageView)v.findViewById(R.id.img_bank);
		img_bank.setOnClickListener(this);
		
		et_card = (EditText)v.findViewById(R.id.et_huan_card);
		et_name = (EditText)v.findViewById(R.id.et_huan_name);
		et_money = (EditText)v.findViewById(R.id.et_huan_money);
		btn_sure = (Button)v.findViewById(R.id.btn_huan_sure);
		btn_sure.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_bank://弹出银行卡列表
			// A non-empty merchant id is what counts as logged in here; submit checks it the same
			// way.
			if(UserInfo.getInfo().getMerchantId()!=null&&!UserInfo.getInfo().getMerchantId().equals("")){
				if (mOnFragmentChangeListener!=null) {
					Message _message=new Message();
					_message.what=StaticArguments.CARD;
					mOnFragmentChangeListener.onChange(_message);
				}
			} else {
				ShowToast.showToast(getActivity(), R.string.txt_un_login);
			}
			break;
		case R.id.btn_huan_sure://提交信息
			if(UserInfo.getInfo().getMerchantId()!=null&&!UserInfo.getInfo().getMerchantId().equals("")){
				String number = et_card.getText().toString();
				// The name has every space removed, not only the ends. The card number is taken
				// exactly as typed.
				String name = et_name.getText().toString().trim().replace(" ", "");
				String money = et_money.getText().toString().trim();
				if (TextUtils.isEmpty(number)) {
					ShowToast.showToast(getActivity(), "请输入还款信用卡号");
					return;
				}
				if (TextUtils.isEmpty(name)) {
					ShowToast.showToast(getActivity(), "请输入持卡人姓名");
					return;
				}
				if (TextUtils.isEmpty(money)) {
					ShowToast.showToast(getActivity(), "请输入还款金额");
					return;
				}
				// Closed again in onPostGet once the check response arrives.
				LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
				String telNo = UserInfo.getInfo().getTelNo();
				String macKey = UserInfo.getInfo().getMacKey();
				String asn = number;
				String signature = "";
				try {
					// MD5 of telNo, card number and mac key joined in that order; the mac key
					// itself is not sent. If hashing throws, the request goes out with an empty
					// signature.
					signature = Util.calcMD5(telNo + asn + macKey);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				Map<String, String> myMap = new HashMap<String, String>();
				myMap.put("telNo", telNo);
				myMap.put("asn", asn);
				myMap.put("signature", signature);
				String myURLStr = HttpURL.getHttp()+HttpURL.checkcreditStr;
				HttpUtils.httpGet(HttpUtils.getUrlWithParas(myURLStr, myMap), this, StaticArguments.Repayment_Check);
				
				/**保存合法用户的流水*/
				TradeInfo mTradeInfo = TradeInfo.getTradeInfo();
				// Entries are stored before the response arrives. onPostGet later reads the amount
				// back from here and replaces the card with the server's asn.
				mTradeInfo.setCard(number);
				mTradeInfo.setName(name);
				mTradeInfo.setMoney(money);
				
			} else {
				ShowToast.showToast(getActivity(), R.string.txt_un_login);
			}
			break;

		default:
			break;
		}
	}
	
	
	
	/**
	 * Clears card and name only; the amount field keeps its text.
	 */
	public void cleanView(){
		et_card.setText(null);
		et_name.setText(null);
	}

	@Override
	public void onPreGet() {
		
	}
	@Override
	public void onPostGet(Message message) {
		switch(message.what){
		case StaticArguments.Repayment_Check:
			// Closed before any check, so every outcome hides the dialog.
			LoadingDialog.closeDialog();
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			if (HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
				Map<String, String> myMap = HttpUtil.getCreditpoundage(mHttpResponse.getResponseBody());
				if (myMap != null && !myMap.isEmpty()) {
					if (myMap.get("respCode").equals("00")) {
						// Counts and limits are parsed from the response. A zero for either value
						// of a pair skips that check.
						int dt = Integer.parseInt(myMap.get("dayTimes"));
						int drt = Integer.parseInt(myMap.get("dayRepayTimes"));

						int mt = Integer.parseInt(myMap.get("monthTimes"));
						int mrt = Integer.parseInt(myMap.get("monthRepayTimes"));

						double mimoney = Double.parseDouble(myMap.get("minAmount"));
						double maxmoney = Double.parseDouble(myMap.get("maxAmount"));

						/*** 单日最大还款次数验证 */
						if (dt != 0) {
							if (drt != 0) {
								// Example: dayTimes 3 and dayRepayTimes 3 stop here; dayTimes 0
								// never stops.
								if (drt >= dt) {
									ShowToast.showToast(getActivity(), "今日还款次数已达上限");
									// break leaves the switch, so no later check runs and the flow
									// does not move to the next step.
									break;
								}
							}
						}
						/*** 单月最大还款次数验证 */
						if (mt != 0) {
							if (mrt != 0) {
								// Same rule for the month: it stops once the used count reaches
								// the limit.
								if (mt <= mrt) {
									ShowToast.showToast(getActivity(), "本月还款次数已达上限");
									break;
								}
							}
						}
						
						String moneyStr = TradeInfo.getTradeInfo().getMoney();
						double money;
						try {
							// The amount is only parsed here, not at submit, so a non-numeric
							// entry is rejected at this point.
							money = Double.parseDouble(moneyStr);
						} catch (NumberFormatException e) {
							ShowToast.showToast(getActivity(), "请输入正确的还款金额");
							break;
						}
						// A zero bound means no limit on that side, and the message names only the
						// non-zero bounds. Example: min 100, max 0, amount 50 gives the
						// minimum-only text. Min 100, max 5000, amount 6000 gives the text with
						// both.
						if (mimoney != 0) {
							if (money < mimoney) {
								if (maxmoney == 0) {
									ShowToast.showToast(getActivity(), "还款金额必须大于"+mimoney+"元");
								} else {
									ShowToast.showToast(getActivity(), "还款金额必须大于"+mimoney+"元小于"+maxmoney+"元");
								}
								break;
							}
						}
						if (maxmoney != 0) {
							if (money > maxmoney) {
								if (mimoney == 0) {
									ShowToast.showToast(getActivity(), "还款金额必须小于"+maxmoney+"元");
								} else {
									ShowToast.showToast(getActivity(), "还款金额必须大于"+mimoney+"元小于"+maxmoney+"元");
								}
								break;
							}
						} 
						
						// Looks up the bank name locally by bankmyCode; the server's bankName is
						// used when the lookup comes back empty.
						String Bname = BankListChange.getname(getActivity(),myMap.get("bankmyCode"));
						TradeInfo.getTradeInfo().setCard(myMap.get("asn"));
						TradeInfo.getTradeInfo().setPoundage(myMap.get("fee"));
						TradeInfo.getTradeInfo().setBankName(StringUtils.isEmpty(Bname) ? myMap.get("bankName") : Bname);
						// The whole response map is stored on TradeInfo as well.
						TradeInfo.getTradeInfo().setAddMap(myMap);

						/**保存信用卡信息**/
						Map<String, String> myBankMap = new HashMap<String, String>();
						myBankMap.put("num", myMap.get("asn"));
						myBankMap.put("name", TradeInfo.getTradeInfo().getName());
						myBankMap.put("bank", StringUtils.isEmpty(Bname) ? myMap.get("bankName") : Bname);
						myBankMap.put("code", myMap.get("bankmyCode"));
						// The card is saved under keys num, name, bank and code.
						BankListChange.saveEditCard(getActivity(), myBankMap);
						
						// Reached only when every check above has passed.
						if (mOnFragmentChangeListener!=null) {
							Message _message=new Message();
							_message.what=StaticArguments.Repayment_Next;
							mOnFragmentChangeListener.onChange(_message);
						}

					} else {
						ShowToast.showToast(getActivity(), myMap.get("msg"));
					}
				} else {
					ShowToast.showToast(getActivity(), R.string.txt_request_error);
				}
			}
			break;
		}
	}
	/**
	 * Takes the card number from index 2 and the holder name from index 0; index 1 is not read
	 * here.
	 */
	public void setCardView(String[] card){
		et_card.setText(card[2]);
		et_name.setText(card[0]);
	}
}
