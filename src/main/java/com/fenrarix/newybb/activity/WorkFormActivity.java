/*
 * Runs a work-order flow inside one fragment container, swapping fragments when child fragments or
 * the category dialog report events through callbacks. The records list opens a detail screen
 * (step 1), and the title's right button opens a category dialog whose choice opens a question
 * list (step 2), which leads to a fill-in form (step 3). The shared step field picks the title,
 * what the right button does, how back unwinds the back stack and which fragment gets camera or
 * picker results. Categories are fetched over HTTP on every resume into a list that the dialog
 * adapter shares.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.customview.WorkFormQuestionTypeDialog;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.listener.onFlagItemSeleteListener;
import com.fenrarix.newybb.adapter.XListBaseAdapter;
import com.fenrarix.newybb.fragment.WorkFormDetailFragment;
import com.fenrarix.newybb.fragment.WorkFormQuestionFragment;
import com.fenrarix.newybb.fragment.WorkFormQuestionListFragment;
import com.fenrarix.newybb.fragment.WorkFormRecordsFragment;
import com.fenrarix.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工单
 */
public class WorkFormActivity extends FragmentActivity implements View.OnClickListener, OnFragmentChangeListener, onFlagItemSeleteListener, HttpUtils.HttpListener {

    View actionBar;
    TextView tv_title, tv_right;
    ImageView img_left;
    /**
     * step indexes currTitle directly, so it must stay between 0 and 3; only onChange,
     * onItemSelete and back change it, and each change is followed by initTilte.
     */
    int step = 0; // step 0,我的工单  step 1,工单详情 step 2,问题列表 step 3,填写信息
    /**
     * Entry order must match the step values, because the title is read as currTitle[step].
     */
    String[] currTitle = new String[]{"我的工单","工单详情","问题列表","填写信息"};

    /**
     * Each navigation creates a new instance and overwrites these references, so onClick and
     * onActivityResult reach the fragment shown most recently.
     */
    WorkFormRecordsFragment mRecordsFragment;     // 我的工单
    WorkFormDetailFragment mDetailFragment;       // 工单详情
    WorkFormQuestionListFragment mListFragment;
    WorkFormQuestionFragment mQuestionFragment;

    /**
     * The same list object goes to the adapter and to every dialog, so refilling it in place
     * updates an open dialog without handing over a new list.
     */
    List<Map<String,String>> mTypeList = new ArrayList<>();   // 工单分类
    XListBaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //this should be called before add the content of layout view
        super.onCreate(savedInstanceState);

        hideStatusBar();

        setContentView(R.layout.activity_parent);

        initActionbar();

        initFragment();

        // The adapter must exist before onResume runs getQuestionType, because onPostGet calls
        // notifyDataSetChanged on it.
        iniDialog();
    }

    private void hideStatusBar(){
        // The translucent status flag is only applied on API level 19 or higher.
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void initActionbar(){
        actionBar = findViewById(R.id.include_actionbar);
        actionBar.setVisibility(View.VISIBLE);
        tv_title = (TextView)actionBar.findViewById(R.id.tv_action_title);
        img_left = (ImageView)actionBar.findViewById(R.id.img_action_left);
        tv_right = (TextView) actionBar.findViewById(R.id.tv_action_right);
        tv_right.setOnClickListener(this);
        img_left.setVisibility(View.VISIBLE);
        img_left.setOnClickListener(this);
        // step is still 0 here, so the first title is the records title with the submit button
        // shown.
        initTilte();
    }

    private void initTilte(){
        tv_right.setVisibility(View.VISIBLE);
        tv_title.setText(currTitle[step]);
        // Only the records screen offers submit; the detail screen can show the button again as a
        // close button through WORKFORM_SHOWCLOSE.
        if(step == 0){    // 显示提交工单
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText("提交工单");
        }else{
            tv_right.setVisibility(View.GONE);
        }
    }

    private void initFragment(){
        mRecordsFragment = new WorkFormRecordsFragment();
        // The first fragment is added without addToBackStack, so the back-stack count covers only
        // screens pushed later, and popping them all returns to this list.
        getSupportFragmentManager().beginTransaction().add(R.id.layout_parent_fragmenthost, mRecordsFragment).commitAllowingStateLoss();
    }

    // 工单类型选择对话框的适配器
    private void iniDialog(){
        // Each category map's "title" value is bound to the item's text view.
        mAdapter = new XListBaseAdapter(this, mTypeList, R.layout.item_dialog_flag, new String[]{"title"}, new int[]{R.id.tv_item_dialog_zone});
    }

    @Override
    public void onChange(Message msg) {
        switch (msg.what) {
            case StaticArguments.WORKFORM_DETAIL: // 我的工单 -> 工单详情
                Bundle myBundle = new Bundle();
                // The message object is cast to String and passed to the detail fragment as its
                // "id" argument.
                myBundle.putString("id", (String) msg.obj);
                mDetailFragment = new WorkFormDetailFragment();
                mDetailFragment.setArguments(myBundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.layout_parent_fragmenthost, mDetailFragment);
                // Each pushed screen goes on the back stack so back() can count and pop it.
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();

                step = 1;
                initTilte();
                break;

            case StaticArguments.WORKFORM_QUESTION:   // 填写工单信息
                mQuestionFragment = new WorkFormQuestionFragment();
                // The sender's data bundle is handed unchanged to the form fragment as its
                // arguments.
                Bundle mBundle = msg.getData();
                mQuestionFragment.setArguments(mBundle);
                FragmentTransaction mQuestionTransaction = getSupportFragmentManager().beginTransaction();
                mQuestionTransaction.replace(R.id.layout_parent_fragmenthost, mQuestionFragment);
                mQuestionTransaction.addToBackStack(null);
                mQuestionTransaction.commitAllowingStateLoss();

                step = 3;
                initTilte();
                break;

            case StaticArguments.WORKFORM_RECORDS:  // 提交成功, 返回刷新我的工单
                step = 0;

                // popBackStack removes one entry per call, so calling it once per counted entry
                // unwinds every pushed screen back to the records list.
                int num = getSupportFragmentManager().getBackStackEntryCount();
                for(int i=0; i<num; i++) {
                    getSupportFragmentManager().popBackStack();
                }

                // The records list reloads so a newly submitted order appears.
                if(mRecordsFragment != null)
                    mRecordsFragment.onRefresh();

                initTilte();
                break;
            // The detail fragment toggles the close button; a tap on it while step is 1 is routed
            // to that fragment's showCloseDialog.
            case StaticArguments.WORKFORM_SHOWCLOSE: // 显示标题右按钮
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText("关闭工单");
                break;
            case StaticArguments.WORKFORM_HIDECLOSE: // 隐藏标题右按钮
                tv_right.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Categories are fetched before super.onResume on every resume, so returning to this
        // activity refreshes them.
        getQuestionType();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_action_left:
                back();
                break;
            case R.id.tv_action_right:
                if(step == 0){  // 我的工单页 -> 点击提交工单
                    // The dialog gets the shared adapter and list plus this activity as its
                    // listener, so a chosen category arrives in onItemSelete tagged WORKFORM_LIST.
                    WorkFormQuestionTypeDialog mDialog = new WorkFormQuestionTypeDialog(this, mAdapter, StaticArguments.WORKFORM_LIST, mTypeList, this);
                    mDialog.showDialog();

                    // If nothing has loaded yet, the dialog opens empty and a new fetch fills it
                    // once onPostGet refills the shared list.
                    if(mTypeList.size() == 0)
                        getQuestionType();
                }else if(step == 1){ // 工单详情页 -> 点击关闭工单
                    if(mDetailFragment != null)
                        mDetailFragment.showCloseDialog();
                }
                break;
        }
    }

    public void back(){
        switch (step) {
            case 0: // 我的工单 -> 返回Main Activity
                finish();
                break;
            case 1: // 工单详情 -> 我的工单，或，返回Main Activity
                // From detail every pushed entry is popped and step returns to 0; with an empty
                // stack the activity closes.
                int num = getSupportFragmentManager().getBackStackEntryCount();
                if (num > 0) {
                    for(int i=0; i<num; i++) {
                        getSupportFragmentManager().popBackStack();
                    }
                    step = 0;
                    initTilte();
                } else {
                    finish();
                }
                break;
            case 2: // 工单问题分类 -> 我的工单，或，返回Main Activity
                // Same unwinding as step 1: the question list and anything above it are popped
                // back to records.
                int cnt = getSupportFragmentManager().getBackStackEntryCount();
                if (cnt > 0) {
                    for(int i=0; i<cnt; i++) {
                        getSupportFragmentManager().popBackStack();
                    }

                    step = 0;
                    initTilte();
                } else {
                    finish();
                }
                break;
            case 3: // 填写信息 -> 工单问题分类，或，返回Main Activity
                int count = getSupportFragmentManager().getBackStackEntryCount();
                if (count > 0) {
                    // Only the top entry is popped and step set to 2, so the screen under the form
                    // shows with the question-list title.
                    getSupportFragmentManager().popBackStack();
                    step = 2;
                    initTilte();
                } else {
                    finish();
                }
                break;
        }
    }

    // handling hardware key event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only when back() calls
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据工单分类，获取问题列表
     */
    @Override
    public void onItemSelete(Message msg) {
        switch (msg.what) {
            case StaticArguments.WORKFORM_LIST:
                // The selected item is a category map; its "id" value becomes the question list's
                // "id" argument.
                Map mType = (Map)msg.obj;
                String mKey = (String) mType.get("id");
                mListFragment = new WorkFormQuestionListFragment();
                Bundle mBundle = new Bundle();
                mBundle.putString("id", mKey);
                mListFragment.setArguments(mBundle);
                FragmentTransaction mListTransaction = getSupportFragmentManager().beginTransaction();
                mListTransaction.replace(R.id.layout_parent_fragmenthost, mListFragment);
                mListTransaction.addToBackStack(null);
                mListTransaction.commitAllowingStateLoss();

                step = 2;
                initTilte();
                break;
        }
    }

    /**
     * 获取问题分类
     */
    private void getQuestionType(){
        String URL = "http://server.example:26008/api/jupos/workorder/query_categories_list.html";
        // WORKFORM_QUESTION doubles as the request code, and onPostGet matches the reply on the
        // same what value.
        HttpUtils.httpGet(URL,this, StaticArguments.WORKFORM_QUESTION);
    }

    @Override
    public void onPreGet() {

    }

    @Override
    public void onPostGet(Message msg) {
        switch (msg.what) {
            case StaticArguments.WORKFORM_QUESTION: // 问题分类
                HttpResponse mHttpResponse = (HttpResponse)msg.obj;
                // A null reply or empty body leaves the current categories unchanged.
                if(mHttpResponse == null || StringUtils.isEmpty(mHttpResponse.getResponseBody()))
                    break;

                Map<String, Object> mMap = HttpUtil.getWorkFormQuestionType(mHttpResponse.getResponseBody());

                if(mMap == null || mMap.isEmpty())
                    break;

                // Only respCode "00" counts as success; any other code leaves the list as it was.
                if (mMap.get("respCode").equals("00")) {
                    // The category list is read through a raw cast, so its elements are assumed to
                    // be string maps.
                    List<Map<String, String>> mList = (ArrayList)mMap.get("cateGoriesList");

                    if(mList != null && mList.size() != 0){
                        // The list is refilled in place only when the server returns a
                        // non-empty list. Otherwise the previous categories stay. A dialog
                        // already open shares this list and adapter, so it shows them too.
                        mTypeList.clear();
                        mTypeList.addAll(mList);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    break;
                }

                break;
        }
    }

    /**
     * 照相回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        // Only the file-select request code is handled here; other codes fall through to super.
        switch (requestCode) {
            case StaticArguments.File_Selete:
                if(resultCode == RESULT_OK){    // 拍照或选择照片成功

                    // step decides which fragment's upload handler gets the image, so a result
                    // that arrives at step 0 or 2 is ignored.
                    if(step == 3){ // Activity处于创建Ticket
                        if(mQuestionFragment != null && mQuestionFragment.mUploadHandler != null)
                            mQuestionFragment.mUploadHandler.onResult(resultCode, imageReturnedIntent);
                    }else if(step == 1){ // Activity点击了Detail,正在等待回调
                        if(mDetailFragment != null && mDetailFragment.mUploadHandler != null)
                            mDetailFragment.mUploadHandler.onResult(resultCode, imageReturnedIntent);
                    }
                    break;
                }else if(resultCode == StaticArguments.FILE_NONE){
                    ShowToast.showToast(this, "请检查是否有摄像头，或者摄像头权限是否已打开");
                }
                break;
        }

        // super.onActivityResult runs for every request code, including the file-select one.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }
}
