/*
 * Lists the quick-pay bank cards bound to the logged-in user. onRefresh runs once at start and
 * again on pull-to-refresh, sending a GET with the phone number and an MD5 signature of the number
 * followed by the user's MAC key. onPostGet fills the XListView with a QpayBankCardListAdapter
 * when the code is "00", otherwise toasts the server message, and shows the no-card text when the
 * list is empty.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.newybb.adapter.QpayBankCardListAdapter;
import com.fenrarix.newybb.db.QpayBankList;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.xlistview.XListView;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 已绑定的快捷支付银行卡
 */
public class NewMyQuickPayActivity extends Activity implements HttpUtils.HttpListener,
		XListView.IXListViewListener {
	private XListView xlistview_qpay_banklist;
	private TextView tv_no_bankcard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newquickpay);
		((TextView) findViewById(R.id.tv_qpay_title)).setText("我的银行卡");
		findViewById(R.id.iv_qpay_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.slide_out_right);
			}
		});
		tv_no_bankcard = (TextView) findViewById(R.id.tv_no_bankcard);
		xlistview_qpay_banklist = (XListView) findViewById(R.id.xlistview_qpay_banklist);
		xlistview_qpay_banklist.setXListViewListener(this);
		// The loading dialog only covers the first load; later refreshes show the list's own
		// header, and onPostGet closes the dialog either way.
		LoadingDialog.showDialog(this, R.string.txt_loading, false);
		onRefresh();
	}

	@Override
	public void onRefresh() {
		String telNo = UserInfo.getInfo().getTelNo();
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("telNo", telNo);
		// If the hash fails the exception is only printed and the request still goes out, without
		// a signature parameter.
		try {
			mMap.put("signature", Util.calcMD5(telNo + UserInfo.getInfo().getMacKey()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getUrlWithParas puts the parameters on the query string, since this is a GET.
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp() + HttpURL.qpayBankList, mMap), this, 1048);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message message) {
		LoadingDialog.closeDialog();
		// Stopped on every response, failures included, so the pull header never stays spinning.
		xlistview_qpay_banklist.stopRefresh();
		HttpResponse mHttpResponse = (HttpResponse) message.obj;
		if (!HttpUtil.isHttpGet(this, mHttpResponse)) {
			return;
		}
		QpayBankList list = HttpUtil.getQpayBankList(mHttpResponse.getResponseBody());
		// The constant comes first, so a missing code counts as failure instead of throwing.
		if (!"00".equals(list.getQpaybanklistCode())) {
			ShowToast.showToast(this, list.getQpaybanklistmsg());
		} else {
			xlistview_qpay_banklist.setAdapter(new QpayBankCardListAdapter(this, list.getCardlist()));
			// Worked out again on each refresh, so the empty text hides once a card appears and
			// returns when the list empties.
			tv_no_bankcard.setVisibility(list.getCardlist().isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
