/*
 * Shows the work order named by the "id" argument. getDetail fetches it, and showDetail fills the
 * header and the conversation list, toggles the reply and rating areas, and tells the host through
 * OnFragmentChangeListener whether to offer closing. Reply (1205), rating and closing all go
 * through post, which adds the signed parameters and the id and shows a loading dialog. Each
 * successful action fetches the detail again. Images come from UploadHandler, whose pick result
 * the host activity must forward to mUploadHandler.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpRequest;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.adapter.XListWorkFormDetailAdapter;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.UploadHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工单详情：工单信息与对话（含图片），回复（文字与图片）、评价、关闭工单
 */
public class WorkFormDetailFragment extends Fragment implements View.OnClickListener,
		HttpUtils.HttpListener {
	String id;
	TextView tv_id, tv_content, tv_submittime, tv_finishtime, tv_state;
	View layout_evaluate, layout_message;
	RadioGroup radio_group;
	EditText et_message;
	/**
	 * This list is shared with mAdapter; showDetail refills it in place and then notifies the
	 * adapter.
	 */
	List<Map<String, String>> records = new ArrayList<Map<String, String>>();
	XListWorkFormDetailAdapter mAdapter;
	OnFragmentChangeListener mChangeListener;
	Dialog mCloseDialog;
	/** 本次已评价过，不再显示评价 */
	boolean rated;

	/* 选择图片后由WorkFormActivity回调（请求码1048） */
	public UploadHandler mUploadHandler;

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OnFragmentChangeListener, or this cast throws
		// ClassCastException on attach.
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		id = getArguments().getString("id");
		View v = inflater.inflate(R.layout.fragment_workform_detail, null);
		tv_id = (TextView) v.findViewById(R.id.tv_fragment_workform_detail_id);
		tv_content = (TextView) v.findViewById(R.id.tv_fragment_workform_detail_content);
		tv_submittime = (TextView) v.findViewById(R.id.tv_fragment_workform_detail_submittime);
		tv_finishtime = (TextView) v.findViewById(R.id.tv_fragment_workform_detail_finishtime);
		tv_state = (TextView) v.findViewById(R.id.tv_fragment_workform_detail_state);
		layout_evaluate = v.findViewById(R.id.layout_fragment_workform_detail_evaluate);
		layout_message = v.findViewById(R.id.layout_fragment_workform_detail_message);
		radio_group = (RadioGroup) v.findViewById(R.id.radio_fragment_workform_detail_group);
		et_message = (EditText) v.findViewById(R.id.et_fragment_workform_detail_message);
		mAdapter = new XListWorkFormDetailAdapter(getActivity(), records);
		((ListView) v.findViewById(R.id.list_fragment_workform_detail_records)).setAdapter(mAdapter);
		// Created again with each view and bound to the preview image; its photo field is what
		// reply sends.
		mUploadHandler = new UploadHandler(this, (ImageView) v.findViewById(R.id.img_fragment_workform_detail_picture));
		v.findViewById(R.id.img_fragment_workform_detail_add).setOnClickListener(this);
		v.findViewById(R.id.btn_fragment_workform_detail_send).setOnClickListener(this);
		v.findViewById(R.id.btn_fragment_workform_detail_sure).setOnClickListener(this);
		getDetail();
		return v;
	}

	private void getDetail() {
		Map<String, String> map = WorkFormRecordsFragment.signedParams();
		map.put("id", id);
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(WorkFormRecordsFragment.URL + "query_detail.html", map), this, StaticArguments.WORKFORM_DETAIL);
	}

	/** 带工单号的提交 */
	private void post(String path, Map<String, String> map, int requestCode) {
		// The signed parameters are merged after the caller's fields, so on a key clash they win,
		// and id is put last.
		map.putAll(WorkFormRecordsFragment.signedParams());
		map.put("id", id);
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
		HttpUtils.httpPost(new HttpRequest(WorkFormRecordsFragment.URL + path, map), this, requestCode);
	}

	@Override
	public void onClick(View v) {
		Map<String, String> map = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.img_fragment_workform_detail_add:
			mUploadHandler.pick();
			break;
		case R.id.btn_fragment_workform_detail_send: // 回复
			String content = et_message.getText().toString().trim();
			// Either text or an image is enough; with only an image, an empty content string is
			// still sent.
			if (content.isEmpty() && mUploadHandler.photo == null) {
				ShowToast.showToast(getActivity(), "请输入回复内容或添加图片");
				return;
			}
			map.put("content", content);
			if (mUploadHandler.photo != null) {
				map.put("photo", mUploadHandler.photo);
			}
			post("reply.html", map, 1205);
			break;
		case R.id.btn_fragment_workform_detail_sure: // 评价
			int checked = radio_group.getCheckedRadioButtonId();
			if (checked == -1) {
				ShowToast.showToast(getActivity(), "请选择评价");
				return;
			}
			// The rating is the 1-based position of the checked button. Example: the third radio
			// gives evaluate "3".
			int[] radios = { R.id.radio_fragment_workform_detail_1, R.id.radio_fragment_workform_detail_2,
					R.id.radio_fragment_workform_detail_3, R.id.radio_fragment_workform_detail_4 };
			for (int i = 0; i < radios.length; i++) {
				if (radios[i] == checked) {
					map.put("evaluate", String.valueOf(i + 1));
				}
			}
			post("evaluate.html", map, StaticArguments.WORKFORM_EVALUATE);
			break;
		}
	}

	/** 确认后关闭工单（标题栏"关闭工单"） */
	public void showCloseDialog() {
		mCloseDialog = new Dialog(getActivity(), R.style.customDialog);
		mCloseDialog.setContentView(R.layout.dialog_exit);
		((TextView) mCloseDialog.findViewById(R.id.tv_dialog_message)).setText("是否确认关闭该工单？");
		mCloseDialog.findViewById(R.id.btn_dialog_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCloseDialog.dismiss();
			}
		});
		mCloseDialog.findViewById(R.id.btn_dialog_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the request starts, so a second tap cannot send
				// another close.
				mCloseDialog.dismiss();
				post("close.html", new HashMap<String, String>(), StaticArguments.WORKFORM_CLOSE);
			}
		});
		mCloseDialog.show();
	}

	@Override
	public void onPreGet() {
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onPostGet(Message message) {
		if (getActivity() == null) {
			return;
		}
		// Closed for every reply, including the detail fetch, which never opened a dialog.
		LoadingDialog.closeDialog();
		HttpResponse mHttpResponse = (HttpResponse) message.obj;
		if (!HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
			return;
		}
		if (message.what == StaticArguments.WORKFORM_DETAIL) {
			Map<String, Object> map = HttpUtil.getWorkformDetail(mHttpResponse.getResponseBody());
			if (map == null || map.isEmpty()) {
				ShowToast.showToast(getActivity(), R.string.txt_request_error);
			} else if (!map.get("respCode").equals("00")) {
				ShowToast.showToast(getActivity(), (String) map.get("msg"));
			} else if (Boolean.TRUE.equals(map.get("workOrder"))) {
				showDetail(map);
			}
			return;
		}
		Map<String, String> map = HttpUtil.getBaseHttp(mHttpResponse.getResponseBody());
		if (map == null || map.isEmpty()) {
			ShowToast.showToast(getActivity(), R.string.txt_request_error);
		} else if (map.get("respCode").equals("00")) {
			// A successful reply clears the typed text and the chosen image so they are not sent
			// again.
			if (message.what == 1205) {
				et_message.setText("");
				mUploadHandler.clear();
			} else if (message.what == StaticArguments.WORKFORM_EVALUATE) {
				// rated is needed because the next showDetail would otherwise show the rating area
				// again.
				rated = true;
				layout_evaluate.setVisibility(View.GONE);
			}
			ShowToast.showSuccessToast(getActivity(), map.get("msg"));
			// Reloading after closing is what hides the reply area, since the refreshed status
			// becomes "5".
			getDetail();
		} else {
			ShowToast.showToast(getActivity(), map.get("msg"));
		}
	}

	@SuppressWarnings("unchecked")
	private void showDetail(Map<String, Object> map) {
		tv_id.setText((String) map.get("id"));
		tv_content.setText((String) map.get("content"));
		tv_submittime.setText((String) map.get("occurTime"));
		tv_finishtime.setText((String) map.get("closeTime"));
		tv_state.setText((String) map.get("statusText"));
		// The list is replaced, not appended, so reloading never duplicates rows.
		records.clear();
		records.addAll((List<Map<String, String>>) map.get("workRecordList"));
		mAdapter.notifyDataSetChanged();
		// 状态5为已关闭：不能再回复、评价，也不再显示"关闭工单"
		boolean closed = "5".equals(map.get("status"));
		layout_message.setVisibility(closed ? View.GONE : View.VISIBLE);
		layout_evaluate.setVisibility(closed || rated ? View.GONE : View.VISIBLE);
		Message msg = new Message();
		// The host tells the two cases apart only by what.
		msg.what = closed ? StaticArguments.WORKFORM_HIDECLOSE : StaticArguments.WORKFORM_SHOWCLOSE;
		mChangeListener.onChange(msg);
	}
}
