/*
 * First NFC-pay page, asking for a card to be held to the phone. Its only action is the left
 * arrow, which finishes the host activity with a slide-out-to-the-right animation.
 */
package com.fenrarix.newybb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldavan.ybboem55.R;

/**
 * NFC支付第一步：提示把卡片贴近手机，读卡由NFCPayActivity完成
 */
public class NFCCardFragment extends Fragment implements View.OnClickListener {
	ImageView img_left;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_nfc_card, null);
		img_left = (ImageView) v.findViewById(R.id.img_nfc_left);
		img_left.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_nfc_left:
			getActivity().finish();
			// Must be called after finish() to replace the default exit animation.
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}
}
