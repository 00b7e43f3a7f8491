/*
 * Final mall screen shown after payment. It displays the "msg" string from its arguments, and the
 * confirm button sends a Message with what 1076 to the hosting activity through
 * OnFragmentChangeListener.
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
 * 商城付款后的提示（msg：快捷支付带回的说明），"完成"离开商城（1076）
 */
public class BuyCardFiveFragment extends Fragment {
	OnFragmentChangeListener mChangeListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// OnFragmentChangeListener.
		mChangeListener = (OnFragmentChangeListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_quick_pay_four, null);
		((TextView) view.findViewById(R.id.tv_p2p_result_notice)).setText(getArguments().getString("msg"));
		view.findViewById(R.id.btn_p2p_result_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1076;
				mChangeListener.onChange(msg);
			}
		});
		return view;
	}
}
