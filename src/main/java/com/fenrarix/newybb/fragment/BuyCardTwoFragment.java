/*
 * Second mall step. The goods item is picked by the "buy_which" argument as an index into
 * BuyPosInfoList's goods list, the quantity starts at that item's minimum buy count, and the
 * receiver fields are prefilled from the saved address. The minus and plus buttons change the
 * quantity and showNum redraws the count and total. The confirm button validates the receiver with
 * checkAddress and sends an order-creation request (code 2). On a good reply the current order in
 * BuyPosInfoList is reset, and 1073 goes to the host activity when HttpUtil.creatPosOrder returns
 * non-null.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.BuyPosInfo;
import com.fenrarix.newybb.db.BuyPosInfoList;
import com.fenrarix.newybb.db.BuyPosOrder;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.utils.HttpUtil;

import java.math.BigDecimal;

/**
 * 商城第二步：购买数量与收货人、手机号、地址，下单后转到订单详情（1073）
 */
public class BuyCardTwoFragment extends Fragment implements View.OnClickListener, HttpUtils.HttpListener {
	OnFragmentChangeListener mChangeListener;
	BuyPosInfo info;
	int num;
	TextView tv_num;
	TextView tv_money;
	EditText et_name;
	EditText et_address;
	EditText et_phone;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mChangeListener = (OnFragmentChangeListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_buypos_two, null);
		// The argument index must lie within the goods list that BuyCardOneFragment loaded, or get
		// throws IndexOutOfBoundsException.
		info = BuyPosInfoList.getBuyposInfos().get(getArguments().getInt("buy_which"));
		num = info.getMinBuyCount();
		((TextView) view.findViewById(R.id.tv_buy_two_pos_name)).setText(info.getName());
		((TextView) view.findViewById(R.id.tv_buy_two_price)).setText("¥" + info.getPrice());
		tv_num = (TextView) view.findViewById(R.id.tv_buy_two_num);
		tv_money = (TextView) view.findViewById(R.id.tv_buy_two_money);
		et_name = (EditText) view.findViewById(R.id.et_buy_two_name);
		et_address = (EditText) view.findViewById(R.id.et_buy_two_address);
		et_phone = (EditText) view.findViewById(R.id.et_buy_two_phone);
		et_name.setText(BuyPosInfoList.getBuyPosAdd().getName());
		et_address.setText(BuyPosInfoList.getBuyPosAdd().getAddress());
		et_phone.setText(BuyPosInfoList.getBuyPosAdd().getPhone());
		view.findViewById(R.id.img_buy_two_del).setOnClickListener(this);
		view.findViewById(R.id.img_buy_two_add).setOnClickListener(this);
		view.findViewById(R.id.btn_buy_two_sure).setOnClickListener(this);
		showNum();
		return view;
	}

	void showNum() {
		tv_num.setText(String.valueOf(num));
		// The total is computed with BigDecimal and shown with two decimals: a price of 12.50 with
		// quantity 3 shows ¥37.50.
		tv_money.setText("¥" + new BigDecimal(info.getPrice()).multiply(new BigDecimal(num)).setScale(2).toPlainString());
	}

	/**
	 * 收货人、11位手机号、地址都填了（都不含空格）才给true，否则提示
	 */
	public static boolean checkAddress(Context context, String name, String phone, String address) {
		// Checks run in order and only the first failure is toasted. The phone must be exactly 11
		// digits starting with 1: "13800000000" passes, while "+8613800000000" or a 10-digit
		// number fails.
		if (StringUtils.isEmpty(name) || name.contains(" ")) {
			ShowToast.showToast(context, "请填写收货人");
		} else if (!phone.matches("1\\d{10}")) {
			ShowToast.showToast(context, "请填写收货人的11位手机号");
		} else if (StringUtils.isEmpty(address) || address.contains(" ")) {
			ShowToast.showToast(context, "请填写收货地址（不含空格）");
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_buy_two_del:
			// Minus stops at the item's minimum buy count, while plus has no upper bound here.
			if (num > info.getMinBuyCount()) {
				num--;
				showNum();
			}
			break;
		case R.id.img_buy_two_add:
			num++;
			showNum();
			break;
		case R.id.btn_buy_two_sure:
			// Input is trimmed before checking, so spaces at either end are dropped, while any
			// inner space in name or address is rejected.
			String name = et_name.getText().toString().trim();
			String phone = et_phone.getText().toString().trim();
			String address = et_address.getText().toString().trim();
			if (checkAddress(getActivity(), name, phone, address)) {
				// The signature covers the values in this order: goodsId, quantity, name, phone,
				// address.
				BuyCardOneFragment.get(getActivity(), this, HttpURL.creatPosOrder, 2, "goodsId", info.getId(),
						"quantity", String.valueOf(num), "name", name, "phone", phone, "address", address);
			}
			break;
		}
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message message) {
		String body = BuyCardOneFragment.body(getActivity(), message);
		if (body == null) {
			return;
		}
		// The current order is replaced with a new empty BuyPosOrder before parsing, so no earlier
		// order stays cached even if parsing then returns null.
		BuyPosInfoList.setBuyPosOrder(new BuyPosOrder());
		if (HttpUtil.creatPosOrder(body) != null) {
			Message msg = new Message();
			msg.what = 1073;
			mChangeListener.onChange(msg);
		}
	}
}
