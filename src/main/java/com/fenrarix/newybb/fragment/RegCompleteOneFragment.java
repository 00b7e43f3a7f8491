/*
 * Loads the merchant's stored profile when the view is created (request 1057). It fills the form
 * and writes the id, business name, user type and a completeness flag into the shared Mearchan
 * singleton. Scope and province/city picks come back through onItemSelete and are applied by
 * RegCompleteInfoFragment.choose. The confirm button validates the fields, builds the submit map
 * and hands it to RegCompleteInfoFragment.submit. Its reply reaches onPostGet, which, once isDone
 * accepts it, stores the edited name and moves on with 1071 or 1072 depending on flag_getUser. All
 * requests are asynchronous and call back into this fragment as the HttpUtils listener.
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
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.customview.CityDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.onFlagItemSeleteListener;
import com.fenrarix.newybb.db.Mearchan;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 商户信息（RegMerchantInfoActivity）：带出后台的商户信息并记入Mearchan，改后提交；
 * 从设置进入的接着上传资质图片（1072），驳回后进入的就此完成（1071）
 */
public class RegCompleteOneFragment extends Fragment implements View.OnClickListener, HttpUtils.HttpListener,
		onFlagItemSeleteListener {
	/* 1：用户从设置进入；2：驳回后进入 */
	public static int flag_getUser = 0;

	TextView et_name, et_num, et_call, tv_scope, tv_area, tv_city, et_address, et_phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reg_one, null);
		et_name = (TextView) view.findViewById(R.id.et_reg_one_name);
		et_num = (TextView) view.findViewById(R.id.et_reg_one_num);
		et_call = (TextView) view.findViewById(R.id.et_reg_one_call);
		tv_scope = (TextView) view.findViewById(R.id.tv_reg_one_scope);
		tv_area = (TextView) view.findViewById(R.id.spinner_reg_one_area);
		tv_city = (TextView) view.findViewById(R.id.spinner_reg_one_city);
		et_address = (TextView) view.findViewById(R.id.et_reg_one_address);
		et_phone = (TextView) view.findViewById(R.id.et_reg_one_phone);
		tv_scope.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		view.findViewById(R.id.btn_reg_one_sure).setOnClickListener(this);
		// The signature is the MD5 of the phone number followed by the user's mac key. If hashing
		// throws, the exception is only printed and the request still goes out without a
		// signature.
		String telNo = UserInfo.getInfo().getTelNo();
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("telNo", telNo);
		try {
			mMap.put("signature", Util.calcMD5(telNo + UserInfo.getInfo().getMacKey()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Request code 1057 is what lets onPostGet tell this profile reply apart from the submit
		// reply; every other code falls into the submit branch.
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp() + HttpURL.getMerchantInfo, mMap), this,
				1057);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reg_one_scope:
			RegCompleteInfoFragment.showScope(getActivity(), this);
			break;
		case R.id.spinner_reg_one_area:
		case R.id.spinner_reg_one_city:
			// Area and city open the same CityDialog, so one pick supplies province and city
			// together through onItemSelete.
			new CityDialog(getActivity(), RegCompleteInfoFragment.AREA, this).showDialog();
			break;
		case R.id.btn_reg_one_sure:
			// tv_city is not passed to isFilled, so an empty city does not block submission;
			// putChoice still sends whatever it holds.
			if (RegCompleteInfoFragment.isFilled(getActivity(), et_name, et_num, et_call, tv_scope, tv_area,
					et_address, et_phone)) {
				Map<String, String> mMap = new HashMap<String, String>();
				mMap.put("name", RegCompleteInfoFragment.text(et_name));
				mMap.put("idno", RegCompleteInfoFragment.text(et_num));
				mMap.put("serviceCall", RegCompleteInfoFragment.text(et_call));
				RegCompleteInfoFragment.putChoice(mMap, "mccType", "mccTypeText", tv_scope);
				RegCompleteInfoFragment.putChoice(mMap, "provinceId", "provinceName", tv_area);
				RegCompleteInfoFragment.putChoice(mMap, "areaCodeId", "areaCodeName", tv_city);
				mMap.put("address", RegCompleteInfoFragment.text(et_address));
				mMap.put("mobile", RegCompleteInfoFragment.text(et_phone));
				// 1072 here is only the request code of the submit; the step taken after success
				// is chosen separately in onPostGet from flag_getUser.
				RegCompleteInfoFragment.submit(this, mMap, 1072);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelete(Message msg) {
		RegCompleteInfoFragment.choose(msg, tv_area, tv_city, tv_scope);
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message message) {
		if (message.what == 1057) {
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			// The reply is dropped if the fragment is detached, because both the toast and the
			// view updates need the activity, or if isHttpGet rejects the HTTP response.
			if (getActivity() == null || !HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
				return;
			}
			Map<String, String> mMap = HttpUtil.getMearchan(mHttpResponse.getResponseBody());
			if (mMap == null || !"00".equals(mMap.get("respCode"))) {
				// A null map means the body could not be parsed, so the generic request-error
				// string is shown; otherwise the server's own msg is shown.
				ShowToast.showToast(getActivity(), mMap == null ? getString(R.string.txt_request_error) : mMap.get("msg"));
				return;
			}
			Mearchan mMearchan = Mearchan.getMearchan();
			mMearchan.setId(mMap.get("id"));
			mMearchan.setBusiness_name(mMap.get("name"));
			mMearchan.setUser_type(mMap.get("userType"));
			// 四张资质图片（身份证正反面、银行卡、手持身份证）都在才算资料齐全
			mMearchan.setFinishtype(mMap.containsKey("BitmapId_1") && mMap.containsKey("BitmapId_2")
					&& mMap.containsKey("BitmapId_3") && mMap.containsKey("BitmapId_4") ? "1" : "0");
			et_name.setText(mMap.get("name"));
			et_num.setText(mMap.get("idno"));
			et_call.setText(mMap.get("serviceCall"));
			// A picker is prefilled only when the server returned a non-empty code. The city is
			// set only inside the province branch, so an empty provinceId leaves both area and
			// city as the layout shows them.
			if (mMap.get("mccType").length() > 0) {
				RegCompleteInfoFragment.choose(tv_scope, Util.spinnerType(mMap.get("mccType"), mMap.get("mccTypeText")));
			}
			if (mMap.get("provinceId").length() > 0) {
				RegCompleteInfoFragment.choose(tv_area, Util.spinnerType(mMap.get("provinceId"), mMap.get("provinceName")));
				RegCompleteInfoFragment.choose(tv_city, Util.spinnerType(mMap.get("areaCodeId"), mMap.get("areaCodeName")));
			}
			et_address.setText(mMap.get("address"));
			et_phone.setText(mMap.get("mobile"));
		} else if (RegCompleteInfoFragment.isDone(getActivity(), message)) {
			Mearchan.getMearchan().setBusiness_name(RegCompleteInfoFragment.text(et_name));
			// Example: flag_getUser 2 (entered after rejection) passes 1071 and the flow ends
			// here; 1 (from settings) or the default 0 passes 1072 and the flow continues to the
			// image upload.
			RegCompleteInfoFragment.next(this, flag_getUser == 2 ? 1071 : 1072);
		}
	}
}
