/*
 * Lets the user enter a top-up amount, choose between the WeChat and ali payment paths, see a fee
 * quote, and then pay. A click on the submit button reads the trimmed amount, shows a loading
 * dialog and calls createWeChatOrderFormArg or searchAliPayFee. Both convert the amount to integer
 * cents, sign it with the phone number and send a GET whose reply comes back to onPostGet under a
 * request code. onPostGet closes the loading dialog and opens a fee dialog. Confirming the ali
 * dialog requests a cashier URL and loads it in the WebView; confirming the WeChat dialog passes
 * the order fields to Method.start.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.app.YbbApplication;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.PreferencesUtils;
import com.fenrarix.utils.Util;
import com.fenrarix.wechatpay.Method;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class AccountPutinmoneyActivity extends Activity implements View.OnClickListener,
        HttpUtils.HttpListener {

    /**
     * Payment choice: "0" means WeChat and "1" means ali. It is read only when flag_weixin is
     * "00"; otherwise the submit button always takes the ali path.
     */
    private String putmoneytype = "0";
    private ImageView img_action_left;
    private TextView tv_action_title, tv_btn_putinmoney;
    private EditText et_putin_moneynumber;
    private YbbApplication ybbApplication;
    /**
     * trimfee keeps the last submitted text, because the ali dialog's confirm button sends it
     * again to getalipayUrl. signature is overwritten by each request method before it is sent.
     */
    private String trimfee, signature;
    private WebView putinmoney_webview;
    /**
     * amount is the parsed amount in currency units. aliFee is the raw fee from the server, which
     * showAliDialog divides by 100 for display.
     */
    private double amount,aliFee;
    /**
     * Result of the most recent parse, set again on every call to searchAliPayFee or
     * createWeChatOrderFormArg.
     */
    private boolean panduan;
    private RelativeLayout rl_alipay,rl_wechatpay;
    private ImageView iv_alipay_checkicon,iv_wechat_checkicon;
    private Dialog myDialog,alimyDialog;
    /**
     * The default is replaced in onCreate by the value from UserInfo, so only that stored value
     * matters.
     */
    private String flag_weixin="01";
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_accountputinmoney);
        ybbApplication = (YbbApplication) getApplication();
        // Paired with setInputListnull in onDestroy.
        ybbApplication.addPutInMoneyToActivity(this);
        tv_btn_putinmoney = (TextView) findViewById(R.id.tv_btn_putinmoney);
        et_putin_moneynumber = (EditText) findViewById(R.id.et_putin_moneynumber);
        putinmoney_webview = (WebView) findViewById(R.id.putinmoney_webview);
        // Cookies are enabled before any page loads, so the cashier page that onPostGet later
        // opens in putinmoney_webview can keep its session.
        CookieManager.getInstance().setAcceptCookie(true);
        tv_btn_putinmoney.setOnClickListener(this);
        et_putin_moneynumber.setInputType(InputType.TYPE_CLASS_PHONE);
        // Only digits and '.' can be typed, but text such as "1..2" is still possible.
        // Double.parseDouble then rejects it and the request methods show an error toast.
        et_putin_moneynumber.setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '.'};
                return numberChars;
            }
        });
        initTilte();
        rl_alipay= (RelativeLayout) findViewById(R.id.rl_alipay);
        rl_wechatpay= (RelativeLayout) findViewById(R.id.rl_wechatpay);
        iv_alipay_checkicon= (ImageView) findViewById(R.id.iv_alipay_checkicon);
        iv_wechat_checkicon= (ImageView) findViewById(R.id.iv_wechat_checkicon);
        rl_alipay.setOnClickListener(this);
        rl_wechatpay.setOnClickListener(this);
        // With "00", the WeChat row is shown and preselected, matching the default putmoneytype
        // "0". Any other value hides the row and marks ali as checked.
        flag_weixin = UserInfo.getInfo().getFlag_weixin();
        if("00".equals(flag_weixin)){
            rl_wechatpay.setVisibility(View.VISIBLE);
            iv_wechat_checkicon.setImageResource(R.drawable.paytype_checked);
            iv_alipay_checkicon.setImageResource(R.drawable.paytype_unchecked);
        }else {
            iv_wechat_checkicon.setImageResource(R.drawable.paytype_unchecked);
            iv_alipay_checkicon.setImageResource(R.drawable.paytype_checked);
            rl_wechatpay.setVisibility(View.GONE);
        }
    }

    public void initTilte() {
        tv_action_title = (TextView) findViewById(R.id.tv_action_title);
        img_action_left = (ImageView) findViewById(R.id.img_action_left);
        tv_action_title.setVisibility(View.VISIBLE);
        img_action_left.setVisibility(View.VISIBLE);
        img_action_left.setOnClickListener(this);
        tv_action_title.setText("充值");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_action_left:
                finish();
                break;
            case R.id.rl_wechatpay:
                putmoneytype="0";
                iv_alipay_checkicon.setImageResource(R.drawable.paytype_unchecked);
                iv_wechat_checkicon.setImageResource(R.drawable.paytype_checked);
                break;
            case R.id.rl_alipay:
                putmoneytype="1";
                iv_wechat_checkicon.setImageResource(R.drawable.paytype_unchecked);
                iv_alipay_checkicon.setImageResource(R.drawable.paytype_checked);
                break;
            case R.id.tv_btn_putinmoney:
                trimfee = et_putin_moneynumber.getText().toString().trim();
                // Only an empty string is caught here. Text that is not a number passes and is
                // rejected by the parse in the request method, which also closes the loading
                // dialog opened below.
                if (!"".equals(trimfee)) {
                    // The loading dialog is closed either on the parse-error branch or at the
                    // start of each case in onPostGet.
                    LoadingDialog.showDialog(AccountPutinmoneyActivity.this, "请稍等...", true);
                    if("00".equals(flag_weixin)){
                        if("0".equals(putmoneytype)){
                            createWeChatOrderFormArg(trimfee);
                        }else if("1".equals(putmoneytype)){
                            searchAliPayFee(trimfee);
                        }
                    }else {
                        searchAliPayFee(trimfee);
                    }
                }else{
                    Toast.makeText(AccountPutinmoneyActivity.this,"请填写充值金额",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void searchAliPayFee(final String fee) {
        try {
            // A catch of Exception covers NumberFormatException, and also a null fee.
            amount = Double.parseDouble(fee);
            panduan = true;
        } catch (Exception e) {
            panduan = false;
        }
        if (panduan) {
            // Converts to cents. "12.34" gives 1234.0 and then 1234; "0.015" gives 1.5, which
            // rounds to 2. Math.round returns a long, so amounts above about 21 million overflow
            // when narrowed to int.
            int realfee = (int) Math.round(amount * 100);
            try {
                // The MD5 input is exactly "realfee=<cents>&telNo=<telNo>", the same in both
                // request methods. If calcMD5 throws, signature keeps its previous value.
                signature = Util.calcMD5("realfee=" + realfee + "&telNo="
                        + UserInfo.getInfo().getTelNo());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("telNo", UserInfo.getInfo().getTelNo());
            map.put("realfee", realfee + "");
            map.put("signature", signature);
            // The reply is delivered to onPostGet with what set to SEARCHER_ALIFEE.
            HttpUtils.httpGet(HttpUtils.getUrlWithParas("http://gateway.example:9466/service2/getalifee.htm", map), this,
                    StaticArguments.SEARCHER_ALIFEE);
        } else {
            LoadingDialog.closeDialog();
            Toast.makeText(AccountPutinmoneyActivity.this, "请填写正确的充值金额", Toast.LENGTH_SHORT).show();
        }
    }

    //微信
    private void createWeChatOrderFormArg(final String fee) {
        // Same parse, cents conversion and signing as searchAliPayFee, but it calls a different
        // endpoint. The reply, under PHONE_WECHAT_ORDERFORM, carries the order fields that
        // showDialog passes on.
        try {
            amount = Double.parseDouble(fee);
            panduan = true;
        } catch (Exception e) {
            panduan = false;
        }
        if (panduan) {
            int realfee = (int) Math.round(amount * 100);
            try {
                signature = Util.calcMD5("realfee=" + realfee +
                        "&telNo=" + UserInfo.getInfo().getTelNo());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("telNo", UserInfo.getInfo().getTelNo());
            map.put("realfee", realfee + "");
            map.put("signature", signature);
            HttpUtils.httpGet(HttpUtils.getUrlWithParas("http://gateway.example:9466/service2/p2pfeewxpay.htm", map), this,
                    StaticArguments.PHONE_WECHAT_ORDERFORM);
        } else {
            LoadingDialog.closeDialog();
            Toast.makeText(AccountPutinmoneyActivity.this, "请填写正确的充值金额", Toast.LENGTH_SHORT).show();
        }
    }

    //请求支付宝收银台的url
    public void getalipayUrl(String putmoney) {
        // Sends merchantId and total_fee with no signature. total_fee is the raw trimmed text in
        // currency units, not the cents value used by the other requests.
        Map<String, String> map = new HashMap<String, String>();
        map.put("merchantId", UserInfo.getInfo().getMerchantId());
        map.put("total_fee", putmoney);
        HttpUtils.httpGet(HttpUtils.getUrlWithParas("https://cashier.example/api/alipay/quick_cashier.htm", map), this,
                StaticArguments.CODE_ALI_HTTP);
    }

    @Override
    public void onPreGet() {
    }

    @Override
    public void onPostGet(Message message) {
        // Every case closes the loading dialog first, so a failed or unknown reply never leaves it
        // showing.
        switch (message.what) {
            case StaticArguments.PHONE_WECHAT_ORDERFORM:
                LoadingDialog.closeDialog();
                HttpResponse myWechatResponse = (HttpResponse) message.obj;
                // The body is parsed only if HttpUtil.isHttpGet accepts the response.
                if (HttpUtil.isHttpGet(this, myWechatResponse)) {
                    Map<String, String> mWechatMap = HttpUtil.getWeChatPay(myWechatResponse.getResponseBody());
                    if (mWechatMap == null) {
                        ShowToast.showToast(this, R.string.txt_request_error);
                    } else if (mWechatMap.get("respCode").equals("00")) {
                        showDialog(mWechatMap);
                    } else {
                        ShowToast.showToast(this, mWechatMap.get("msg"));
                    }
                }
                break;
            case StaticArguments.CODE_ALI_HTTP:
                LoadingDialog.closeDialog();
                HttpResponse myALIResponse = (HttpResponse) message.obj;
                // Unlike the other cases, this one skips the isHttpGet check. If the map is null,
                // nothing is shown.
                Map<String, String> myaliWebUrl = HttpUtil.getAliWebUrl(myALIResponse.getResponseBody());
                if (myaliWebUrl != null) {
                    if ("SUCCESS".equals(myaliWebUrl.get("return_code"))) {
                        // The WebView is configured only on success, and configured again on each
                        // successful reply, before code_url is loaded.
                        WebSettings webSettings = putinmoney_webview.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setAllowFileAccess(true);
                        webSettings.setBuiltInZoomControls(true);
                        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存，只从网络获取数据.
                        webSettings.setDomStorageEnabled(true);//用于H5缓存
						/*启用地理定位*/
                        webSettings.setGeolocationEnabled(true);
                        putinmoney_webview.setWebChromeClient(new WebChromeClient());
                        putinmoney_webview.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // A URL that contains the startapp path is turned into an intent
                                // and passed to another app. Clearing the component and adding
                                // BROWSABLE keep it a browsable launch. If no app handles it, the
                                // exception is swallowed and the page stays. Any other link loads
                                // in this same WebView.
                                if (parseScheme(url)) {
                                    try {
                                        Uri.parse(url);
                                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                        intent.setComponent(null);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    /*网页中的链接跳转*/
                                    view.loadUrl(url);
                                }
                                return true;
                            }
                        });
                        putinmoney_webview.loadUrl(myaliWebUrl.get("code_url"));
                    } else {
                        Toast.makeText(AccountPutinmoneyActivity.this, myaliWebUrl.get("return_msg"), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case StaticArguments.SEARCHER_ALIFEE:
                LoadingDialog.closeDialog();
                HttpResponse myAliFeeResponse = (HttpResponse) message.obj;
                if (HttpUtil.isHttpGet(this, myAliFeeResponse)) {
                    String message2 = myAliFeeResponse.getResponseBody();
                    Log.i("TAG---->fee","message"+message2);
                    Map<String, String> aliFeeHttp = HttpUtil.getAliFeeHttp(message2);
                    if (aliFeeHttp == null) {
                        ShowToast.showToast(this, R.string.txt_request_error);
                    } else if (aliFeeHttp.get("respCode").equals("00")) {
                        showAliDialog(aliFeeHttp);
                    } else {
                        ShowToast.showToast(this, aliFeeHttp.get("msg"));
                    }
                }
                break;
        }
    }

    //显示支付宝对话框
    public void showAliDialog(Map<String, String> mWechatMap) {
        // Uses the shared exit-dialog layout as a confirmation dialog. Confirming shows the
        // loading dialog again and requests the cashier URL with trimfee, which leads to the
        // CODE_ALI_HTTP case.
        alimyDialog = new Dialog(this, R.style.customDialog);
        alimyDialog.setContentView(R.layout.dialog_exit);
        final TextView tv_dialog_message = (TextView) alimyDialog
                .findViewById(R.id.tv_dialog_message);
        aliFee = Double.parseDouble(mWechatMap.get("fee"));
        // The fee is scaled for display: a fee of "250" is shown as 2.5.
        double finalfee=aliFee/100;
        Log.i("TAG---->","alifee"+finalfee+"yuanshi"+mWechatMap.get("fee"));
        tv_dialog_message.setText("充值手续费为  ¥" + finalfee + "元");
        Button btn_cancle = (Button) alimyDialog.findViewById(R.id.btn_dialog_cancle);
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alimyDialog.dismiss();
            }
        });
        Button btn_sure = (Button) alimyDialog.findViewById(R.id.btn_dialog_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.showDialog(AccountPutinmoneyActivity.this, "请稍等...", true);
                getalipayUrl(trimfee);
                alimyDialog.dismiss();
            }
        });
        alimyDialog.show();
    }

    //显示微信对话框
    public void showDialog(Map<String, String> mWechatMap) {
        // Shows the fee exactly as the server returned it, without the division by 100 used in
        // showAliDialog.
        myDialog = new Dialog(this, R.style.customDialog);
        myDialog.setContentView(R.layout.dialog_exit);
        final TextView tv_dialog_message = (TextView) myDialog
                .findViewById(R.id.tv_dialog_message);
        tv_dialog_message.setText("充值手续费为  ¥" + mWechatMap.get("fee") + "元");
        Button btn_cancle = (Button) myDialog.findViewById(R.id.btn_dialog_cancle);
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        Button btn_sure = (Button) myDialog.findViewById(R.id.btn_dialog_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "weChat" preference is written before Method.start is called, so it is
                // already set when payment begins.
                PreferencesUtils.putInt(AccountPutinmoneyActivity.this,"weChat",1);
                Method method = Method.getMethod();
                // Passes seven fields from the order reply, in the order start expects.
                method.start(AccountPutinmoneyActivity.this, mWechatMap.get("out_trade_no"),
                        mWechatMap.get("merchantId"), mWechatMap.get("total_fee"),
                        mWechatMap.get("sub_mch_notify_url"), mWechatMap.get("body"),
                        mWechatMap.get("nonce_str"), mWechatMap.get("sign"));
                myDialog.dismiss();
                LoadingDialog.showDialog(AccountPutinmoneyActivity.this,"请稍等...",true);
            }
        });
        myDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reverses the registration made in onCreate through addPutInMoneyToActivity.
        ybbApplication.setInputListnull();
    }

    /*判断是否是"支付宝"的链接地址*/
    public boolean parseScheme(String url) {
        // A plain substring test, so the path can appear anywhere in the URL, including in a query
        // string.
        return url.contains("platformapi/startapp");
    }
}
