/*
 * Shows today's trade records for the current user in one unpaged list, with a record count and
 * total amount. The view is inflated once and kept in recordsTodayView. That first inflation shows
 * a loading dialog and calls onRefresh, which sends a signed GET through getTodayRecords. The
 * reply comes back in onPostGet, which rebuilds the list and totals each time; loading more pages
 * is switched off, and tapping a row opens DetailActivity with that record's id.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.activity.DetailActivity;
import com.fenrarix.newybb.adapter.XListAdapter;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.xlistview.XListView;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordsTodayFragment extends Fragment implements XListView.IXListViewListener, HttpUtils.HttpListener {

    OnFragmentChangeListener mChangeListener;
    ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    XListAdapter mListAdapter;
    XListView mListView;

    View recordsTodayView;

    TextView tv_num, tv_amount;

    TextView tv_no;

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement OnFragmentChangeListener, otherwise this cast throws
        // ClassCastException when the fragment is attached.
        mChangeListener = (OnFragmentChangeListener)activity;
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and first request are made only on the first call; later calls, such as when
        // the fragment's view is recreated, reuse the kept view without sending a new request.
        if (recordsTodayView == null) {
            recordsTodayView = inflater.inflate(R.layout.fragment_records_list, null);
            tv_no = (TextView)recordsTodayView.findViewById(R.id.tv_fragment_records_no);
            // 初始化ListView
            mListView = (XListView)recordsTodayView.findViewById(R.id.list_records);

            // 初始化ListView监听
            mListView.setPullLoadEnable(false);
            mListView.setXListViewListener(this);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(getActivity(), DetailActivity.class);
                    // The clicked position is reduced by one before indexing items, so list
                    // position 1 maps to the first record; its id is sent as the trade id with
                    // detail type 1.
                    mIntent.putExtra("detail_tradeid", (String)items.get(arg2 - 1).get("id"));
                    mIntent.putExtra("detail_type", 1);
                    getActivity().startActivity(mIntent);
                }
            });

            tv_amount = (TextView)recordsTodayView.findViewById(R.id.tv_records_money);
            tv_num = (TextView)recordsTodayView.findViewById(R.id.tv_records_num);

            // The dialog opened here is closed in onPostGet when the Records_Today reply arrives.
            LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
            onRefresh();
        }

        // A kept view may still be attached to the container it was shown in before, and Android
        // refuses to add a view that already has a parent, so it is removed from the old one
        // first.
        ViewGroup parent = (ViewGroup)recordsTodayView.getParent();
        if (parent != null) {
            parent.removeView(recordsTodayView);
        }
        return recordsTodayView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPostGet(Message message) {
        switch (message.what) {
            case StaticArguments.Records_Today:
                // Every reply of this type closes the dialog and stops the list's indicators
                // before the body is checked, so a failed refresh never leaves a spinner running.
                LoadingDialog.closeDialog();
                onLoad();
                HttpResponse mHttpResponse = (HttpResponse)message.obj;
                if (HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
                    Map<String, Object> mListMap = HttpUtil.getTradeListInfo(mHttpResponse.getResponseBody());
                    // An unparsable or empty body shows a generic error toast and keeps whatever
                    // list is already shown.
                    if (mListMap == null || mListMap.isEmpty()) {
                        ShowToast.showToast(getActivity(), R.string.txt_request_error);
                        break;
                    }

                    if (mListMap.get("respCode").equals("00")) {
                        tv_no.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        List<Map<String, Object>> mList = (ArrayList<Map<String, Object>>)mListMap.get("records");
                        // Each successful reply replaces items with the parsed list and builds a
                        // new adapter, so a refresh shows exactly the server's current set rather
                        // than appending, and the count and amount update every time.
                        items = (ArrayList<Map<String, Object>>)mList;
                        mListAdapter = new XListAdapter(getActivity(), items, R.layout.item_xlistview, new String[] {
                            "asn", "amount", "recordTime", "isResearch"
                        }, new int[] {
                            R.id.tv_xlistview_one, R.id.tv_xlistview_three, R.id.tv_xlistview_four, R.id.layout_xlistview_contains
                        });
                        mListView.setAdapter(mListAdapter);
                        tv_amount.setText((String)mListMap.get("totalAmount"));
                        tv_num.setText((String)mListMap.get("total"));
                    } else {
                        // On a non-"00" code the empty-state text is shown only when no records
                        // are loaded, so a failed refresh keeps the previous list visible.
                        if (items == null || items.size() == 0) {
                            tv_no.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                        String msg = (String)mListMap.get("msg");
                        if (msg != null && !msg.isEmpty()) {
                            ShowToast.showToast(getActivity(), msg);
                        } else {
                            // With no message in the reply a generic error toast is used, so this
                            // branch always shows a toast.
                            ShowToast.showToast(getActivity(), R.string.txt_request_error);
                        }
                    }
                }
                break;
        }
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(Util.getSystemTime());
    }

    @Override
    public void onRefresh() {
        // Each refresh resends the same request, as there is no offset or filter state to reset.
        getTodayRecords();
    }

    @Override
    public void onLoadMore() {

    }

    private void getTodayRecords() {
        // The MAC key and phone number are read from UserInfo at send time, so a refresh uses
        // whatever the stored user holds then.
        String mackey = UserInfo.getInfo().getMacKey();
        String telNo = UserInfo.getInfo().getTelNo();
        String signature = "";
        try {
            // The signature is the MD5 of the phone number followed by the MAC key; if hashing
            // throws, the trace is printed and the request still goes out with an empty signature.
            signature = Util.calcMD5(telNo + mackey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("telNo", telNo);
        mMap.put("signature", signature);
        // Only telNo and signature are sent, and the reply returns to onPostGet tagged
        // Records_Today.
        HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp() + HttpURL.getTodayTradList, mMap), this,
            StaticArguments.Records_Today);

    }

    @Override
    public void onPreGet() {
    }

}
