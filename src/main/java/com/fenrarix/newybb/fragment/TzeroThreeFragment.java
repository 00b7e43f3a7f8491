/*
 * Shows the T+0 settlement history: a list of trades, their total amount and count, and a notice
 * bar naming the current settlement mode. onCreateView builds the views and an adapter over
 * tradeList, then post fetches the list, and onPostGet handles three replies: the list, a
 * withdrawal, and a mode change. The adapter gets myTzeroHandler and can send it a
 * Tzero_Withdrawals message carrying a row index, which starts getcash for that row's trade. A
 * successful withdrawal or mode change runs onRefresh, which clears the list and fetches it again.
 * The notice bar is hidden by a background timer that posts message 1 to the same handler five
 * seconds after each list load.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.adapter.TzeroAdapter;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.db.ZeroInfo;
import com.fenrarix.newybb.db.ZeroListInfo;
import com.fenrarix.newybb.xlistview.XListView;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.PreferencesUtils;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TzeroThreeFragment extends Fragment implements HttpUtils.HttpListener,
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Cast from the host activity in onAttach; a host that does not implement the interface makes
	 * attaching throw ClassCastException.
	 */
	OnFragmentChangeListener mChangeListener;
	XListView mListView;
	private TzeroAdapter mAdapter;
	/**
	 * The same list object is given to the adapter and to HttpUtil.getTradeListInfo, so it must be
	 * cleared in place rather than replaced, and handler indexes refer to it.
	 */
	private List<ZeroInfo> tradeList;

	LinearLayout layout_notice;

	TextView tv_no;

	View actionBar;
	ImageView img_left;
	TextView tv_title;
	TextView tv_right;

	TextView tv_modle;
	TextView tv_money;
	TextView tv_num;

	ImageView img_point_tixian;

	@Override
	public void onAttach(Activity activity) {
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}

	int width;
	int height;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Screen width in pixels is used to give each row full-width, wrap-content layout params
		// in the adapter.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		View v = inflater.inflate(R.layout.fragment_tzero_three, null);

		tv_no = (TextView) v.findViewById(R.id.tv_fragment_tzero_no);
		actionBar = v.findViewById(R.id.include_actionbar);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		tv_title.setText("T+0结算");
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		img_left.setOnClickListener(this);
		tv_right = (TextView) actionBar.findViewById(R.id.tv_action_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);

		layout_notice = (LinearLayout) v.findViewById(R.id.layout_t0_three_notice);
		tv_modle = (TextView) v.findViewById(R.id.tv_t0_three_model);
		tv_money = (TextView) v.findViewById(R.id.tv_t0_three_money);
		tv_num = (TextView) v.findViewById(R.id.tv_t0_three_num);
		// 列表控件
		tradeList = new ArrayList<ZeroInfo>();
		// Handing myTzeroHandler to the adapter is what lets a row trigger getcash with its
		// position.
		mAdapter = new TzeroAdapter(getActivity(), tradeList, params, width, myTzeroHandler);

		mListView = (XListView) v.findViewById(R.id.list_t0_three_hositry);
		// Pull-up loading is off; onLoadMore only calls noLoad because the whole list arrives in
		// one request.
		mListView.setPullLoadEnable(false);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);

		showTitle();
		post();// 请求网络获取列表
		// The pointing hint shows until the user first touches it; the stored flag defaults to
		// true.
		if (PreferencesUtils.getBoolean(getActivity(), "IMGTIXIAN", true)) {
			showImgPoint(v);
		}
		return v;
	}

	/**
	 * 显示提现点击的图片提示
	 */
	private void showImgPoint(View v) {
		img_point_tixian = (ImageView) v.findViewById(R.id.img_pointing_tixian);
		img_point_tixian.setVisibility(View.VISIBLE);
		img_point_tixian.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch is consumed, the hint hidden, and the flag saved as false so later
				// views skip showHimgPoint.
				img_point_tixian.setVisibility(View.GONE);
				PreferencesUtils.putBoolean(getActivity(), "IMGTIXIAN", false);
				return true;
			}
		});
	}

	/**
	 * 刷新页面
	 */
	@Override
	public void onRefresh() {
		// Clearing and notifying before posting keeps stale rows from showing while the new list
		// loads; showTitle also brings the notice bar back.
		showTitle();
		tradeList.clear();
		mAdapter.notifyDataSetChanged();
		post();
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The refresh label shows the current local time, e.g. "2000-01-01 12:00:00" style.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String t = format.format(new Date());
		mListView.setRefreshTime(t);
	}

	/**
	 * 上拉加载：不加载更多
	 */
	@Override
	public void onLoadMore() {
		mListView.noLoad();
	}

	@Override
	public void onPreGet() {
	}

	public void post() {
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
		String mackey = UserInfo.getInfo().getMacKey();
		String telNo = UserInfo.getInfo().getTelNo();
		String signature = "";
		try {
			// Signature is the MD5 of telNo followed by mackey; a hashing failure sends an empty
			// signature.
			signature = Util.calcMD5(telNo + mackey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("telNo", telNo);
		mMap.put("signature", signature);

		HttpUtils.httpGet(HttpUtils.getUrlWithParas(
				HttpURL.getHttp() + HttpURL.getTzeroList, mMap), this,
				StaticArguments.Get_Tzero_list);
	}

	@Override
	public void onPostGet(Message message) {
		LoadingDialog.closeDialog();
		switch (message.what) {
		case StaticArguments.Get_Tzero_list:
			// The pull-to-refresh indicator is stopped whatever the reply contains.
			onLoad();
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			if (HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
				ZeroListInfo result = HttpUtil.getTradeListInfo(
						mHttpResponse.getResponseBody(), tradeList);
				// A null result or a false flag hides the list and shows the empty text; the toast
				// uses the server msg, or the generic error when msg is empty.
				if (result == null || !result.isFlag()) {

					mListView.setVisibility(View.GONE);
					tv_no.setVisibility(View.VISIBLE);

					if (result == null) {
						ShowToast.showToast(getActivity(), R.string.txt_request_error);
					} else {
						ShowToast.showToast(
								getActivity(),
								result.getMsg().isEmpty() ? getResources()
										.getString(R.string.txt_request_error)
										: result.getMsg());
					}
				} else {
					// The list is shown only when rows came back; a successful reply with no rows
					// leaves visibility as it was.
					if (result.getmTradeList() != null
							&& result.getmTradeList().size() > 0) {
						tv_no.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
					mAdapter.notifyDataSetChanged();
				}

				// Runs for every outcome; with a null result the NullPointerException is caught
				// inside, so the totals show as 0.0元 and 0笔.
				initTotleTitle(result);
			}
			break;
		case StaticArguments.Tzero_Withdrawals:
			HttpResponse myResponse = (HttpResponse) message.obj;
			if (HttpUtil.isHttpGet(getActivity(), myResponse)) {
				Map<String, String> mResult = HttpUtil.getBaseHttp(myResponse
						.getResponseBody());

				if (mResult == null) {
					ShowToast.showToast(getActivity(), R.string.txt_request_error);
				} else {
					// A successful withdrawal reloads the whole list.
					if (mResult.get("respCode").equals("00")) {
						onRefresh();
					} else {
						if (mResult.get("msg").isEmpty()) {
							ShowToast.showToast(getActivity(), R.string.txt_request_error);
						} else {
							ShowToast.showToast(getActivity(), mResult.get("msg"));
						}
					}
				}
			}
			break;
		case StaticArguments.Tzero_ChangeModel:
			HttpResponse myHttpResponse = (HttpResponse) message.obj;
			if (HttpUtil.isHttpGet(getActivity(), myHttpResponse)) {
				Map<String, String> map = HttpUtil.getchangModle(myHttpResponse
						.getResponseBody());
				if (map != null && !map.isEmpty()) {
					if (map.get("respCode").equals("00")) {
						// The new mode from isRealtimeSettlement is saved before onRefresh so
						// showTitle draws the updated labels.
						UserInfo.getInfo().setRealTime(
								Integer.parseInt(map.get("isRealtimeSettlement")));
						onRefresh();
					} else if (map.get("msg").isEmpty()) {
						ShowToast.showToast(getActivity(), R.string.txt_request_error);
					} else {
						ShowToast.showToast(getActivity(), map.get("msg"));
					}
				} else {
					ShowToast.showToast(getActivity(), R.string.txt_request_error);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			getActivity().finish();
			break;
		case R.id.tv_action_right:
			changeModel();
			break;
		default:
			break;
		}
	}

	private void showTitle() {
		layout_notice.setVisibility(View.VISIBLE);
		// Mode 1 labels the current mode as automatic and offers manual on the right button; any
		// other value shows the reverse.
		if (UserInfo.getInfo().getRealTime() == 1) {
			tv_modle.setText("自动结算");
			tv_right.setText("手工结算");
		} else {
			tv_modle.setText("手工结算");
			tv_right.setText("自动结算");
		}
	}

	private void initTotleTitle(ZeroListInfo result) {
		// Parse failures leave zeros; e.g. totalAmount "12" and total "3" display as "12.0元" and
		// "3笔" because amount is a double.
		double amount = 0;
		int num = 0;
		try {
			if (result.getTotalAmount() != null)
				amount = Double.parseDouble(result.getTotalAmount());
			if (result.getTotal() != null)
				num = Integer.parseInt(result.getTotal());
		} catch (Exception e) {
		}

		tv_money.setText(amount + "元");
		tv_num.setText(num + "笔");

		closeLayoutNotice();
	}

	/**
	 * 关闭通知栏
	 */
	private void closeLayoutNotice() {
		// Each list load starts a new thread that sleeps 5000 ms and then sends message 1, so the
		// notice hides five seconds after the latest load.
		new Thread() {
			public void run() {

				try {
					this.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				myTzeroHandler.sendEmptyMessage(1);

			}

		}.start();
	}

	/**
	 * Receives withdrawal requests from the adapter, whose obj is a row index, and the close
	 * signal 1 from the timer thread.
	 */
	Handler myTzeroHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StaticArguments.Tzero_Withdrawals:
				
				// msg.obj must be an Integer index valid in tradeList; the trade's id is then sent
				// to getcash.
				getcash(tradeList.get((Integer) msg.obj).getTradeId());
				break;
			case 1:
				// The close animation is attached before the bar is set to GONE.
				layout_notice.setAnimation(getCloseAnimation());

				layout_notice.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private Animation getCloseAnimation() {
		// Shrinks only vertically, from full height to zero, over 300 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 1, 0);
		scaleAnimation.setDuration(300);
		return scaleAnimation;
	}

	private void getcash(String tradeId) {
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
		String telNo = UserInfo.getInfo().getTelNo();
		String mackey = UserInfo.getInfo().getMacKey();
		String signature = "";
		try {
			// Signature is the MD5 of telNo, tradeId and mackey in that order; the reply is
			// handled as Tzero_Withdrawals.
			signature = Util.calcMD5(telNo + tradeId + mackey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("telNo", telNo);
		map.put("tradeId", tradeId);
		map.put("signature", signature);
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(
				HttpURL.getHttp() + HttpURL.getTzerocash, map), this,
				StaticArguments.Tzero_Withdrawals);
	}

	public void changeModel() {
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);

		String telNo = UserInfo.getInfo().getTelNo();
		String mackey = UserInfo.getInfo().getMacKey();

		String type = "";

		// Stored mode 2 sends "handt02autot0"; any other value sends "autot02handt0", and the
		// signature is the MD5 of telNo + type + mackey.
		if (UserInfo.getInfo().getRealTime() == 2) {
			type = "handt02autot0";
		} else {
			type = "autot02handt0";
		}

		String signature = "";
		try {
			signature = Util.calcMD5(telNo + type + mackey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("telNo", telNo);
		map.put("type", type);
		map.put("signature", signature);
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(
				HttpURL.getHttp() + HttpURL.changTzeroModel, map), this,
				StaticArguments.Tzero_ChangeModel);
	}

}
