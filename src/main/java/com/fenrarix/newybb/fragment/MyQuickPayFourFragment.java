/*
 * Final quick-pay page. Based on the detail_type argument, it shows either a payment-success
 * notice with the trade id or a card-bound notice, and its confirm button sends message 1076 to
 * the host activity. getArguments() is read without a null check, so arguments must be set.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.listener.OnFragmentChangeListener;

/**
 * 快捷支付第四步：结果提示；detail_type为1075时带交易流水号detail_tradeid
 */
public class MyQuickPayFourFragment extends Fragment {
	OnFragmentChangeListener mChangeListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mChangeListener = (OnFragmentChangeListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_quick_pay_four, null);
		TextView tv_notice = (TextView) view.findViewById(R.id.tv_p2p_result_notice);
		// Any other detail_type, including a missing one read as 0, shows the card-bound text.
		if (getArguments().getInt("detail_type") == 1075) {
			tv_notice.setText("支付成功，流水号：" + getArguments().getString("detail_tradeid"));
		} else {
			tv_notice.setText("银行卡绑定成功");
		}
		view.findViewById(R.id.btn_p2p_result_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message carries only what and no data; the host decides what comes next.
				Message msg = new Message();
				msg.what = 1076;
				mChangeListener.onChange(msg);
			}
		});
		return view;
	}
}
