/*
 * Loads the first ten of the merchant's settlement records and shows them in a list. An
 * empty-state view takes the list's place when there are no records or the server reports an
 * error. onCreate sets the title and finds the views, then initList shows a loading dialog and
 * sends a signed GET. The response comes back to onPostGet as a Message tagged Settle_Get_List.
 * onPostGet parses the body with HttpUtil.getSettleList and binds the tradeList entries to a
 * SettleAdapter.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.internet.HttpUtils.HttpListener;
import com.fenrarix.newybb.adapter.SettleAdapter;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 结算记录
 */
public class SettlementActivity extends Activity implements OnClickListener,
		HttpListener {

	View actionBar;
	TextView tv_title;
	ImageView img_left;

	/**
	 * mLayout holds the list and layout_null is the empty state; after a successful parse exactly
	 * one of them is visible.
	 */
	LinearLayout mLayout;
	ListView mListView;
	RelativeLayout layout_null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settlement);
		initActionbar();
		initView();
		// initList runs last, so the views that the response handler toggles are already found.
		initList();
	}

	private void initActionbar() {
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		initTilte();
	}

	/**
	 * 标题的设置
	 */
	private void initTilte() {
		tv_title.setText(R.string.tv_fragment_main_settlement);
		img_left.setOnClickListener(this);
	}

	private void initList() {
		// The loading dialog stays up until onPostGet closes it, which it does for every response.
		LoadingDialog.showDialog(this, R.string.txt_loading, false);
		String telNo = UserInfo.getInfo().getTelNo();
		// signature=telNo+startDate+endDate+start+maxResult+macKey
		String signature = null;
		String start = "0";
		String maxResult = "10";
		String startDate = "";
		String endDate = "";
		try {
			signature = Util.calcMD5(telNo + startDate + endDate + start
					+ maxResult + UserInfo.getInfo().getMacKey());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("telNo", telNo);
		mMap.put("signature", signature);
		// The map repeats the literals instead of using the locals, so a paging change must be
		// made in both places or the signature will no longer match the sent values.
		mMap.put("start", "0");// 界面加载后只请求前10条记录
		mMap.put("maxResult", "10");
		mMap.put("startDate", "");
		mMap.put("endDate", "");
		String url = HttpUtils.getUrlWithParas(
				HttpURL.getHttp() + HttpURL.Get_Settle, mMap);
		// The Settle_Get_List tag travels with the request and selects the branch in onPostGet.
		HttpUtils.httpGet(url, this, StaticArguments.Settle_Get_List);
	}

	private void initView() {
		mLayout = (LinearLayout) findViewById(R.id.layout_settlement_content);
		mListView = (ListView) findViewById(R.id.list_settlement);
		layout_null = (RelativeLayout) findViewById(R.id.layout_settlement_no_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
			break;
		}
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message message) {
		// The dialog is closed before the tag is checked, so it never stays on screen after a
		// response.
		LoadingDialog.closeDialog();
		switch (message.what) {
		case StaticArguments.Settle_Get_List:
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			// The body is parsed only when HttpUtil.isHttpGet accepts the response.
			if (HttpUtil.isHttpGet(this, mHttpResponse)) {
				Map<String, Object> myMap = HttpUtil
						.getSettleList(mHttpResponse.getResponseBody());
				// A null or empty result only shows a generic request-error toast and leaves the
				// views as they are.
				if (myMap == null || myMap.size() == 0) {
					ShowToast.showToast(this, R.string.txt_request_error);
					break;
				}
				// "00" marks success; only then is tradeList read.
				if (myMap.get("respCode").equals("00")) {
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> myList = (List<Map<String, Object>>) myMap
							.get("tradeList");
					if (myList == null || myList.size() == 0) {
						mLayout.setVisibility(View.GONE);
						layout_null.setVisibility(View.VISIBLE);
					} else {
						mLayout.setVisibility(View.VISIBLE);
						layout_null.setVisibility(View.GONE);
						// The key and id arrays pair by position: status goes to the status text,
						// amount to the money field and recordTime to the date.
						SettleAdapter mAdapter = new SettleAdapter(this,
								myList, R.layout.item_settlement, new String[] {
										"status", "amount", "recordTime" },
								new int[] { R.id.tv_settlement_item_status,
										R.id.tv_settlement_item_money,
										R.id.tv_settlement_item_date });
						mListView.setAdapter(mAdapter);
					}
				} else {// 否则显示一个特殊界面
					// Any other response code shows the empty state and toasts the server's msg
					// when it is not empty.
					mLayout.setVisibility(View.GONE);
					layout_null.setVisibility(View.VISIBLE);
					String msg = (String) myMap.get("msg");
					if (!msg.isEmpty()) {
						ShowToast.showToast(this, msg);// 显示后台错误信息
					}
				}
			}
			break;
		}
	}
}
