/*
 * Lists trades that can be withdrawn under T+0 and lets the user withdraw one. onCreateView
 * creates a TzeroAdapter over tradeList with myTzeroHandler and calls post. The Get_Tzero_list
 * reply refills tradeList in place and updates the totals. A withdraw tap in a row reaches the
 * handler with the row index, which is stored in numClick before getcash sends a signed request.
 * That reply does one of three things: "00" reloads the list, "11" switches to the identity check
 * with the row's card and trade id, and any other code shows an error. Both replies go through
 * onPostGet and are told apart by message.what.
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

/**
 * T+0：提现列表
 * 
 * @title TimelyListFragment
 * @package com.fenrarix.newybb.fragment
 */
public class TimelyListFragment extends Fragment implements HttpUtils.HttpListener,XListView.IXListViewListener{
	/* 标题栏 */
	View actionBar;
	/* 公告 */
	LinearLayout layout_notice;
	/* 提现功能按钮小红标 */
	ImageView img_point_tixian;
	/* 模式[信用卡提现[积分]] 交易资金[单位：元] 笔数 */
	TextView tv_modle, tv_money, tv_num;
	/* 暂时无记录 */
	TextView tv_no;
	/* 列表 */
	XListView mListView;
	/**
	 * The adapter keeps this same list, so tradeList is only cleared and refilled in place;
	 * reassigning it would leave the adapter showing the old list.
	 */
	private TzeroAdapter mAdapter;
	private List<ZeroInfo> tradeList;
	int width, height;
	OnFragmentChangeListener mChangeListener;

	/**
	 * 信用卡提现按钮事件-fragment的传递
	 */
	Handler myTzeroHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StaticArguments.Tzero_Withdrawals:/* 信用卡提现事件 */
				// msg.obj must be an Integer row index. It is stored in numClick so that onPostGet
				// can find the same row if the reply's respCode is "11".
				numClick = (Integer) msg.obj;
				/* 对应交易流水号 */
				getcash(tradeList.get(numClick).getTradeId());
				break;
			}
		}

	};
	/* 用于提现弹出对话框监听器确定提现所对应的交易流水号 */
	int numClick;

	@Override
	public void onAttach(Activity activity) {
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//计算屏幕的宽度
		DisplayMetrics metric=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width=metric.widthPixels;
		// Each row gets the full screen width and wraps its height; the width is also passed to
		// the adapter on its own.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width,RelativeLayout.LayoutParams.WRAP_CONTENT);
				
		View v = inflater.inflate(R.layout.fragment_tzero_three, null);
		tv_no=(TextView) v.findViewById(R.id.tv_fragment_tzero_no);
		actionBar=v.findViewById(R.id.include_actionbar);
		// This screen reuses the fragment_tzero_three layout but hides its own action bar and
		// notice area.
		actionBar.setVisibility(View.GONE);
		// 公告，模式[信用卡提现，积分]，余额，提现记录
		layout_notice = (LinearLayout) v
				.findViewById(R.id.layout_t0_three_notice);
		layout_notice.setVisibility(View.GONE);
		tv_modle = (TextView) v.findViewById(R.id.tv_t0_three_model);
		tv_money = (TextView) v.findViewById(R.id.tv_t0_three_money);
		tv_num = (TextView) v.findViewById(R.id.tv_t0_three_num);
		// 提现列表
		tradeList = new ArrayList<ZeroInfo>();
		mAdapter = new TzeroAdapter(getActivity(), tradeList,params,width, myTzeroHandler);
		mListView = (XListView) v.findViewById(R.id.list_t0_three_hositry);
		// Load-more is off; every trade comes in one reply.
		mListView.setPullLoadEnable(false);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		// 发送请求
		post();
		return v;
	}
	/**
	 * 显示操作栏小红点
	 * @param v
	 */
	private void showImgPoint(View v) {
		/* 操作菜单小红点 */
		img_point_tixian = (ImageView)v.findViewById(R.id.img_pointing_tixian);
		img_point_tixian.setVisibility(View.VISIBLE);
		// The first touch hides the dot and saves IMGTIXIAN as false in preferences; returning
		// true consumes the touch.
		img_point_tixian.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				img_point_tixian.setVisibility(View.GONE);
				/* 保存状态 */
				PreferencesUtils.putBoolean(getActivity(),
						"IMGTIXIAN", false);
				return true;
			}
		});
	}

	@Override
	public void onRefresh() {
		// The list is cleared and the adapter notified before post, so old rows vanish while the
		// new request runs.
		tradeList.clear();
		mAdapter.notifyDataSetChanged();
		post();
	}

	/*
	 * 回调函数 停止刷新和加载
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// 设置刷新时间 上次更新时间
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String t = format.format(new Date());
		// The refresh time is shown as the local time in yyyy-MM-dd HH:mm:ss.
		mListView.setRefreshTime(t);
	}

	@Override
	public void onLoadMore() {
		mListView.noLoad();
	}

	/**
	 * 发送网络请求获取数据
	 */
	public void post() {
		// The dialog opened here is closed at the start of onPostGet, whichever reply arrives.
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
		/* 获取用户信息 本地数据库中 */
		String mackey = UserInfo.getInfo().getMacKey();
		String telNo = UserInfo.getInfo().getTelNo();
		/* 组装签名因子 */
		String signature = "";
		try {
			// The signature is the MD5 of telNo followed by the MAC key; if hashing throws, it is
			// left empty and the request is still sent.
			signature = Util.calcMD5(telNo + mackey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		/* 准备请求参数 */
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("telNo", telNo);
		mMap.put("signature", signature);
		String url = HttpUtils.getUrlWithParas(HttpURL.getHttp()
				+ HttpURL.getTzeroList, mMap);
		/* 获取交易的列表信息 */
		HttpUtils.httpGet(url, TimelyListFragment.this, StaticArguments.Get_Tzero_list);
	}

	@Override
	public void onPreGet() {
		
	}

	@Override
	public void onPostGet(Message message) {
		// Closing happens for every reply, so the dialog from getcash is dismissed here too.
		LoadingDialog.closeDialog();
		switch (message.what) {
		case StaticArguments.Tzero_Withdrawals:/* 信用卡提现 */
			HttpResponse myResponse = (HttpResponse) message.obj;
			if (HttpUtil.isHttpGet(getActivity(), myResponse)) {
				/* 收到数据 */
				Map<String, String> mResult = HttpUtil.getBaseHttp(myResponse
						.getResponseBody());
				if (mResult == null) {
					ShowToast.showToast(getActivity(),
							R.string.txt_request_error);
				} else {
					/* 重新加载数据 */
					if (mResult.get("respCode").equals("00")) {
						// After a successful withdrawal the whole list is fetched again so the
						// row's new state shows.
						onRefresh();
					} else if(mResult.get("respCode").equals("11")){
						
						// The keys cardAsn and pay_sign_trade are the ones TimelyCheckFragment
						// reads from its arguments; the host must pass this bundle on when it
						// switches screens.
						Message msg = new Message();
						Bundle mBundle = new Bundle();
						mBundle.putString("cardAsn",
								tradeList.get(numClick).getAsn());
						mBundle.putString("pay_sign_trade",
								tradeList.get(numClick).getTradeId());
						msg.setData(mBundle);
						msg.what=StaticArguments.Timely_Check;
						mChangeListener.onChange(msg);
					} else {
						// Shows the server's msg when it is present, otherwise the generic request
						// error.
						if (mResult.get("msg").isEmpty()) {
							ShowToast.showToast(getActivity(),
									R.string.txt_request_error);
						} else {
							/* 弹出错误信息 */
							ShowToast.showToast(getActivity(),
									mResult.get("msg"));
						}
					}
				}
			}
			break;
		case StaticArguments.Get_Tzero_list:/* 提现列表 */
			/* 停止加载 */
			onLoad();
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			if (HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
				// The list is emptied first because getTradeListInfo fills the list it is given.
				try {
					tradeList.clear();
				} catch (Exception e) {

				}
				/* 收到数据 */
				ZeroListInfo result = HttpUtil.getTradeListInfo(
						mHttpResponse.getResponseBody(), tradeList);
				// Even on success, the list becomes visible only when at least one trade came
				// back. An empty success leaves the visibility as it was.
				if (result != null && result.isFlag()) {
					/* 有记录时显示列表 */
					if (result.getmTradeList()!=null && result.getmTradeList().size()>0) {
						tv_no.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
					// Notifying here shows the rows that the parser added to tradeList.
					mAdapter.notifyDataSetChanged();
				} else {
					mListView.setVisibility(View.GONE);
					tv_no.setVisibility(View.VISIBLE);
					// A null result means nothing could be parsed; otherwise the server's message
					// is shown, or the generic error if it is empty.
					if(result==null){
						ShowToast.showToast(getActivity(), R.string.txt_request_error);
					}else{
					ShowToast.showToast(getActivity(), result.getMsg()
							.isEmpty() ? getResources().getString(
							R.string.txt_request_error) : result.getMsg());
					}
				}
				/* 总金额和总笔数 */
				initTotleTitle(result);
			}
			break;
		}
	}

	/**
	 * 显示总金额和总笔数
	 * 
	 * @param result
	 */
	private void initTotleTitle(ZeroListInfo result) {
		// A null result, missing fields or unparsable numbers all fall back to zero, because the
		// catch swallows the exception. For example, totalAmount "12.5" and total "3" show "12.5元"
		// and "3笔", while a null result shows "0.0元" and "0笔".
		double amount = 0;
		int num = 0;
		try {
			if (result.getTotalAmount() != null) {
				amount = Double.parseDouble(result.getTotalAmount());
			}
			if (result.getTotal() != null) {
				num = Integer.parseInt(result.getTotal());
			}
		} catch (Exception e) {

		}
		tv_money.setText(amount + "元");
		tv_num.setText(num + "笔");
	}

	/**
	 * 提现
	 * 
	 * @param tradeId
	 */
	private void getcash(String tradeId) {
		// Opens the dialog for the withdrawal request; onPostGet closes it.
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
		/* 获取用户信息 本地数据库中 */
		String telNo = UserInfo.getInfo().getTelNo();
		String mackey = UserInfo.getInfo().getMacKey();
		/* 组装签名因子 */
		String random = Util.GetRdom(5);
		String signature = "";
		try {
			// The signature order is telNo, tradeId, random, mackey, with the same random value
			// sent as a parameter so the server can check it.
			signature = Util.calcMD5(telNo + tradeId + random + mackey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		/* 准备请求参数 */
		Map<String, String> map = new HashMap<String, String>();
		map.put("telNo", telNo);
		/* 交易流水号 */
		map.put("tradeId", tradeId);
		/* 随机因子 */
		map.put("random", random);
		/* 签名因子 */
		map.put("signature", signature);
		// The reply is tagged Tzero_Withdrawals, the same code the handler uses, and onPostGet
		// handles it in its first case.
		String url = HttpUtils.getUrlWithParas(HttpURL.getHttp()
				+ "/service2/settle/authWithdraw.htm", map);
		/* 发起提现请求 */
		HttpUtils.httpGet(url, TimelyListFragment.this, StaticArguments.Tzero_Withdrawals);
	}
}
