package com.fenrarix.newybb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldavan.ybboem55.R;
import com.fenrarix.customview.JiHuoDialog;

/**
 * 首页第一个标签：收款
 */
public class MainReceiptFragment extends Fragment {
	JiHuoDialog mJiHuoDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 检查商户是否已激活，未激活时弹出激活对话框
		mJiHuoDialog = new JiHuoDialog(getActivity(), 6164);
		mJiHuoDialog.check();
	}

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

	/** 扫码得到的激活码（MainActivity请求码6164的结果）填入激活对话框 */
	public void PutJiHuoCode(Intent data) {
		mJiHuoDialog.setCode(data.getStringExtra("result"));
	}
}
