/*
 * Collects a name and a mobile number and, when at least one is filled, sends them to the host
 * activity as a Records_Search_List message whose data bundle carries "name" and "mobile". The
 * host is cast to OnFragmentChangeListener in onAttach, so it must implement that interface.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.listener.OnFragmentChangeListener;

/**
 * 下线查询表单：姓名、手机号，查询时以1029把条件交给宿主
 */
public class MearcherYuanGongRecordSearchFragment extends Fragment implements View.OnClickListener {
	OnFragmentChangeListener mChangeListener;
	EditText et_search_name, et_search_phone;

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException at attach time if the host activity does not
		// implement OnFragmentChangeListener.
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_yuangong_mearcher_search, null);
		et_search_name = (EditText) view.findViewById(R.id.et_search_name);
		et_search_phone = (EditText) view.findViewById(R.id.et_search_phone);
		view.findViewById(R.id.btn_search_sure).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		String name = et_search_name.getText().toString().trim();
		String mobile = et_search_phone.getText().toString().trim();
		// Both values are trimmed, so input of only whitespace counts as empty. Either field alone
		// is enough to start a search.
		if (name.isEmpty() && mobile.isEmpty()) {
			ShowToast.showToast(getActivity(), "请输入姓名或手机号");
			return;
		}
		Message message = new Message();
		message.what = StaticArguments.Records_Search_List;
		Bundle bundle = new Bundle();
		// When only one field is filled, the other key is still put, holding an empty string.
		bundle.putString("name", name);
		bundle.putString("mobile", mobile);
		message.setData(bundle);
		mChangeListener.onChange(message);
	}
}
