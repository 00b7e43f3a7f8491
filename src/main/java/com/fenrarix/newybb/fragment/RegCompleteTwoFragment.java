/*
 * Edits the settlement account: holder name, card number, bank, and the bank's province and city.
 * The bank list is requested only when the bank field is tapped, and the BANK reply goes to
 * showBanks together with the mBanks list. Confirm validates the fields, builds the submit map and
 * sends it with code 1073. Any other reply that isDone accepts moves on with next(this, 1073).
 * Shared helpers on RegCompleteInfoFragment do the picking, validation and submitting, so this
 * fragment only wires views and field keys.
 */
package com.fenrarix.newybb.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.customview.CityDialog;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.onFlagItemSeleteListener;
import com.fenrarix.newybb.db.SpinnerType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 结算信息（RegCompleteInfoActivity）：改结算户名、卡号、开户银行与开户地，提交成功后通知1073
 */
public class RegCompleteTwoFragment extends Fragment implements View.OnClickListener, HttpUtils.HttpListener,
		onFlagItemSeleteListener {
	TextView et_name, et_num, tv_bank, tv_area, tv_city;
	/**
	 * Kept on the fragment and passed to showBanks on every bank reply, so it outlives a single
	 * click.
	 */
	List<SpinnerType> mBanks = new ArrayList<SpinnerType>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reg_two, null);
		et_name = (TextView) view.findViewById(R.id.et_reg_two_name);
		et_num = (TextView) view.findViewById(R.id.et_reg_two_num);
		tv_bank = (TextView) view.findViewById(R.id.Spinner_reg_two_bank);
		tv_area = (TextView) view.findViewById(R.id.spinner_reg_two_area);
		tv_city = (TextView) view.findViewById(R.id.spinner_reg_two_city);
		tv_bank.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		view.findViewById(R.id.btn_reg_two_sure).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Spinner_reg_two_bank:
			RegCompleteInfoFragment.loadBanks(this);
			break;
		case R.id.spinner_reg_two_area:
		case R.id.spinner_reg_two_city:
			// Area and city share one CityDialog, so one choice fills both through onItemSelete.
			new CityDialog(getActivity(), RegCompleteInfoFragment.AREA, this).showDialog();
			break;
		case R.id.btn_reg_two_sure:
			// tv_city is not checked by isFilled, so submission needs only a province; the city's
			// current choice is still put into the map.
			if (RegCompleteInfoFragment.isFilled(getActivity(), et_name, et_num, tv_bank, tv_area)) {
				Map<String, String> mMap = new HashMap<String, String>();
				mMap.put("accountName", RegCompleteInfoFragment.text(et_name));
				mMap.put("bankNumber", RegCompleteInfoFragment.text(et_num));
				RegCompleteInfoFragment.putChoice(mMap, "bankCodeId", "bankCodeName", tv_bank);
				RegCompleteInfoFragment.putChoice(mMap, "bankProvinceId", "bankProvinceName", tv_area);
				RegCompleteInfoFragment.putChoice(mMap, "bankAreaCodeId", "bankAreaCodeName", tv_city);
				RegCompleteInfoFragment.submit(this, mMap, 1073);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelete(Message msg) {
		RegCompleteInfoFragment.choose(msg, tv_area, tv_city, tv_bank);
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message message) {
		// BANK replies are handled first; every other code is taken as the submit reply and judged
		// by isDone.
		if (message.what == RegCompleteInfoFragment.BANK) {
			RegCompleteInfoFragment.showBanks(this, message, mBanks);
		} else if (RegCompleteInfoFragment.isDone(getActivity(), message)) {
			RegCompleteInfoFragment.next(this, 1073);
		}
	}
}
