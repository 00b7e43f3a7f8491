/*
 * Shows the common questions and answers for one work-order category and passes them on when the
 * merchant still needs to file an order. onCreateView reads the category id from the arguments and
 * binds the adapter to the shared questions list. It then sends a GET whose reply arrives in
 * onPostGet, which appends the parsed rows and refreshes the adapter. The confirm button flattens
 * that same list into parallel id and title lists and hands them, with the category id, to the
 * host activity through OnFragmentChangeListener.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.adapter.ListWorkFormQuestionAdapter;
import com.fenrarix.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问题列表：所选分类的常见问题与解答；仍未解决时去填写工单（1200）
 */
public class WorkFormQuestionListFragment extends Fragment implements HttpUtils.HttpListener {
	String id;
	/**
	 * Each row is keyed by "id" and "title". The adapter holds this same list object, so new rows
	 * appear by adding to it and then calling notifyDataSetChanged.
	 */
	List<Map<String, String>> questions = new ArrayList<Map<String, String>>();
	ListWorkFormQuestionAdapter mAdapter;
	OnFragmentChangeListener mChangeListener;

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException when the host activity does not implement the
		// listener, so that mismatch surfaces at attach time rather than on the first button
		// press.
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment must be given arguments carrying "id"; without any arguments, getArguments
		// returns null and this line throws.
		id = getArguments().getString("id");
		View v = inflater.inflate(R.layout.fragment_workform_question_list, null);
		mAdapter = new ListWorkFormQuestionAdapter(getActivity(), questions);
		((ListView) v.findViewById(R.id.list_fragment_workform_question_array)).setAdapter(mAdapter);
		v.findViewById(R.id.btn_fragment_workform_question_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 填写工单时从这些问题里选一个
				ArrayList<String> ids = new ArrayList<String>();
				ArrayList<String> titles = new ArrayList<String>();
				// ids and titles are filled in the same order, so index i of one matches index i
				// of the other. Pressing the button before the reply arrives sends two empty
				// lists.
				for (Map<String, String> question : questions) {
					ids.add(question.get("id"));
					titles.add(question.get("title"));
				}
				Message msg = new Message();
				msg.what = StaticArguments.WORKFORM_QUESTION;
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putStringArrayList("ids", ids);
				bundle.putStringArrayList("titles", titles);
				msg.setData(bundle);
				mChangeListener.onChange(msg);
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		// The WORKFORM_QUESTION tag comes back on the message handed to onPostGet, and the request
		// address is built on WorkFormRecordsFragment.URL.
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(WorkFormRecordsFragment.URL + "query_subcategories_list.html", map),
				this, StaticArguments.WORKFORM_QUESTION);
		return v;
	}

	@Override
	public void onPreGet() {
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onPostGet(Message message) {
		// Late replies are dropped once the fragment is detached, as are responses that
		// HttpUtil.isHttpGet rejects.
		if (getActivity() == null || !HttpUtil.isHttpGet(getActivity(), (HttpResponse) message.obj)) {
			return;
		}
		Map<String, Object> map = HttpUtil.getQuestionList(((HttpResponse) message.obj).getResponseBody());
		if (map == null || map.isEmpty()) {
			ShowToast.showToast(getActivity(), R.string.txt_request_error);
		} else if (!map.get("respCode").equals("00")) {
			ShowToast.showToast(getActivity(), (String) map.get("msg"));
		} else if (map.get("subCateGories") != null) {
			questions.addAll((List<Map<String, String>>) map.get("subCateGories"));
			mAdapter.notifyDataSetChanged();
		}
	}
}
