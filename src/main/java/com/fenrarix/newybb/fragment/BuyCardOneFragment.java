/*
 * First mall step, plus the request helpers the other mall fragments share. onCreateView clears
 * the cached goods in BuyPosInfoList and requests the goods list with code 1. Once body and
 * HttpUtil.getposlist accept the reply, onPostGet builds one page view per entry now in
 * BuyPosInfoList.getBuyposInfos() for the ViewPager. Every mall request goes out through the
 * static get and comes back through body, so callers pair them: get to send, then body first in
 * onPostGet, which also closes the loading dialog that get opened.
 */
package com.fenrarix.newybb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.adapter.ViewpagerAdapter;
import com.fenrarix.newybb.db.BuyPosInfoList;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商城第一步：商品，一页一件，点"购买"把商品下标交给BuyCardActivity（1072）
 */
public class BuyCardOneFragment extends Fragment implements HttpUtils.HttpListener {
	ViewPager viewpager_pos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_buypos_one, null);
		viewpager_pos = (ViewPager) view.findViewById(R.id.viewpager_pos);
		BuyPosInfoList.clearBuyposInfos();
		get(getActivity(), this, HttpURL.getPosList, 1);
		return view;
	}

	/**
	 * 商城的请求：telNo、给出的参数（键，值，…），signature=MD5(telNo+各值+macKey)
	 */
	public static void get(Context context, HttpUtils.HttpListener listener, String path, int what, String... keyValues) {
		Map<String, String> mMap = new HashMap<String, String>();
		String telNo = UserInfo.getInfo().getTelNo();
		StringBuilder signed = new StringBuilder(telNo);
		mMap.put("telNo", telNo);
		// keyValues is read as key, value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException on the last key. Only the values are signed, in argument
		// order: for telNo T and ("orderId", "42"), the MD5 input is T + "42" + macKey.
		for (int i = 0; i < keyValues.length; i += 2) {
			mMap.put(keyValues[i], keyValues[i + 1]);
			signed.append(keyValues[i + 1]);
		}
		try {
			// If MD5 throws, the signature parameter is left out and the request is still sent.
			mMap.put("signature", Util.calcMD5(signed + UserInfo.getInfo().getMacKey()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog opened here is closed only in body, so every response to get must pass
		// through body.
		LoadingDialog.showDialog(context, R.string.txt_loading, false);
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp() + path, mMap), listener, what);
	}

	/**
	 * 应答的正文，请求失败或应答不是"00"时提示并给null
	 */
	public static String body(Context context, Message message) {
		LoadingDialog.closeDialog();
		HttpResponse mHttpResponse = (HttpResponse) message.obj;
		if (!HttpUtil.isHttpGet(context, mHttpResponse)) {
			return null;
		}
		Map<String, String> map = HttpUtil.getBaseHttp(mHttpResponse.getResponseBody());
		// A parse failure shows the generic request-error text, and a respCode other than "00"
		// shows the server's msg; both return null.
		if (map == null || !"00".equals(map.get("respCode"))) {
			ShowToast.showToast(context, map == null ? context.getString(R.string.txt_request_error) : map.get("msg"));
			return null;
		}
		return mHttpResponse.getResponseBody();
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message message) {
		// The response can arrive after the fragment has been detached. getActivity() is then
		// null, and body would need it as a Context.
		if (getActivity() == null) {// 商品到时已离开此页（如已去订单）
			return;
		}
		String body = body(getActivity(), message);
		if (body == null || HttpUtil.getposlist(body) == null) {
			return;
		}
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < BuyPosInfoList.getBuyposInfos().size(); i++) {
			views.add(LayoutInflater.from(getActivity()).inflate(R.layout.item_buypos_one, null));
		}
		viewpager_pos.setAdapter(new ViewpagerAdapter((OnFragmentChangeListener) getActivity(), views));
	}
}
