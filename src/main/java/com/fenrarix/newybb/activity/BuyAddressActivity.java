/*
 * Edits the recipient, phone and address of the stored order. The form is filled from
 * BuyPosInfoList.getBuyPosOrder(). Confirming validates the input with
 * BuyCardTwoFragment.checkAddress and sends updateOrder through BuyCardOneFragment.get. When the
 * reply parses through creatPosOrder, the Activity returns RESULT_OK and closes.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.newybb.db.BuyPosInfoList;
import com.fenrarix.newybb.db.BuyPosOrder;
import com.fenrarix.newybb.fragment.BuyCardOneFragment;
import com.fenrarix.newybb.fragment.BuyCardTwoFragment;
import com.fenrarix.utils.HttpUtil;

/**
 * 修改待确认订单的收货人、手机号与地址；改好后RESULT_OK，订单详情随之重填
 */
public class BuyAddressActivity extends Activity implements View.OnClickListener, HttpUtils.HttpListener {
	EditText et_name;
	EditText et_address;
	EditText et_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_address);
		((TextView) findViewById(R.id.tv_action_title)).setText("修改收货地址");
		findViewById(R.id.img_action_left).setOnClickListener(this);
		findViewById(R.id.btn_buy_two_sure).setOnClickListener(this);
		// This relies on an order having been stored in BuyPosInfoList before the Activity starts.
		BuyPosOrder order = BuyPosInfoList.getBuyPosOrder();
		et_name = (EditText) findViewById(R.id.et_buy_two_name);
		et_address = (EditText) findViewById(R.id.et_buy_two_address);
		et_phone = (EditText) findViewById(R.id.et_buy_two_phone);
		et_name.setText(order.getName());
		et_address.setText(order.getAddress());
		et_phone.setText(order.getPhone());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_action_left) {
			finish();
			return;
		}
		// Only two views have listeners, so any click other than back is treated as confirm.
		String name = et_name.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		if (BuyCardTwoFragment.checkAddress(this, name, phone, address)) {
			// The order id and the three edited fields are passed, each after its key name, with 6
			// as the request code.
			BuyCardOneFragment.get(this, this, HttpURL.updateOrder, 6, "orderId", BuyPosInfoList.getBuyPosOrder().getId(),
					"name", name, "phone", phone, "address", address);
		}
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message message) {
		// The screen closes only when a body comes back and creatPosOrder returns non-null.
		// Otherwise it stays open so the user can retry.
		String body = BuyCardOneFragment.body(this, message);
		if (body != null && HttpUtil.creatPosOrder(body) != null) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
