/*
 * A form for a new work order in the category given by the "id" argument, with the parallel
 * "titles" and "ids" lists as its subcategories. A row tap in the adapter comes back through
 * onItemSelete and is kept in choice. Submit checks the description, builds a signed map and posts
 * it with WORKFORM_SUBMIT. On success, onPostGet asks the host through onChange with
 * WORKFORM_RECORDS to switch to the records list. Images come from UploadHandler, whose pick
 * result the host activity must forward.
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
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpRequest;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.listener.onFlagItemSeleteListener;
import com.fenrarix.newybb.adapter.XListWorkFormQuestionChoiceAdapter;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.UploadHandler;

import java.util.ArrayList;
import java.util.Map;

/**
 * 填写工单：选问题、描述、联系电话、邮箱与图片，提交后回我的工单（1202）
 */
public class WorkFormQuestionFragment extends Fragment implements View.OnClickListener,
		onFlagItemSeleteListener, HttpUtils.HttpListener {
	String id;
	/**
	 * Parallel to the titles shown in the list: row i maps to ids.get(i) as the subcategory.
	 */
	ArrayList<String> ids;
	/**
	 * Starts at 0, so the first row is chosen unless the user taps another.
	 */
	int choice = 0;
	EditText et_content, et_phone, et_email;
	XListWorkFormQuestionChoiceAdapter mAdapter;
	OnFragmentChangeListener mChangeListener;

	/* 选择图片后由WorkFormActivity回调（请求码1048） */
	public UploadHandler mUploadHandler;

	@Override
	public void onAttach(Activity activity) {
		// The host must implement OnFragmentChangeListener, or the cast throws on attach.
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		id = getArguments().getString("id");
		ids = getArguments().getStringArrayList("ids");
		View v = inflater.inflate(R.layout.fragment_workform_question_detail, null);
		mAdapter = new XListWorkFormQuestionChoiceAdapter(getActivity(), this, getArguments().getStringArrayList("titles"));
		((ListView) v.findViewById(R.id.list_workform_question_type)).setAdapter(mAdapter);
		et_content = (EditText) v.findViewById(R.id.et_workform_question_content);
		et_phone = (EditText) v.findViewById(R.id.et_workform_question_phone);
		et_email = (EditText) v.findViewById(R.id.et_workform_question_email);
		// Prefilled with the login phone number; the user may change or clear it.
		et_phone.setText(UserInfo.getInfo().getTelNo());
		mUploadHandler = new UploadHandler(this, (ImageView) v.findViewById(R.id.img_workform_question_picture));
		v.findViewById(R.id.img_workform_question_add).setOnClickListener(this);
		v.findViewById(R.id.btn_workform_question_sure).setOnClickListener(this);
		return v;
	}

	/** 选中的问题（what为行号） */
	@Override
	public void onItemSelete(Message msg) {
		choice = msg.what;
		// The whole list is redrawn so every row is bound again with the new choice.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Only the add image and the submit button use this listener, so every other click is
		// taken as submit.
		if (v.getId() == R.id.img_workform_question_add) {
			mUploadHandler.pick();
			return;
		}
		String content = et_content.getText().toString().trim();
		if (content.isEmpty()) {
			ShowToast.showToast(getActivity(), "请描述您遇到的问题");
			return;
		}
		Map<String, String> map = WorkFormRecordsFragment.signedParams();
		map.put("cateGoryId", id);
		// With no ids list or an index past its end, subCateGoryId is left out rather than
		// failing.
		if (ids != null && choice < ids.size()) {
			map.put("subCateGoryId", ids.get(choice));
		}
		map.put("content", content);
		// Phone and email are not validated and are sent even when empty.
		map.put("mobile", et_phone.getText().toString().trim());
		map.put("email", et_email.getText().toString().trim());
		if (mUploadHandler.photo != null) {
			map.put("photo", mUploadHandler.photo);
		}
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
		HttpUtils.httpPost(new HttpRequest(WorkFormRecordsFragment.URL + "submit.html", map), this, StaticArguments.WORKFORM_SUBMIT);
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message message) {
		if (getActivity() == null) {
			return;
		}
		// Closed before the HTTP check so that a failed request does not leave the dialog open.
		LoadingDialog.closeDialog();
		HttpResponse mHttpResponse = (HttpResponse) message.obj;
		if (!HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
			return;
		}
		Map<String, String> map = HttpUtil.getBaseHttp(mHttpResponse.getResponseBody());
		if (map == null || map.isEmpty()) {
			ShowToast.showToast(getActivity(), R.string.txt_request_error);
		} else if (map.get("respCode").equals("00")) {
			ShowToast.showSuccessToast(getActivity(), map.get("msg"));
			Message msg = new Message();
			// After a successful submit the host is asked to show the records list; the form is
			// not cleared.
			msg.what = StaticArguments.WORKFORM_RECORDS;
			mChangeListener.onChange(msg);
		} else {
			ShowToast.showToast(getActivity(), map.get("msg"));
		}
	}
}
