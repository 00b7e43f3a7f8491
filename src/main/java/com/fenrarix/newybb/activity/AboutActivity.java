/*
 * About screen: shows the installed version name, opens ServiceActivity from the service row, and
 * asks the server for the latest version. The check runs once on create and again each time the
 * update row is tapped. HttpUtils.httpGet takes this activity as its listener and
 * About_Check_Version as its tag, and the reply comes back in onPostGet. There, an empty reply
 * becomes a toast and a newer server version opens the update dialog. The dialog opens the
 * download link and also starts a NotificationUpdate download.
 */
package com.fenrarix.newybb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.newybb.db.VersionInfo;
import com.fenrarix.newybb.services.NotificationUpdate;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.util.HashMap;
import java.util.Map;

/*
 * 关于
 */

public class AboutActivity extends FragmentActivity implements HttpUtils.HttpListener, View.OnClickListener {

    View actionBar;
    TextView tv_title;
    ImageView img_left;
    // 内容
    RelativeLayout layout_service, layout_update;
    TextView tv_version, tv_update;
    // 数据
    VersionInfo mVersionInfo;
    // 是否自动检查
    boolean isAuto = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initActionbar();
        initView();
        // Runs after initView, so the update check starts with the version label already filled
        // in.
        checkVersion();
    }

    private void initView() {
        layout_service = (RelativeLayout) findViewById(R.id.layout_about_service);
        layout_update = (RelativeLayout) findViewById(R.id.layout_about_update);
        tv_update = (TextView) findViewById(R.id.tv_about_update);
        layout_service.setOnClickListener(this);
        layout_update.setOnClickListener(this);
        tv_version = (TextView) findViewById(R.id.tv_about_version);
        tv_version.setText(Util.getVerName(this));
    }

    /**
     * 初始化标题
     */
    private void initActionbar() {
        actionBar = findViewById(R.id.include_actionbar);
        actionBar.setVisibility(View.VISIBLE);
        tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
        img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
        img_left.setVisibility(View.VISIBLE);
        initTilte();
    }

    /**
     * 标题内容
     */
    private void initTilte() {
        tv_title.setText(R.string.tv_setting_adout);
        img_left.setOnClickListener(this);
    }

    /**
     * 点击事件
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_action_left:
            finish();
            break;
        case R.id.layout_about_service:
            Intent mServiceIntent = new Intent();
            mServiceIntent.setClass(this, ServiceActivity.class);
            startActivity(mServiceIntent);
            break;
        case R.id.layout_about_update:
            isAuto = false;
            // The loading dialog is shown only for a manual check; onPostGet closes it whichever
            // way the check ends.
            LoadingDialog.showDialog(this, R.string.txt_loading, false);
            checkVersion();
            break;
        }

    }

    /**
     * 检查版本
     */
    public void checkVersion() {
        Map<String, String> mHttpMap = new HashMap<String, String>();
        // The device's ANDROID_ID is sent as the uniqueId query parameter.
        mHttpMap.put("uniqueId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        // The About_Check_Version tag is what onPostGet switches on to recognise this reply.
        HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.new_check_version, mHttpMap), this, StaticArguments.About_Check_Version);
    }

    @Override
    public void onPreGet() {

    }

    @Override
    public void onPostGet(Message message) {
        switch (message.what) {
        case StaticArguments.About_Check_Version:
            LoadingDialog.closeDialog();
            HttpResponse mHttpResponse = (HttpResponse) message.obj;
            // A null response or empty body is treated as failure; the toast depends on the
            // network state: a request error when a network is active and available, otherwise a
            // network error.
            if (mHttpResponse == null || StringUtils.isEmpty(mHttpResponse.getResponseBody())) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (mConnectivityManager.getActiveNetworkInfo() != null && mConnectivityManager.getActiveNetworkInfo().isAvailable()) {
                    ShowToast.showToast(AboutActivity.this, getResources().getString(R.string.txt_request_error));
                } else {
                    ShowToast.showToast(AboutActivity.this, getResources().getString(R.string.txt_web_error));
                }
                return;
            }
            // 解析返回结果
            mVersionInfo = HttpUtil.getServerVersion(mHttpResponse.getResponseBody(), this);
            // The comparison runs only when the parsed info exists, flag is true and verCode is
            // non-empty; otherwise nothing is shown.
            if (mVersionInfo != null && mVersionInfo.isFlag() && mVersionInfo.getVerCode() != null
                    && !"".equals(mVersionInfo.getVerCode())) {
                // verCode is parsed with Double.valueOf, so non-numeric text throws
                // NumberFormatException. Example: a server "12" against a local code of 11
                // compares 12.0 > 11.0 and opens the dialog, while an equal code does not.
                if (Double.valueOf(mVersionInfo.getVerCode()) > (float) Util.getVerCode(this)) {
                    // 提示用户
                    LoadingDialog.closeDialog();
                    showVersionDialog();
                    return;
                } else {
                    // When the server version is not newer, mustUp is cleared on the parsed info.
                    mVersionInfo.setMustUp(false);
                }
            }
            break;
        }

    }

    private void showVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.txt_about_dialong_title);
        builder.setMessage(mVersionInfo.getUpdate());
        builder.setPositiveButton(R.string.txt_about_dialong_sure, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // apkname is used as a URI, opened in a viewer, stored with Util.setAppUrl, and
                // then a NotificationUpdate download is started, all in that order.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mVersionInfo.getApkname()));
                startActivity(myIntent);
                Util.setAppUrl(mVersionInfo.getApkname());
                NotificationUpdate mNotificationUpdate = new NotificationUpdate(AboutActivity.this);
                mNotificationUpdate.startDownLoad();
            }
        });
        // A required update makes the dialog non-cancelable and gives it no cancel button.
        // Otherwise a neutral button with a null listener just closes the dialog.
        if (mVersionInfo.isMustUp()) {
            builder.setCancelable(false);
        } else {
            builder.setNeutralButton(R.string.txt_dialog_cancle, null);
        }
        AlertDialog mAlertDialog = builder.create();
        // Any exception from show, such as one raised after the activity's window is gone, is
        // swallowed, and no dialog appears.
        try {
            mAlertDialog.show();
        } catch (Exception e) {
        }
    }
}
