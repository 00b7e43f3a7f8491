/*
 * Collects the settlement account, business name, scope and address, posts them with telNo and a
 * signature, and on success sends 1072 to the host. The bank, area and scope dialogs return their
 * choices through onItemSelete as SpinnerType objects, which are stored in each TextView's tag.
 * putChoice later reads the code from the tag and the name from the text. Replies arrive in
 * onPostGet, where what equal to BANK marks the bank list and any other value marks the submit
 * reply. The static helpers take the fragment or context as parameters so other pages can use the
 * same flow.
 */
package com.fenrarix.newybb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.customview.CityDialog;
import com.fenrarix.customview.FlagDialog;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpRequest;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.listener.onFlagItemSeleteListener;
import com.fenrarix.newybb.adapter.ListSpinnerAdapter;
import com.fenrarix.newybb.db.BankList;
import com.fenrarix.newybb.db.SpinnerType;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 完善信息（RegCompleteActivity）：结算账户、商户名称、经营范围与地址，提交后进入上传资质图片（1072）。
 * 下面的静态方法也供商户信息、结算信息两页使用：选中的银行、省市、经营范围记在对应TextView的tag里。
 */
public class RegCompleteInfoFragment extends Fragment implements View.OnClickListener, HttpUtils.HttpListener,
		onFlagItemSeleteListener {
	/**
	 * These values serve both as HTTP request codes and as dialog selection codes, so each must
	 * stay distinct. SUBMIT is also the what value sent to the host.
	 */
	static final int BANK = 6154, AREA = 6158, SCOPE = 6159, SUBMIT = 1072;

	TextView et_name, et_num, et_idcard, tv_bank, tv_area, tv_city, et_business, tv_scope, et_address, et_phone;
	/**
	 * HttpUtil.getBankList fills this list when the bank-list reply is parsed, and the dialog then
	 * shows it.
	 */
	List<SpinnerType> mBanks = new ArrayList<SpinnerType>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_regiister_complete_info, null);
		et_name = (TextView) view.findViewById(R.id.et_reg_info_name);
		et_num = (TextView) view.findViewById(R.id.et_reg_info_num);
		et_idcard = (TextView) view.findViewById(R.id.et_reg_info_idcard_num);
		tv_bank = (TextView) view.findViewById(R.id.tv_reg_info_bank);
		tv_area = (TextView) view.findViewById(R.id.tv_reg_info_area);
		tv_city = (TextView) view.findViewById(R.id.tv_reg_info_city);
		et_business = (TextView) view.findViewById(R.id.et_reg_info_business);
		tv_scope = (TextView) view.findViewById(R.id.tv_reg_info_scope);
		et_address = (TextView) view.findViewById(R.id.et_reg_info_address);
		et_phone = (TextView) view.findViewById(R.id.et_reg_info_phone);
		tv_bank.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_scope.setOnClickListener(this);
		view.findViewById(R.id.btn_reg_info_sure).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reg_info_bank:
			// The bank list is fetched on every tap; the dialog opens from onPostGet once the list
			// arrives.
			loadBanks(this);
			break;
		case R.id.tv_reg_info_area:
		case R.id.tv_reg_info_city:
			// Both the area and the city fields open the same dialog, which returns province and
			// city together.
			new CityDialog(getActivity(), AREA, this).showDialog();
			break;
		case R.id.tv_reg_info_scope:
			showScope(getActivity(), this);
			break;
		case R.id.btn_reg_info_sure:
			// tv_city is not in this check, because choosing an area through the dialog fills it
			// as well.
			if (isFilled(getActivity(), et_name, et_num, et_idcard, tv_bank, tv_area, et_business, tv_scope,
					et_address, et_phone)) {
				Map<String, String> mMap = new HashMap<String, String>();
				mMap.put("accountName", text(et_name));
				mMap.put("bankNumber", text(et_num));
				mMap.put("idno", text(et_idcard));
				putChoice(mMap, "bankCodeId", "bankCodeName", tv_bank);
				putChoice(mMap, "bankProvinceId", "bankProvinceName", tv_area);
				putChoice(mMap, "bankAreaCodeId", "bankAreaCodeName", tv_city);
				mMap.put("name", text(et_business));
				putChoice(mMap, "mccType", "mccTypeText", tv_scope);
				mMap.put("address", text(et_address));
				mMap.put("mobile", text(et_phone));
				submit(this, mMap, SUBMIT);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelete(Message msg) {
		// Any code other than AREA or BANK (that is, SCOPE) fills tv_scope. The AREA case ignores
		// the last argument.
		choose(msg, tv_area, tv_city, msg.what == BANK ? tv_bank : tv_scope);
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message message) {
		if (message.what == BANK) {
			showBanks(this, message, mBanks);
		} else if (isDone(getActivity(), message)) {
			next(this, SUBMIT);
		}
	}

	static String text(TextView view) {
		return view.getText().toString().trim();
	}

	/** 每项都已填写或选择；否则以第一项空着的提示语提示并返回false */
	static boolean isFilled(Context context, TextView... views) {
		for (TextView view : views) {
			// The text is trimmed, so a field holding only spaces counts as empty. The toast
			// reuses the field's hint, so every checked view needs one.
			if (text(view).length() == 0) {
				ShowToast.showToast(context, view.getHint().toString());
				return false;
			}
		}
		return true;
	}

	/** 选择框的结果：省市填入area与city，其余（银行、经营范围）填入other */
	static void choose(Message msg, TextView area, TextView city, TextView other) {
		if (msg.what == AREA) {
			// For AREA, obj is a two-element SpinnerType array, province at 0 and city at 1; every
			// other code carries a single SpinnerType.
			choose(area, ((SpinnerType[]) msg.obj)[0]);
			choose(city, ((SpinnerType[]) msg.obj)[1]);
		} else {
			choose(other, (SpinnerType) msg.obj);
		}
	}

	/** 通知所在页面进入下一步 */
	static void next(Fragment fragment, int what) {
		Message mMessage = new Message();
		mMessage.what = what;
		((OnFragmentChangeListener) fragment.getActivity()).onChange(mMessage);
	}

	/** 显示选中项并记下它 */
	static void choose(TextView view, SpinnerType type) {
		view.setText(type.getName());
		// putChoice reads this tag back, so a view's text and code stay paired only when both are
		// set here.
		view.setTag(type);
	}

	/** 选中项的编号与名称 */
	static void putChoice(Map<String, String> map, String codeKey, String nameKey, TextView view) {
		SpinnerType type = (SpinnerType) view.getTag();
		// A field that was typed into without a dialog choice has no tag. It sends an empty code,
		// with its visible text as the name.
		map.put(codeKey, type == null ? "" : type.getCode());
		map.put(nameKey, text(view));
	}

	static void loadBanks(HttpUtils.HttpListener listener) {
		// Plain GET; the reply reaches listener.onPostGet with what equal to BANK.
		HttpUtils.httpGet(HttpURL.getHttp() + HttpURL.getBankList, listener, BANK);
	}

	/** 银行列表到达后弹出选择框 */
	static void showBanks(Fragment fragment, Message message, List<SpinnerType> banks) {
		HttpResponse mHttpResponse = (HttpResponse) message.obj;
		if (fragment.getActivity() == null || !HttpUtil.isHttpGet(fragment.getActivity(), mHttpResponse)) {
			return;
		}
		BankList mBankList = HttpUtil.getBankList(mHttpResponse.getResponseBody(), banks);
		// A null result and a false flag both count as failure.
		if (mBankList == null || !mBankList.isFlag()) {
			ShowToast.showToast(fragment.getActivity(), R.string.txt_request_error);
			return;
		}
		// fragment must also implement onFlagItemSeleteListener, or this cast throws.
		new FlagDialog(fragment.getActivity(), new ListSpinnerAdapter(fragment.getActivity(), banks), BANK, banks,
				(onFlagItemSeleteListener) fragment).showDialog();
	}

	/** 经营范围选择框（industry_type与industry_type_num一一对应） */
	static void showScope(Context context, onFlagItemSeleteListener listener) {
		String[] names = context.getResources().getStringArray(R.array.industry_type);
		String[] codes = context.getResources().getStringArray(R.array.industry_type_num);
		List<SpinnerType> mList = new ArrayList<SpinnerType>();
		// Names and codes are paired by index, so both arrays must be in the same order. A codes
		// array shorter than names throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < names.length; i++) {
			mList.add(Util.spinnerType(codes[i], names[i]));
		}
		new FlagDialog(context, new ListSpinnerAdapter(context, mList), SCOPE, mList, listener).showDialog();
	}

	/** 带上telNo与签名提交注册资料 */
	static void submit(Fragment fragment, Map<String, String> map, int requestCode) {
		String telNo = UserInfo.getInfo().getTelNo();
		map.put("telNo", telNo);
		try {
			// The signature covers only telNo and the MAC key, not the submitted fields. If
			// hashing throws, no signature key is put.
			map.put("signature", Util.calcMD5(telNo + UserInfo.getInfo().getMacKey()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		LoadingDialog.showDialog(fragment.getActivity(), R.string.txt_loading, false);
		// fragment must implement HttpUtils.HttpListener; the reply comes back with what equal to
		// requestCode.
		HttpUtils.httpPost(new HttpRequest(HttpURL.getHttp() + HttpURL.updateMerchantInfo, map),
				(HttpUtils.HttpListener) fragment, requestCode);
	}

	/** 提交的应答：成功回true，否则提示原因 */
	static boolean isDone(Context context, Message message) {
		LoadingDialog.closeDialog();
		HttpResponse mHttpResponse = (HttpResponse) message.obj;
		// context is null once the fragment is detached, and the reply is then dropped.
		if (context == null || !HttpUtil.isHttpGet(context, mHttpResponse)) {
			return false;
		}
		Map<String, String> mMap = HttpUtil.getBaseHttp(mHttpResponse.getResponseBody());
		if (mMap != null && "00".equals(mMap.get("respCode"))) {
			return true;
		}
		ShowToast.showToast(context, mMap == null || mMap.get("msg").isEmpty()
				? context.getString(R.string.txt_request_error) : mMap.get("msg"));
		return false;
	}
}
