package com.fenrarix.newybb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldavan.ybboem55.R;

/**
 * 商户信息（RegMerchantInfoActivity），目前只有界面
 */
public class RegCompleteOneFragment extends Fragment {
	/* 1：用户从设置进入；2：驳回后进入 */
	public static int flag_getUser = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reg_one, null);
	}
}
