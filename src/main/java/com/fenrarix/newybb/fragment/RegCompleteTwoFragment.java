package com.fenrarix.newybb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldavan.ybboem55.R;

/**
 * 结算信息（RegCompleteInfoActivity），目前只有界面
 */
public class RegCompleteTwoFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reg_two, null);
	}
}
