/*
 * Lets the user choose one of four payment methods for an amount passed in the launching Intent,
 * then starts that payment. initview reads the phone number, amount, trade type, trade id and the
 * "ADD" list from the extras. onClick records the chosen method in pay_type and swaps the check
 * icons; the submit button then branches on pay_type. The WeChat path sends a signed GET request
 * whose reply arrives in onPostGet, which hands the returned order fields to Method.start. The NFC
 * path starts NFCPayActivity with request code 1113, and onActivityResult passes its result back
 * to this activity's caller and may open RechargePhoneSuccessful.
 */
package com.fenrarix.newybb.activity;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.app.YbbApplication;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.ArgumentInfo;
import com.fenrarix.newybb.db.QuickInfo;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.PreferencesUtils;
import com.fenrarix.utils.Util;
import com.fenrarix.wechatpay.Method;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PayTypeChooseActivity extends FragmentActivity implements View.OnClickListener, OnFragmentChangeListener,HttpUtils.HttpListener {

    private View actionBar;
    private View rl_paytype_yue, rl_paytype_wechat, rl_paytype_kuaijie, rl_paytype_nfc;
    private TextView tv_title, tv_paytype_submit, tv_paytype_zhifumoney;
    private ImageView img_left, iv_paytype_choose_weixin, iv_paytype_choose_yue, iv_paytype_choose_kuaijie, iv_paytype_choose_nfc;
    /**
     * amount is the yuan amount as a decimal string, shown on screen and sent on; phonenumber is
     * the number being paid for.
     */
    private String amount, phonenumber, tradeId;
    private int trade_type;//交易类型
    private Intent mIntent;
    private ArrayList<String> nList;
    /**
     * An int field starts at 0, so pressing submit without picking a row takes the balance branch
     * and only shows its toast.
     */
    private int pay_type;//支付方式
    /**
     * Holds the MD5 computed in createWeChatOrderFormArg and sent as the "signature" parameter.
     */
    private String signature;//签名
    private YbbApplication yBBApplication;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_paytypechoose);
        yBBApplication = YbbApplication.getInstance(getApplication());
        yBBApplication.addPayChooseToActivity(this);
        initview();

    }

    private void initview() {
        rl_paytype_yue = findViewById(R.id.rl_paytype_yue);
        rl_paytype_wechat = findViewById(R.id.rl_paytype_wechat);
        rl_paytype_kuaijie = findViewById(R.id.rl_paytype_kuaijie);
        rl_paytype_nfc = findViewById(R.id.rl_paytype_nfc);
        tv_paytype_zhifumoney = (TextView) findViewById(R.id.tv_paytype_zhifumoney);
        iv_paytype_choose_kuaijie = (ImageView) findViewById(R.id.iv_paytype_choose_kuaijie);
        iv_paytype_choose_nfc = (ImageView) findViewById(R.id.iv_paytype_choose_nfc);
        iv_paytype_choose_weixin = (ImageView) findViewById(R.id.iv_paytype_choose_weixin);
        iv_paytype_choose_yue = (ImageView) findViewById(R.id.iv_paytype_choose_yue);
        tv_paytype_submit = (TextView) findViewById(R.id.tv_paytype_submit);

        tv_paytype_submit.setOnClickListener(this);
        rl_paytype_kuaijie.setOnClickListener(this);
        rl_paytype_yue.setOnClickListener(this);
        rl_paytype_wechat.setOnClickListener(this);
        rl_paytype_nfc.setOnClickListener(this);
        initActionbar();
        // Extras are read only when present; without them amount, phonenumber and tradeId stay
        // null.
        if(getIntent().getExtras()!=null){
            Bundle bundle=getIntent().getExtras();
            phonenumber=bundle.getString("phonenumber");
            amount=bundle.getString("amount");
            trade_type=bundle.getInt("tradeType");
            // For trade type 2 the amount is forced to "0.00", both on screen and in what is
            // submitted, so the WeChat path computes a realfee of 0.
            if(trade_type==2){
                amount="0.00";
            }
            tradeId=bundle.getString("tradeId");
            // The "ADD" list is not used here; it is only forwarded to NFCPayActivity.
            nList=bundle.getStringArrayList("ADD");
            tv_paytype_zhifumoney.setText("支付  ¥"+amount);
        }


    }
    private void initActionbar() {
        actionBar = findViewById(R.id.include_paytypechoose_title);
        actionBar.setVisibility(View.VISIBLE);
        tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
        img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
        img_left.setVisibility(View.VISIBLE);
        img_left.setOnClickListener(this);
        initTilte();

    }

    private void initTilte() {
        tv_title.setText("支付方式");


    }



    @Override
    public void onClick(View v) {
        // Row clicks only set pay_type and the icons; nothing is sent until the submit button is
        // pressed.
        switch (v.getId()){
            case R.id.img_action_left:
                finish();
                break;
            case R.id.rl_paytype_yue://余额支付
                // Values 0 to 3 stand for balance, WeChat, quick pay and NFC, and must match the
                // cases of the submit switch below.
                pay_type=0;
                iv_paytype_choose_yue.setImageResource(R.drawable.paytype_checked);
                iv_paytype_choose_kuaijie.setImageResource(R.drawable.paytype_unchecked);
                iv_paytype_choose_nfc.setImageResource(R.drawable.paytype_unchecked);
                iv_paytype_choose_weixin.setImageResource(R.drawable.paytype_unchecked);

                break;
            case R.id.rl_paytype_wechat://微信支付
                pay_type=1;
                iv_paytype_choose_weixin.setImageResource(R.drawable.paytype_checked);
                iv_paytype_choose_kuaijie.setImageResource(R.drawable.paytype_unchecked);
                iv_paytype_choose_nfc.setImageResource(R.drawable.paytype_unchecked);
                iv_paytype_choose_yue.setImageResource(R.drawable.paytype_unchecked);
                break;
            case R.id.rl_paytype_kuaijie://快捷支付
                pay_type=2;
                iv_paytype_choose_kuaijie.setImageResource(R.drawable.paytype_checked);
                iv_paytype_choose_weixin.setImageResource(R.drawable.paytype_unchecked);
                iv_paytype_choose_nfc.setImageResource(R.drawable.paytype_unchecked);
                iv_paytype_choose_yue.setImageResource(R.drawable.paytype_unchecked);

                break;
            case R.id.rl_paytype_nfc://NFC支付
                pay_type=3;
                iv_paytype_choose_nfc.setImageResource(R.drawable.paytype_checked);
                iv_paytype_choose_kuaijie.setImageResource(R.drawable.paytype_unchecked);
                iv_paytype_choose_weixin.setImageResource(R.drawable.paytype_unchecked);
                iv_paytype_choose_yue.setImageResource(R.drawable.paytype_unchecked);
                break;
            case R.id.tv_paytype_submit://立即支付
                switch (pay_type){
                    case  0://余额支付
                        Toast.makeText(PayTypeChooseActivity.this,"余额暂未开通",Toast.LENGTH_SHORT).show();
                        break;
                    case  1://微信支付
                        // The dialog stays up until onPostGet receives the order response and
                        // closes it.
                        LoadingDialog.showDialog(this, "请稍等...", false);
                        createWeChatOrderFormArg(amount,phonenumber);
                        break;
                    case 2://快捷支付
                        // Quick pay passes nothing in the Intent; it sets type "13" and phone flag
                        // "0000" on the shared QuickInfo object, then finishes this screen.
                        QuickInfo.getInfo().setType("13");
                        mIntent = new Intent(PayTypeChooseActivity.this, MyQuickPayActivity.class);
                        startActivity(mIntent);
                        QuickInfo.getInfo().setPhone_flag("0000");
                        finish();
                        break;
                    case 3://NFC支付
                        NfcManager nfcManager;

                        nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
                        NfcAdapter defaultAdapter = nfcManager.getDefaultAdapter();
                        // NFC payment starts only when the device has an adapter and it is
                        // enabled; otherwise the toasts tell missing hardware apart from NFC that
                        // is switched off.
                        if (defaultAdapter != null && defaultAdapter.isEnabled()) {
                            mIntent = new Intent(PayTypeChooseActivity.this, NFCPayActivity.class);
                            mIntent.putExtra("tradeId", tradeId);
                            mIntent.putExtra("pay_sign_amount", amount);
                            // The trade type sent on is always 5, whatever tradeType this screen
                            // received.
                            mIntent.putExtra("tradeType", 5);
                            mIntent.putExtra("ADD", nList);
                            // The phone number goes through the ArgumentInfo singleton rather than
                            // the Intent.
                            ArgumentInfo.getArgumentInfo().setPhonenumber(phonenumber);
                            // Request code 1113 is the one onActivityResult checks for.
                            startActivityForResult(mIntent, 1113);  //设置完成后进行intent传值
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        } else {
                            if (defaultAdapter == null) {
                                ShowToast.showToast(PayTypeChooseActivity.this, "您的设备不支持NFC功能");
                            } else if (defaultAdapter != null && !defaultAdapter.isEnabled()) {
                                ShowToast.showToast(PayTypeChooseActivity.this, "请打开NFC功能");
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
        }

    }
    /**
     * 获取微信支付参数
     */
    private void createWeChatOrderFormArg(String fee ,String phonenum) {
        double money = Double.parseDouble(fee);
        // Converts yuan to fen: "12.34" parses to 12.34, times 100 gives about 1234.0, and
        // rounding yields 1234. Rounding instead of truncating keeps a product such as 1233.9999
        // from becoming 1233.
        int realfee = (int) Math.round(money * 100);
        try {
            // The signed string lists the four parameters in a fixed order: fee (the QuickInfo
            // charge amount), phone, realfee in fen, and telNo. The values must be the same as
            // those put in the map below.
            signature = Util.calcMD5("fee=" + QuickInfo.getInfo().getChargeAmount() + "&phone=" + phonenum + "&realfee=" + realfee + "&telNo=" + UserInfo.getInfo().getTelNo());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A HashMap does not keep insertion order, which does not matter because the signature is
        // built from the fixed string above.
        Map<String, String> map = new HashMap<>();
        map.put("telNo", UserInfo.getInfo().getTelNo());
        map.put("fee", QuickInfo.getInfo().getChargeAmount() + "");
        map.put("realfee", "" + realfee);
        map.put("phone", phonenum);
        map.put("signature", signature);
        // The request tag PHONE_WECHAT_ORDERFORM is how onPostGet recognises this reply.
        HttpUtils.httpGet(HttpUtils.getUrlWithParas("http://posp.service.example:9466/service2/" + "phonefeewxpay.htm", map), this, StaticArguments.PHONE_WECHAT_ORDERFORM);

    }
    @Override
    public void onChange(Message msg) {

    }

    @Override
    public void onPreGet() {

    }

    @Override
    public void onPostGet(Message message) {

        // Only the WeChat order reply is handled; other message codes are ignored.
        switch (message.what) {
            case StaticArguments.PHONE_WECHAT_ORDERFORM:
                LoadingDialog.closeDialog();
                HttpResponse myWechatResponse = (HttpResponse) message.obj;
                // Nothing further happens unless HttpUtil.isHttpGet accepts the response.
                if (HttpUtil.isHttpGet(this, myWechatResponse)) {
                    Map<String, String> mWechatMap = HttpUtil.getWeChatPay(myWechatResponse.getResponseBody());
                    // A reply that cannot be parsed into a map gives a generic request-error
                    // toast.
                    if (mWechatMap == null) {
                        ShowToast.showToast(PayTypeChooseActivity.this, R.string.txt_request_error);
                        return;
                    }
                    // respCode "00" means the order was created. Any other code shows the server's
                    // "msg" text.
                    if (mWechatMap.get("respCode").equals("00")) {
                        PreferencesUtils.putInt(this, "weChat", 1);
                        Method method = Method.getMethod();
                        // The order number, merchant id, amount, notify URL, body, nonce and sign
                        // from the reply are passed on to Method.start in this order.
                        method.start(PayTypeChooseActivity.this, mWechatMap.get("out_trade_no"), mWechatMap.get("merchantId"),
                                mWechatMap.get("total_fee"), mWechatMap.get("sub_mch_notify_url"),
                                mWechatMap.get("body"), mWechatMap.get("nonce_str"), mWechatMap.get("sign"));
                        // Finishing here means this chooser is gone once the WeChat flow starts.
                        finish();
                    } else {
                        ShowToast.showToast(PayTypeChooseActivity.this, mWechatMap.get("msg"));
                    }
                }
                break;
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever child result arrives, its code and data become this activity's result for its
        // own caller.
        setResult(resultCode, data);
        switch (requestCode) {
            case 1113:
                // The success screen opens only when the NFC screen returns result code 1113 and
                // its data flags equal DEAL_STEP.
                if (resultCode == 1113) {
                    if (data.getFlags() == StaticArguments.DEAL_STEP) {
                        Intent mIntent = new Intent(PayTypeChooseActivity.this, RechargePhoneSuccessful.class);
                        mIntent.putExtra("pay_sign_amount", data.getStringExtra("pay_sign_amount"));
                        mIntent.putExtra("pay_sign_trade", data.getStringExtra("pay_sign_trade"));
                        // pay_sign_only is false on this path.
                        mIntent.putExtra("pay_sign_only", false);
                        startActivity(mIntent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                }
                break;
        }
    }
}
