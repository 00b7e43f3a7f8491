/*
 * Today's cashier records screen. The view is inflated once and kept in cashierView; later
 * onCreateView calls detach it from its old parent and return it, so the list survives being shown
 * again. getRecords signs telNo with macKey and requests the day's trade list with code
 * StaticArguments.Records_Today. onPostGet closes the loading dialog and parses the body with
 * HttpUtil.getTradeListInfo. On respCode "00" it fills the list, the empty notice, the total
 * amount and the count; otherwise it shows a toast.
 */
package com.fenrarix.newybb.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.newybb.adapter.XListCashierRecordsAdapter;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 收银台：当日收款记录（每收到一笔收款推送，CashierActivity调getRecords刷新）
 */
public class CashierListFrament extends Fragment implements HttpUtils.HttpListener {
	View cashierView;
	TextView tv_total, tv_num, tv_no;
	ListView mListView;
	ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (cashierView == null) {
			cashierView = inflater.inflate(R.layout.fragment_cashier_list, null);
			tv_total = (TextView) cashierView.findViewById(R.id.tv_fragment_cashier_total);
			tv_num = (TextView) cashierView.findViewById(R.id.tv_fragment_cashier_num);
			tv_no = (TextView) cashierView.findViewById(R.id.tv_fragment_cashier_records_no);
			mListView = (ListView) cashierView.findViewById(R.id.list_fragment_cashier_records);
			// The dialog is shown only on first inflation. getRecords does not show it, yet
			// onPostGet always closes it, so later refreshes run without a dialog.
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			getRecords();
		}
		// A kept view that is still attached to its previous container would make the new
		// container throw IllegalStateException when it adds the view, so it is detached first.
		ViewGroup parent = (ViewGroup) cashierView.getParent();
		if (parent != null) {
			parent.removeView(cashierView);
		}
		return cashierView;
	}

	/** 取当日收款记录 */
	public void getRecords() {
		String mackey = UserInfo.getInfo().getMacKey();
		String telNo = UserInfo.getInfo().getTelNo();
		String signature = "";
		try {
			// Only telNo and macKey are signed, since the request carries no other parameters.
			signature = Util.calcMD5(telNo + mackey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("telNo", telNo);
		mMap.put("signature", signature);
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp() + HttpURL.getTodayTradList, mMap), this,
				StaticArguments.Records_Today);
	}

	@Override
	public void onPreGet() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPostGet(Message message) {
		switch (message.what) {
		case StaticArguments.Records_Today:
			LoadingDialog.closeDialog();
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			// A late response after the fragment has left its activity is dropped here.
			if (getActivity() == null || !HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
				break;
			}
			Map<String, Object> mListMap = HttpUtil.getTradeListInfo(mHttpResponse.getResponseBody());
			if (mListMap == null || mListMap.isEmpty()) {
				ShowToast.showToast(getActivity(), R.string.txt_request_error);
			} else if (mListMap.get("respCode").equals("00")) {
				// A reply without "records" counts as an empty day, so the no-records notice is
				// shown instead of the list.
				items = mListMap.containsKey("records") ? (ArrayList<Map<String, Object>>) mListMap.get("records")
						: new ArrayList<Map<String, Object>>();
				tv_no.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
				mListView.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
				mListView.setAdapter(new XListCashierRecordsAdapter(getActivity(), items));
				tv_total.setText((String) mListMap.get("totalAmount"));
				tv_num.setText((String) mListMap.get("total"));
			} else {
				String msg = (String) mListMap.get("msg");
				// Falls back to the generic error text when the server sends no message or an
				// empty one.
				ShowToast.showToast(getActivity(), msg == null || msg.isEmpty() ? getString(R.string.txt_request_error) : msg);
			}
			break;
		}
	}
}
