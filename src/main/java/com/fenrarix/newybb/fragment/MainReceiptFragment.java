package com.fenrarix.newybb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldavan.ybboem55.R;

/**
 * 首页第一个标签：收款
 */
public class MainReceiptFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_receipt, container, false);
	}

	/** 扫码收款：扫码结果回到收款页 */
	public void QrCodepay(Intent data) {
	}

	/** 交易结束后清空输入 */
	public void clearn() {
	}

	/** 激活码扫码结果 */
	public void PutJiHuoCode(Intent data) {
	}
}
