/*
 * Shows the result page after a payment. onCreate reads the amount and trade id from the fragment
 * arguments, and onCreateView prints the merchant name from UserInfo and the amount in the money
 * colour. The button closes the hosting activity.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.UserInfo;

/**
 * 支付完毕界面
 */
public class PayCompleteFragment extends Fragment implements View.OnClickListener {
	Button complement_btn;
	TextView merchant;
	TextView deal_cash;
	OnFragmentChangeListener mChangeListener;

	String amount = "";
	String tradeId = "";
	String psamNo = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement OnFragmentChangeListener, or this cast throws ClassCastException
		// during attach.
		mChangeListener = (OnFragmentChangeListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before creation; a missing key yields null, which string
		// concatenation later shows as the text "null".
		amount = getArguments().getString("pay_sign_amount");
		tradeId = getArguments().getString("pay_sign_trade");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pay_complete, null);
		complement_btn = (Button) v.findViewById(R.id.complement_btn);
		merchant = (TextView) v.findViewById(R.id.merchant);
		deal_cash = (TextView) v.findViewById(R.id.deal_cash);

		merchant.setText(getResources().getString(
				R.string.txt_pay_complete_user)
				+ (UserInfo.getInfo().getMerchantId() != null ? UserInfo
				.getInfo().getMerchantName() : ""));
		deal_cash.setText(getResources().getString(
				R.string.txt_pay_complete_amount)
				+ amount);
		deal_cash.setTextColor(getResources().getColor(R.color.money_color));

		complement_btn.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complement_btn:
			getActivity().finish();
			break;
		default:
			break;
		}
	}
}
