package com.fenrarix.newybb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.customview.JiHuoDialog;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpRequest;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.ParseUtil;
import com.fenrarix.utils.Util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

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
		String code = data.getStringExtra("result");
		// 收款金额：首页显示的金额（元）
		String amount = new BigDecimal(((TextView) getView().findViewById(R.id.tv_receipt_amount))
				.getText().toString().replaceAll("[^0-9.]", "")).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		String telNo = UserInfo.getInfo().getTelNo();
		String signature = "";
		try {
			signature = Util.calcMD5(telNo + amount + code + UserInfo.getInfo().getMacKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> myMap = new HashMap<String, String>();
		myMap.put("telNo", telNo);
		myMap.put("signature", signature);
		myMap.put("amount", amount);
		myMap.put("wxcard", code);
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, true);
		HttpUtils.httpPost(new HttpRequest(HttpURL.getHttp() + HttpURL.weChatPayStr, myMap), mQrCodepayListener, 1078);
	}

	/** 扫码收款的应答：成功时清空金额，由MainActivity打开收款成功页（1078）；否则提示后台的msg */
	private HttpUtils.HttpListener mQrCodepayListener = new HttpUtils.HttpListener() {
		@Override
		public void onPreGet() {
		}

		@Override
		public void onPostGet(Message message) {
			LoadingDialog.closeDialog();
			if (getActivity() == null || !HttpUtil.isHttpGet(getActivity(), (HttpResponse) message.obj)) {
				return;
			}
			Map<String, String> mPayMap = ParseUtil.checkbankcardtype(((HttpResponse) message.obj).getResponseBody());
			if ("00".equals(mPayMap.get("respCode"))) {
				clearn();
				Message msg = new Message();
				msg.what = 1078;
				((OnFragmentChangeListener) getActivity()).onChange(msg);
			} else {
				ShowToast.showToast(getActivity(), mPayMap.get("msg"));
			}
		}
	};

	/** 交易结束后清空输入 */
	public void clearn() {
	}

	/** 扫码得到的激活码（MainActivity请求码6164的结果）填入激活对话框 */
	public void PutJiHuoCode(Intent data) {
		mJiHuoDialog.setCode(data.getStringExtra("result"));
	}
}
