/*
 * Collects a six-digit password on an on-screen keypad whose digits are reshuffled each time it
 * opens, then sends a signed card transaction request chosen by the trade type stored in TradeMsg.
 * onCreateView binds the views, initView shuffles and shows the keypad, and initTextview fills in
 * the card number and amount and starts a watcher that mirrors the password length onto six
 * indicator images. onClick edits the password text and, on confirm or the no-password key, calls
 * connectNet, which encrypts the password, hashes the request fields with the MAC key and posts
 * them. onPostGet receives the reply tagged by trade kind, resets the input and passes success on
 * to the host activity through OnFragmentChangeListener.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpRequest;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.DealInfo;
import com.fenrarix.newybb.db.PosInfo;
import com.fenrarix.newybb.db.TradeMsg;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.DES;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Acts as its own click listener for every key and button and as the HttpUtils callback, so all
 * requests started in connectNet report back to onPostGet on this instance.
 */
public class NFCInputFragment extends Fragment implements View.OnClickListener,
        HttpUtils.HttpListener {
    Handler mybackHandler;

    public void setParas(Handler mHandler) {
        mybackHandler = mHandler;
    }

    /**
     * Set in onAttach from the host activity; onPostGet sends every successful result and some
     * trade failures through it, so it must be set before any reply arrives.
     */
    OnFragmentChangeListener mOnFragmentChangeListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to implement OnFragmentChangeListener; otherwise
        // attaching throws ClassCastException.
        mOnFragmentChangeListener = (OnFragmentChangeListener) activity;
    }

    /**
     * Filled from the balance reply in onPostGet and forwarded to the listener as the message
     * object.
     */
    DealInfo mMoneyInfo;
    //键盘
    View layout_keyboard;
    Button btn_sure;
    TextView tv_card;
    TextView tv_password;
    TextView tv_money;
    ImageView btn_finish;
    TextView tv_notice;
    ImageView btn_back;
    LinearLayout layout_password;
    LinearLayout layout_money;
    TextView tv_none;

    /**
     * Ten digit keys indexed by the suffix of their view id, not by the digit they show: initView
     * writes a shuffled digit into each one, and onClick appends the shown text of the key that
     * was pressed.
     */
    TextView[] btn_keybaord = new TextView[10];

    /**
     * Request fields shared between connectNet and onPostGet: connectNet fills posSn, amount,
     * tradeId and the others before posting, and onPostGet reads them back when the reply arrives,
     * for example to increment posSn or to attach amount and tradeId to a cancel result.
     */
    String posSn = "";
    public String amount = "";
    public String tradeId = "";
    /**
     * Sent as psamNo by every request; case 3 of connectNet replaces it with the card KSN from
     * TradeMsg, and that value then stays for later requests from this instance.
     */
    String psamNo = "nfctem";
    String telNo = "";
    String macKey = "";
    String result = "";
    String resultScript = "";
    String icdata = "";
    /**
     * Trade type read from TradeMsg in initTextview; it decides how the amount line is shown and
     * which request connectNet builds.
     */
    int ai_shua_type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means layout parameters on the layout's root element are
        // not applied.
        View v = inflater.inflate(R.layout.aishualayout, null);

        layout_money = (LinearLayout) v.findViewById(R.id.layout_aishua_money);
        layout_password = (LinearLayout) v
                .findViewById(R.id.layout_aishua_password);
        layout_password.setOnClickListener(this);
        tv_card = (TextView) v.findViewById(R.id.tv_card_num);
        tv_password = (TextView) v.findViewById(R.id.tv_password_num);
        tv_money = (TextView) v.findViewById(R.id.tv_card_money);
        tv_notice = (TextView) v.findViewById(R.id.tv_input_notice);

        // The keypad is an included layout, so its keys, backspace and hide buttons are looked up
        // inside it rather than in the whole view.
        layout_keyboard = v.findViewById(R.id.include_pay_keyboard);
        btn_back = (ImageView) layout_keyboard
                .findViewById(R.id.img_keyboard_cancle);
        btn_sure = (Button) v.findViewById(R.id.btn_card_sure);
        btn_finish = (ImageView) layout_keyboard
                .findViewById(R.id.img_keyboard_hidden);

        btn_keybaord[0] = (TextView) layout_keyboard
                .findViewById(R.id.tv_keyboard_0);
        btn_keybaord[1] = (TextView) layout_keyboard
                .findViewById(R.id.tv_keyboard_1);
        btn_keybaord[2] = (TextView) layout_keyboard
                .findViewById(R.id.tv_keyboard_2);
        btn_keybaord[3] = (TextView) layout_keyboard
                .findViewById(R.id.tv_keyboard_3);
        btn_keybaord[4] = (TextView) layout_keyboard
                .findViewById(R.id.tv_keyboard_4);
        btn_keybaord[5] = (TextView) layout_keyboard
                .findViewById(R.id.tv_keyboard_5);
        btn_keybaord[6] = (TextView) layout_keyboard
                .findViewById(R.id.tv_keyboard_6);
        btn_keybaord[7] = (TextView) layout_keyboard
                .findViewById(R.id.tv_keyboard_7);
        btn_keybaord[8] = (TextView) layout_keyboard
                .findViewById(R.id.tv_keyboard_8);
        btn_keybaord[9] = (TextView) layout_keyboard
                .findViewById(R.id.tv_keyboard_9);
        // img_pwd is allocated by its field initializer when the fragment is constructed, so these
        // assignments work even though the field is declared below this method.
        img_pwd[0] = (ImageView) v.findViewById(R.id.img_password_one);
        img_pwd[1] = (ImageView) v.findViewById(R.id.img_password_two);
        img_pwd[2] = (ImageView) v.findViewById(R.id.img_password_three);
        img_pwd[3] = (ImageView) v.findViewById(R.id.img_password_four);
        img_pwd[4] = (ImageView) v.findViewById(R.id.img_password_five);
        img_pwd[5] = (ImageView) v.findViewById(R.id.img_password_six);
        tv_none = (TextView) layout_keyboard
                .findViewById(R.id.tv_keyboard_none);
        tv_none.setOnClickListener(this);
        tv_password.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        // initView runs before initTextview, so the keypad is visible and shuffled as soon as the
        // screen appears.
        initView();
        initTextview();
        return v;
    }

    /**
     * Six indicator images, one per password digit; initPwd switches them between the filled and
     * empty drawables.
     */
    ImageView[] img_pwd = new ImageView[6];

    /**
     * Marks the first num indicators as entered and the rest as empty: with num = 3, indices 0 to
     * 2 get point_pre and 3 to 5 get xian. The loop is bounded by six, so a num above six simply
     * marks all six.
     */
    private void initPwd(int num) {
        for (int i = 0; i < 6; i++) {
            if (i < num) {
                img_pwd[i].setImageResource(R.drawable.point_pre);
            } else {
                img_pwd[i].setImageResource(R.drawable.xian);
            }
        }
    }

    /**
     * Reads the current trade from the TradeMsg singleton, so TradeMsg must be filled before this
     * fragment's view is created.
     */
    private void initTextview() {
        tv_notice.setVisibility(View.GONE);
        tv_card.setText(TradeMsg.getTradeMsg().getIccardnum());
        ai_shua_type = TradeMsg.getTradeMsg().getTrade_type();
        // Type 2 hides the amount, type 1 shows it with a leading minus sign, and any other type
        // shows it as is; for example an amount of 100 shows as -100元 for type 1 and 100元 for type
        // 0.
        if (ai_shua_type == 2) {
            layout_money.setVisibility(View.GONE);
        } else if (ai_shua_type == 1) {
            layout_money.setVisibility(View.VISIBLE);
            tv_money.setText("-" + TradeMsg.getTradeMsg().getAmount() + "元");
        } else {
            layout_money.setVisibility(View.VISIBLE);
            tv_money.setText(TradeMsg.getTradeMsg().getAmount() + "元");
        }
        // tradeId starts as the trade id from TradeMsg; the type 1 request sends it, and a
        // successful PAY or PAY_P2P reply overwrites it with the server's id.
        tradeId = TradeMsg.getTradeMsg().getTradeId();
        // The watcher keeps the indicators in step with every change to the password text,
        // including the appends and deletions in onClick and the clearing in onPostGet.
        tv_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only lengths up to six update the indicators; the digit keys cap the text at six
                // characters, so longer text does not come from the keypad.
                if (s.toString().length() <= 6
                        && s.toString().length() >= 0) {
                    initPwd(s.toString().length());
                }
            }
        });
    }

    /**
     * Shows the keypad with the slide-in animation and relabels the ten keys with a fresh random
     * order of the digits 0 to 9; it is called again whenever a hidden keypad is reopened, so the
     * key layout changes each time.
     */
    private void initView() {
        layout_keyboard.setAnimation(getShowAnimation());
        layout_keyboard.setVisibility(View.VISIBLE);
        Random randrom = new Random();
        int temp;
        // Slots 1 to 9 hold their own index and slot 0 keeps Java's default of 0, so the array
        // starts as the digits 0 to 9 in order.
        int num[] = new int[10];
        num[1] = 1;
        num[2] = 2;
        num[3] = 3;
        num[4] = 4;
        num[5] = 5;
        num[6] = 6;
        num[7] = 7;
        num[8] = 8;
        num[9] = 9;
        //随机打乱数字键盘的顺序
        for (int i = 0; i < 10; i++) {
            // Each pass swaps slot 0 with a random slot m from 0 to 9; swapping keeps every digit
            // exactly once, so the result is still a permutation. For example m = 4 on the
            // starting array gives 4,1,2,3,0,5,6,7,8,9, and m = 0 leaves it unchanged.
            int m = randrom.nextInt(10);
            temp = num[0];
            num[0] = num[m];
            num[m] = temp;
        }
        // Key j displays num[j]; setting the listener again on every call replaces the previous
        // one rather than adding a second.
        for (int j = 0; j < 10; j++) {
            btn_keybaord[j].setText(num[j] + "");
            btn_keybaord[j].setOnClickListener(this);
        }

    }

    /*
     * 关闭动画效果
     */
    private TranslateAnimation getCloseAnimation() {
        // Moves the keypad from its resting place down by one full height of itself over 300 ms,
        // so it slides off the bottom as it is hidden.
        TranslateAnimation mCloseAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mCloseAction.setDuration(300);
        return mCloseAction;
    }

    /*
     *
     * 开启动画效果
     */
    public TranslateAnimation getShowAnimation() {
        // Mirror of the close animation: starts one full height below and moves up to the resting
        // position over 300 ms.
        TranslateAnimation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(300);
        return mShowAction;
    }

    /**
     * Dispatches on the view id: each digit key appends its current label, backspace trims one
     * character, hide closes the keypad, and the confirm and no-password keys start the request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the password row only opens a hidden keypad; it never closes it.
            case R.id.layout_aishua_password:
                if (layout_keyboard.getVisibility() == View.GONE) {
                    initView();
                }
                break;
            // Tapping the password text toggles the keypad, reshuffling the digits when it opens.
            case R.id.tv_password_num:
                if (layout_keyboard.getVisibility() == View.GONE) {
                    initView();
                } else {
                    layout_keyboard
                            .setAnimation(getCloseAnimation());
                    layout_keyboard.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_card_sure:
                String str = tv_password.getText().toString()
                        .trim();
                // Shorter input is ignored with no message; with six digits the confirm button is
                // disabled until onPostGet enables it again, so the button cannot start a second
                // request while one is pending.
                if (str.length() >= 6) {
                    //这里进入后台刷卡
                    btn_sure.setClickable(false);
                    connectNet();
                }
                break;
            // Each digit case reads the trimmed text, stops at six characters, appends the label
            // currently shown on that key (the shuffled digit, not the number in the id) and hides
            // the keypad once the sixth digit is in. For example, if this key shows 7 and the text
            // is 12345, the text becomes 123457 and the keypad slides away.
            case R.id.tv_keyboard_1:
                str = tv_password.getText()
                        .toString().trim();
                if (str == null || str.length() == 0) {
                    str = "";
                }
                if (str.length() == 6) {
                    break;
                }
                str = str + btn_keybaord[1].getText().toString();
                tv_password.setText(str);
                if (str.length() == 6) {
                    layout_keyboard
                            .setAnimation(getCloseAnimation());
                    layout_keyboard.setVisibility(View.GONE);
                }
                break;
            // Same steps as the key above, for the key whose id ends in 2; the ten digit cases
            // differ only in the index into btn_keybaord.
            case R.id.tv_keyboard_2:
                str = tv_password.getText()
                        .toString().trim();
                if (str == null || str.length() == 0) {
                    str = "";
                }
                if (str.length() == 6) {
                    break;
                }
                str = str + btn_keybaord[2].getText().toString();
                tv_password.setText(str);
                if (str.length() == 6) {
                    layout_keyboard
                            .setAnimation(getCloseAnimation());
                    layout_keyboard.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_keyboard_3:
                str = tv_password.getText()
                        .toString().trim();
                if (str == null || str.length() == 0) {
                    str = "";
                }
                if (str.length() == 6) {
                    break;
                }
                str = str + btn_keybaord[3].getText().toString();
                tv_password.setText(str);
                if (str.length() == 6) {
                    layout_keyboard
                            .setAnimation(getCloseAnimation());
                    layout_keyboard.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_keyboard_4:
                str = tv_password.getText()
                        .toString().trim();
                if (str == null || str.length() == 0) {
                    str = "";
                }
                if (str.length() == 6) {
                    break;
                }
                str = str + btn_keybaord[4].getText().toString();
                tv_password.setText(str);
                if (str.length() == 6) {
                    layout_keyboard
                            .setAnimation(getCloseAnimation());
                    layout_keyboard.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_keyboard_5:
                str = tv_password.getText()
                        .toString().trim();
                if (str == null || str.length() == 0) {
                    str = "";
                }
                if (str.length() == 6) {
                    break;
                }
                str = str + btn_keybaord[5].getText().toString();
                tv_password.setText(str);
                if (str.length() == 6) {
                    layout_keyboard
                            .setAnimation(getCloseAnimation());
                    layout_keyboard.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_keyboard_6:
                str = tv_password.getText()
                        .toString().trim();
                if (str == null || str.length() == 0) {
                    str = "";
                }
                if (str.length() == 6) {
                    break;
                }
                str = str + btn_keybaord[6].getText().toString();
                tv_password.setText(str);
                if (str.length() == 6) {
                    layout_keyboard
                            .setAnimation(getCloseAnimation());
                    layout_keyboard.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_keyboard_7:
                str = tv_password.getText()
                        .toString().trim();
                if (str == null || str.length() == 0) {
                    str = "";
                }
                if (str.length() == 6) {
                    break;
                }
                str = str + btn_keybaord[7].getText().toString();
                tv_password.setText(str);
                if (str.length() == 6) {
                    layout_keyboard
                            .setAnimation(getCloseAnimation());
                    layout_keyboard.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_keyboard_8:
                str = tv_password.getText()
                        .toString().trim();
                if (str == null || str.length() == 0) {
                    str = "";
                }
                if (str.length() == 6) {
                    break;
                }
                str = str + btn_keybaord[8].getText().toString();
                tv_password.setText(str);
                if (str.length() == 6) {
                    layout_keyboard
                            .setAnimation(getCloseAnimation());
                    layout_keyboard.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_keyboard_9:
                str = tv_password.getText()
                        .toString().trim();
                if (str == null || str.length() == 0) {
                    str = "";
                }
                if (str.length() == 6) {
                    break;
                }
                str = str + btn_keybaord[9].getText().toString();
                tv_password.setText(str);
                if (str.length() == 6) {
                    layout_keyboard
                            .setAnimation(getCloseAnimation());
                    layout_keyboard.setVisibility(View.GONE);
                }
                break;
            // Key 0 follows the same steps, reading btn_keybaord[0], which may show any digit
            // after the shuffle.
            case R.id.tv_keyboard_0:
                str = tv_password.getText()
                        .toString().trim();
                if (str == null || str.length() == 0) {
                    str = "";
                }
                if (str.length() == 6) {
                    break;
                }
                str = str + btn_keybaord[0].getText().toString();
                tv_password.setText(str);
                if (str.length() == 6) {
                    layout_keyboard
                            .setAnimation(getCloseAnimation());
                    layout_keyboard.setVisibility(View.GONE);
                }
                break;
            // Backspace removes the last character and does nothing on empty text; it neither
            // opens nor hides the keypad.
            case R.id.img_keyboard_cancle:
                str = tv_password.getText().toString()
                        .trim();
                if (str != null && str.length() != 0) {
                    // A single character is cleared straight to empty text rather than through
                    // substring.
                    if (str.length() == 1) {
                        tv_password.setText("");
                        break;
                    }
                    str = str.substring(0, str.length() - 1);
                    tv_password.setText(str);
                }
                break;
            // Submits without a password: the text is cleared and the keypad hidden before
            // connectNet runs, so connectNet reads an empty password. Unlike the confirm button,
            // this path does not disable btn_sure.
            case R.id.tv_keyboard_none:
                tv_password.setText("");
                layout_keyboard.setAnimation(getCloseAnimation());
                layout_keyboard.setVisibility(View.GONE);
                connectNet();
                break;
            // Hides the keypad and keeps the entered text; tapping the password field or row
            // brings the keypad back.
            case R.id.img_keyboard_hidden:
                layout_keyboard.setAnimation(getCloseAnimation());
                layout_keyboard.setVisibility(View.GONE);
                break;


        }
    }

    /**
     * Set when connectNet starts a request and cleared at the start of onPostGet; while it is set,
     * further connectNet calls do nothing.
     */
    boolean payFlag = false;

    /**
     * Builds and posts one request for the current trade type. Each branch shows a loading dialog,
     * gathers fields from TradeMsg, UserInfo and PosInfo, encrypts the password with DES, computes
     * an MD5 signature over the fields in a fixed order with macKey last, and posts the form with
     * a tag that onPostGet switches on. The order of the fields inside each calcMD5 call is part
     * of the signature, so reordering them changes the value sent.
     */
    private void connectNet() {
        if (!payFlag) {
            payFlag = true;
            switch (ai_shua_type) {
                // Type 0: payment posted to HttpURL.pay with tag PAY; billNo is the formatted
                // system time from Util and takes the place that tradeId has in type 1.
                case 0:
                    LoadingDialog.showDialog(getActivity(),
                            R.string.txt_loading, false);
                    String signature = "";
                    String billNo = Util.getSystemFormatTime();
                    amount = TradeMsg.getTradeMsg().getAmount();
                    String track = TradeMsg.getTradeMsg().getEncTracks();
                    // This branch sends posSn as "0" instead of the stored PosInfo value, so a
                    // successful PAY reply sets PosInfo's posSn to "1" in onPostGet.
                    posSn = "0";
                    telNo = UserInfo.getInfo().getTelNo();
                    macKey = UserInfo.getInfo().getMacKey();
                    String pin = "";
                    // If encryption throws, pin stays empty and the request is still sent;
                    // likewise the signature stays empty if MD5 fails.
                    try {
                        pin = DES.encryptDES(tv_password.getText().toString().trim(), "11111111");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // macKey enters the hash but is never put into the form, so the signature
                    // depends on the user's key without the key itself being sent.
                    try {
                        signature = Util.calcMD5(billNo + amount + track + psamNo + posSn + pin
                                + telNo + macKey);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Map<String, String> mMap = new HashMap<String, String>();
                    mMap.put("deviceType", "softpos");
                    mMap.put("billNo", billNo);
                    mMap.put("amount", amount);
                    mMap.put("track", track);
                    mMap.put("psamNo", psamNo);
                    mMap.put("posSn", posSn);
                    // The single-argument URLEncoder.encode uses the platform default charset;
                    // pin, mobileInfo and, in types 3 and 4, name are encoded, while the other
                    // values go in as they are.
                    mMap.put("pin", URLEncoder.encode(pin));
                    mMap.put("telNo", telNo);
                    mMap.put("posEntry", "0710");
                    mMap.put("mobileInfo", URLEncoder.encode(Util.collectDeviceInfo(getActivity())));
                    mMap.put("data55", TradeMsg.getTradeMsg().getIc55DataStr());
                    mMap.put("signature", signature);
                    // The request URL is the base from HttpURL.getHttp plus the endpoint path;
                    // this fragment is the callback, and PAY comes back as message.what in
                    // onPostGet.
                    HttpRequest request = new HttpRequest(HttpURL.getHttp() + HttpURL.pay, mMap);
                    HttpUtils.httpPost(request, this, StaticArguments.PAY);
                    break;
                // Type 1: cancellation posted to HttpURL.revoke with tag CANCEL; it sends tradeId
                // from TradeMsg in place of billNo and uses the stored PosInfo posSn.
                case 1:
                    LoadingDialog.showDialog(getActivity(),
                            R.string.txt_loading, false);
                    signature = "";
                    amount = TradeMsg.getTradeMsg().getAmount();
                    track = TradeMsg.getTradeMsg().getEncTracks();
                    posSn = PosInfo.getPosInfo().getPosSn();
                    telNo = UserInfo.getInfo().getTelNo();
                    macKey = UserInfo.getInfo().getMacKey();
                    pin = "";
                    try {
                        pin = DES.encryptDES(tv_password.getText().toString().trim(), "11111111");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Type 1 signs tradeId, amount, track, psamNo, posSn, pin, telNo and
                        // macKey, the same order as type 0 with tradeId where billNo was.
                        signature = Util.calcMD5(tradeId + amount + track + psamNo + posSn + pin
                                + telNo + macKey);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mMap = new HashMap<String, String>();
                    mMap.put("deviceType", "softpos");
                    mMap.put("tradeId", tradeId);
                    mMap.put("posEntry", "0710");
                    mMap.put("amount", amount);
                    mMap.put("track", track);
                    mMap.put("psamNo", psamNo);
                    mMap.put("posSn", posSn);
                    mMap.put("pin", URLEncoder.encode(pin));
                    mMap.put("data55", TradeMsg.getTradeMsg().getIc55DataStr());
                    mMap.put("telNo", telNo);
                    mMap.put("mobileInfo", URLEncoder.encode(Util
                            .collectDeviceInfo(getActivity())));
                    mMap.put("signature", signature);
                    request = new HttpRequest(HttpURL.getHttp() + HttpURL.revoke, mMap);
                    HttpUtils.httpPost(request, this, StaticArguments.CANCEL);
                    break;
                // Type 2: balance query posted to HttpURL.Search_balance; no amount or trade id is
                // sent, and the signature covers only track, psamNo, posSn, pin, telNo and macKey.
                case 2:
                    LoadingDialog.showDialog(getActivity(),
                            R.string.txt_loading, false);
                    signature = "";
                    amount = TradeMsg.getTradeMsg().getAmount();
                    track = TradeMsg.getTradeMsg().getEncTracks();
                    posSn = PosInfo.getPosInfo().getPosSn();
                    telNo = UserInfo.getInfo().getTelNo();
                    macKey = UserInfo.getInfo().getMacKey();
                    pin = "";
                    try {
                        pin = DES.encryptDES(tv_password.getText().toString().trim(), "11111111");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        signature = Util.calcMD5(track + psamNo + posSn + pin
                                + telNo + macKey);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Map<String, String> mMaps = new HashMap<String, String>();
                    mMaps.put("deviceType", "softpos");
                    mMaps.put("posEntry", "0710");
                    mMaps.put("track", track);
                    mMaps.put("psamNo", psamNo);
                    mMaps.put("posSn", posSn);
                    mMaps.put("pin", URLEncoder.encode(pin));
                    mMaps.put("telNo", telNo);
                    mMaps.put("mobileInfo", URLEncoder.encode(Util
                            .collectDeviceInfo(getActivity())));
                    mMaps.put("data55", TradeMsg.getTradeMsg().getIc55DataStr());
                    mMaps.put("signature", signature);
                    request = new HttpRequest(HttpURL.getHttp()
                            + HttpURL.Search_balance, mMaps);
                    HttpUtils.httpPost(request, this, StaticArguments.Search_Balance);
                    break;
                // Type 3: transfer posted to HttpURL.Transfer. The details come from TradeMsg's
                // list: index 0 is name, 1 is asn, 2 is fee and 4 is inTelNo, with index 3 not
                // read, so the list must hold at least five entries or get throws
                // IndexOutOfBoundsException.
                case 3:
                    LoadingDialog.showDialog(getActivity(),
                            R.string.txt_loading, false);
                    String deviceType = "1";
                    signature = "";
                    String name = (String) TradeMsg.getTradeMsg().getmArrayList().get(0);
                    String asn = (String) TradeMsg.getTradeMsg().getmArrayList()
                            .get(1);
                    String fee = (String) TradeMsg.getTradeMsg().getmArrayList().get(2);
                    String inTelNo = (String) TradeMsg.getTradeMsg().getmArrayList().get(4);
                    amount = TradeMsg.getTradeMsg().getAmount();
                    track = TradeMsg.getTradeMsg().getEncTracks();
                    // Overwrites the psamNo field with the KSN, so any later request from this
                    // instance sends the KSN too.
                    psamNo = TradeMsg.getTradeMsg().getKsn();
                    posSn = PosInfo.getPosInfo().getPosSn();
                    telNo = UserInfo.getInfo().getTelNo();
                    macKey = UserInfo.getInfo().getMacKey();
                    pin = "";
                    String data55 = TradeMsg.getTradeMsg().getIc55DataStr();
                    try {
                        pin = DES.encryptDES(tv_password.getText().toString().trim(), "11111111");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The name is hashed as is but sent URL-encoded, deviceType is "1" here
                        // rather than softpos, and this branch sends no posEntry or mobileInfo.
                        signature = Util.calcMD5(telNo + asn + amount + name + track
                                + pin + psamNo + posSn + deviceType + data55 + fee + inTelNo + macKey);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mMaps = new HashMap<String, String>();
                    mMaps.put("deviceType", deviceType);
                    mMaps.put("asn", asn);
                    mMaps.put("name", URLEncoder.encode(name));
                    mMaps.put("track", track);
                    mMaps.put("amount", amount);
                    mMaps.put("psamNo", psamNo);
                    mMaps.put("fee", fee);
                    mMaps.put("inTelNo", inTelNo);
                    mMaps.put("posSn", posSn);
                    mMaps.put("pin", URLEncoder.encode(pin));
                    mMaps.put("telNo", telNo);
                    mMaps.put("data55", data55);
                    mMaps.put("signature", signature);
                    request = new HttpRequest(HttpURL.getHttp()
                            + HttpURL.Transfer, mMaps);
                    HttpUtils.httpPost(request, this, StaticArguments.Transfer);
                    break;
                // Type 4: repayment posted to HttpURL.Repaymet with tag Repayment; same list
                // layout as type 3, except that index 4 is read as bankCode instead of inTelNo.
                // psamNo is not reset here, so it is whatever the field currently holds.
                case 4:
                    LoadingDialog.showDialog(getActivity(),
                            R.string.txt_loading, false);
                    deviceType = "1";
                    signature = "";
                    String bankCode = (String) TradeMsg.getTradeMsg().getmArrayList().get(4);
                    name = (String) TradeMsg.getTradeMsg().getmArrayList().get(0);
                    asn = (String) TradeMsg.getTradeMsg().getmArrayList()
                            .get(1);
                    fee = (String) TradeMsg.getTradeMsg().getmArrayList().get(2);

                    amount = TradeMsg.getTradeMsg().getAmount();
                    track = TradeMsg.getTradeMsg().getEncTracks();
                    posSn = PosInfo.getPosInfo().getPosSn();
                    telNo = UserInfo.getInfo().getTelNo();
                    macKey = UserInfo.getInfo().getMacKey();
                    pin = "";
                    data55 = TradeMsg.getTradeMsg().getIc55DataStr();
                    try {
                        pin = DES.encryptDES(tv_password.getText().toString().trim(), "11111111");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Type 4 signs the same sequence as type 3, with bankCode in the place of
                        // inTelNo.
                        signature = Util.calcMD5(telNo + asn + amount + name + track
                                + pin + psamNo + posSn + deviceType + data55 + fee + bankCode + macKey);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mMaps = new HashMap<String, String>();
                    mMaps.put("deviceType", deviceType);
                    mMaps.put("asn", asn);
                    mMaps.put("name", URLEncoder.encode(name));
                    mMaps.put("track", track);
                    mMaps.put("amount", amount);
                    mMaps.put("psamNo", psamNo);
                    mMaps.put("fee", fee);
                    mMaps.put("bankCode", bankCode);
                    mMaps.put("posSn", posSn);
                    mMaps.put("pin", URLEncoder.encode(pin));
                    mMaps.put("telNo", telNo);
                    mMaps.put("data55", data55);
                    mMaps.put("signature", signature);
                    request = new HttpRequest(HttpURL.getHttp()
                            + HttpURL.Repaymet, mMaps);
                    HttpUtils.httpPost(request, this, StaticArguments.Repayment);
                    break;
                // Type 5: recharge posted to HttpURL.Recharge with tag Recharge; topupTelNo is
                // list index 0.
                case 5:
                    LoadingDialog.showDialog(getActivity(),
                            R.string.txt_loading, false);
                    deviceType = "1";
                    signature = "";
                    String topupTelNo = (String) TradeMsg.getTradeMsg().getmArrayList().get(0);
                    // Here amount is list index 1 while realAmount is TradeMsg's amount, so the
                    // two values sent can differ, and the amount field keeps the list value for
                    // onPostGet.
                    amount = (String) TradeMsg.getTradeMsg().getmArrayList()
                            .get(1);
                    String realAmount = TradeMsg.getTradeMsg().getAmount();
                    track = TradeMsg.getTradeMsg().getEncTracks();
                    posSn = PosInfo.getPosInfo().getPosSn();
                    telNo = UserInfo.getInfo().getTelNo();
                    macKey = UserInfo.getInfo().getMacKey();
                    pin = "";
                    data55 = TradeMsg.getTradeMsg().getIc55DataStr();
                    try {
                        pin = DES.encryptDES(tv_password.getText().toString().trim(), "11111111");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Signature order for type 5 is telNo, topupTelNo, amount, realAmount,
                        // track, pin, psamNo, posSn, deviceType, data55, macKey.
                        signature = Util.calcMD5(telNo + topupTelNo + amount + realAmount + track
                                + pin + psamNo + posSn + deviceType + data55 + macKey);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mMaps = new HashMap<String, String>();
                    mMaps.put("deviceType", deviceType);
                    mMaps.put("topupTelNo", topupTelNo);
                    mMaps.put("track", track);
                    mMaps.put("amount", amount);
                    mMaps.put("psamNo", psamNo);
                    mMaps.put("posEntry", "0710");
                    mMaps.put("realAmount", realAmount);
                    mMaps.put("posSn", posSn);
                    mMaps.put("pin", URLEncoder.encode(pin));
                    mMaps.put("telNo", telNo);
                    mMaps.put("data55", data55);
                    mMaps.put("signature", signature);
                    request = new HttpRequest(HttpURL.getHttp() + HttpURL.Recharge, mMaps);
                    HttpUtils.httpPost(request, this, StaticArguments.Recharge);
                    break;
                // Type 21: same fields and signature order as type 0, but posSn comes from
                // PosInfo, deviceType is "1", no posEntry or mobileInfo is sent, and it posts to
                // HttpURL.payP2p with tag PAY_P2P.
                case 21:
                    LoadingDialog.showDialog(getActivity(),
                            R.string.txt_loading, false);
                    signature = "";
                    billNo = Util.getSystemFormatTime();
                    amount = TradeMsg.getTradeMsg().getAmount();
                    track = TradeMsg.getTradeMsg().getEncTracks();
                    posSn = PosInfo.getPosInfo().getPosSn();
                    telNo = UserInfo.getInfo().getTelNo();
                    macKey = UserInfo.getInfo().getMacKey();
                    pin = "";
                    try {
                        pin = DES.encryptDES(tv_password.getText().toString().trim(), "11111111");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        signature = Util.calcMD5(billNo + amount + track + psamNo + posSn + pin
                                + telNo + macKey);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mMap = new HashMap<String, String>();
                    mMap.put("deviceType", "1");
                    mMap.put("billNo", billNo);
                    mMap.put("amount", amount);
                    mMap.put("track", track);
                    mMap.put("psamNo", psamNo);
                    mMap.put("posSn", posSn);
                    mMap.put("pin", URLEncoder.encode(pin));
                    mMap.put("telNo", telNo);
                    mMap.put("data55", TradeMsg.getTradeMsg().getIc55DataStr());
                    mMap.put("signature", signature);
                    request = new HttpRequest(HttpURL.getHttp() + HttpURL.payP2p, mMap);
                    HttpUtils.httpPost(request, this, StaticArguments.PAY_P2P);
                    break;
            }
        }
    }


    @Override
    public void onPreGet() {

    }

    /**
     * Handles every reply. The first steps run for every tag and outcome: the busy flag is
     * cleared, the password is wiped, the keypad is reopened and reshuffled if hidden, and the
     * confirm button is enabled again, so a failed attempt leaves the screen ready for new entry.
     */
    @Override
    public void onPostGet(Message message) {
        payFlag = false;
        tv_password.setText("");
        if (layout_keyboard.getVisibility() == View.GONE) {
            initView();
        }
        btn_sure.setClickable(true);
        // message.what is the tag passed to httpPost in connectNet, and message.obj is the
        // HttpResponse, which may be null.
        switch (message.what) {
            case StaticArguments.PAY:
                LoadingDialog.closeDialog();
                HttpResponse mHttpResponse = (HttpResponse) message.obj;
                // A missing or empty body is treated as a transport failure; the connectivity
                // check decides between the request-error and network-error toasts.
                if (mHttpResponse == null
                        || StringUtils
                        .isEmpty(mHttpResponse.getResponseBody())) {
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
                            .getSystemService(Context.CONNECTIVITY_SERVICE); // 获取网络服务
                    // An available active network means the request itself failed; no active
                    // network means the device is offline.
                    if (mConnectivityManager.getActiveNetworkInfo() != null
                            && mConnectivityManager.getActiveNetworkInfo()
                            .isAvailable()) {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_request_error));

                    } else {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_web_error));
                    }
                } else {
                    DealInfo mResult = HttpUtil.getDealInfo(mHttpResponse
                            .getResponseBody());
                    // Success needs both a parsed DealInfo and its flag; then the server's tradeId
                    // is kept, the POS serial counter is advanced and the host is told to move to
                    // the next step with DEAL_STEP.
                    if (mResult != null && mResult.isFlag()) {
                        tradeId = mResult.getTradeId();
                        // posSn must be decimal digits, or Integer.valueOf throws
                        // NumberFormatException. The value advanced is the one sent in the
                        // request, not a fresh read of PosInfo: "0" from type 0 becomes "1".
                        PosInfo.getPosInfo().setPosSn(
                                "" + (Integer.valueOf(posSn) + 1));
                        Message _message = new Message();
                        _message.what = StaticArguments.DEAL_STEP;
                        mOnFragmentChangeListener.onChange(_message);
                    } else {
                        if (mResult == null) {
                            ShowToast.showToast(getActivity(),
                                    R.string.txt_request_error);
                        } else {
                            // Shows the server message, or the generic request error when that
                            // message is empty.
                            ShowToast.showToast(getActivity(),
                                    mResult.getMsg().isEmpty() ? getResources().getString(R.string.txt_request_error) : mResult
                                            .getMsg());
                        }
                    }
                }
                break;
            // Cancel replies skip the connectivity check and show the request error for any
            // missing body.
            case StaticArguments.CANCEL:
                LoadingDialog.closeDialog();
                HttpResponse myResponse = (HttpResponse) message.obj;
                if (myResponse == null
                        || StringUtils
                        .isEmpty(myResponse.getResponseBody())) {
                    ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_request_error));
                } else {
                    DealInfo mDealInfo = HttpUtil.getDealInfo(myResponse
                            .getResponseBody());
                    // On success the result gets the amount, psamNo and tradeId that were sent,
                    // with tradeId stored as the old trade id, and is forwarded to the host under
                    // the CANCEL tag after posSn is advanced.
                    if (mDealInfo != null && mDealInfo.isFlag()) {
                        PosInfo.getPosInfo().setPosSn(
                                "" + (Integer.valueOf(posSn) + 1));
                        Message myCancleMsg = new Message();
                        myCancleMsg.what = StaticArguments.CANCEL;
                        mDealInfo.setAmount(amount);
                        mDealInfo.setPsamNo(psamNo);
                        mDealInfo.setOldTradeId(tradeId);
                        myCancleMsg.obj = mDealInfo;
                        mOnFragmentChangeListener.onChange(myCancleMsg);
                    } else {
                        ShowToast.showToast(getActivity(),
                                mDealInfo != null ? mDealInfo.getMsg() : "访问失败");
                    }
                }
                break;
            // Balance replies are parsed by getMoneyArrearageInfo into the mMoneyInfo field; posSn
            // is not advanced for this tag.
            case StaticArguments.Search_Balance:
                LoadingDialog.closeDialog();
                HttpResponse myHttpResponse = (HttpResponse) message.obj;
                if (myHttpResponse == null
                        || StringUtils.isEmpty(myHttpResponse.getResponseBody())) {
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
                            .getSystemService(Context.CONNECTIVITY_SERVICE); // 获取网络服务
                    if (mConnectivityManager.getActiveNetworkInfo() != null
                            && mConnectivityManager.getActiveNetworkInfo()
                            .isAvailable()) {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_request_error));
                    } else {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_web_error));
                    }
                } else {
                    mMoneyInfo = HttpUtil
                            .getMoneyArrearageInfo(myHttpResponse
                                    .getResponseBody());
                    if (mMoneyInfo != null && mMoneyInfo.isFlag()) {
                        Message _message = new Message();
                        // The parsed balance result travels to the host as the message object, so
                        // the host reads the balance from it rather than from this fragment.
                        _message.obj = mMoneyInfo;
                        _message.what = StaticArguments.Search_Balance;
                        mOnFragmentChangeListener.onChange(_message);
                    } else {
                        ShowToast.showToast(getActivity(),
                                mMoneyInfo != null ? mMoneyInfo.getMsg()
                                        : "请求失败");
                    }

                }
                break;
            // Transfer, repayment and recharge replies are parsed into a key-value map; a respCode
            // whose last two characters are 00 counts as success, so "00" and "0000" both pass.
            case StaticArguments.Transfer:
                LoadingDialog.closeDialog();
                HttpResponse myZhuanResponse = (HttpResponse) message.obj;
                if (myZhuanResponse == null
                        || StringUtils.isEmpty(myZhuanResponse.getResponseBody())) {
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
                            .getSystemService(Context.CONNECTIVITY_SERVICE); // 获取网络服务
                    if (mConnectivityManager.getActiveNetworkInfo() != null
                            && mConnectivityManager.getActiveNetworkInfo()
                            .isAvailable()) {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_request_error));
                    } else {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_web_error));
                    }
                } else {
                    Map<String, String> map = HttpUtil
                            .getBaseHttp(myZhuanResponse
                                    .getResponseBody());
                    if (map != null) {
                        // The map must contain respCode; a missing key gives null and the endsWith
                        // call would throw.
                        if (map.get("respCode").endsWith("00")) {
                            ShowToast.showToast(getActivity(),
                                    map.get("msg"));
                            Message _message = new Message();
                            _message.what = StaticArguments.Transfer;
                            mOnFragmentChangeListener.onChange(_message);
                        } else {
                            ShowToast.showToast(getActivity(),
                                    map.get("msg"));
                            // A failed transfer shows the server message and also sends TRADEFAIL
                            // to the host, while a null map shows nothing beyond the closed
                            // dialog.
                            Message _message = new Message();
                            _message.what = StaticArguments.TRADEFAIL;
                            mOnFragmentChangeListener.onChange(_message);
                        }
                    }
                }
                break;
            // Repayment outcomes differ from transfer: a failure code only shows the server
            // message, and it is a null map that sends TRADEFAIL after a request-error toast.
            case StaticArguments.Repayment:
                LoadingDialog.closeDialog();
                HttpResponse myHuanResponse = (HttpResponse) message.obj;
                if (myHuanResponse == null
                        || StringUtils.isEmpty(myHuanResponse.getResponseBody())) {
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
                            .getSystemService(Context.CONNECTIVITY_SERVICE); // 获取网络服务
                    if (mConnectivityManager.getActiveNetworkInfo() != null
                            && mConnectivityManager.getActiveNetworkInfo()
                            .isAvailable()) {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_request_error));
                    } else {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_web_error));
                    }
                } else {
                    Map<String, String> map = HttpUtil
                            .getBaseHttp(myHuanResponse
                                    .getResponseBody());
                    if (map != null) {
                        if (map.get("respCode").endsWith("00")) {
                            // Success uses the success-style toast with the server message before
                            // forwarding the Repayment tag.
                            ShowToast.showSuccessToast(getActivity(),
                                    map.get("msg"));
                            Message _message = new Message();
                            _message.what = StaticArguments.Repayment;
                            mOnFragmentChangeListener.onChange(_message);
                        } else {
                            ShowToast.showToast(getActivity(),
                                    map.get("msg"));
                        }
                    } else {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_request_error));
                        Message _message = new Message();
                        _message.what = StaticArguments.TRADEFAIL;
                        mOnFragmentChangeListener.onChange(_message);
                    }

                }
                break;
            // Recharge success forwards the Recharge tag with no toast; a failure code shows the
            // server message, and a null map shows nothing.
            case StaticArguments.Recharge:
                LoadingDialog.closeDialog();
                HttpResponse myChongResponse = (HttpResponse) message.obj;
                if (myChongResponse == null
                        || StringUtils.isEmpty(myChongResponse.getResponseBody())) {
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
                            .getSystemService(Context.CONNECTIVITY_SERVICE); // 获取网络服务
                    if (mConnectivityManager.getActiveNetworkInfo() != null
                            && mConnectivityManager.getActiveNetworkInfo()
                            .isAvailable()) {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_request_error));
                    } else {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_web_error));
                    }
                } else {
                    Map<String, String> map = HttpUtil
                            .getBaseHttp(myChongResponse
                                    .getResponseBody());
                    if (map != null) {
                        if (map.get("respCode").endsWith("00")) {
                            Message _message = new Message();
                            _message.what = StaticArguments.Recharge;
                            mOnFragmentChangeListener.onChange(_message);
                        } else {
                            ShowToast.showToast(getActivity(),
                                    map.get("msg"));
                        }
                    }
                }
                break;
            // Peer-to-peer payment replies are handled like PAY: success keeps the returned
            // tradeId, advances posSn from the value sent and forwards DEAL_STEP.
            case StaticArguments.PAY_P2P:
                LoadingDialog.closeDialog();
                HttpResponse mHttpResponse1 = (HttpResponse) message.obj;
                if (mHttpResponse1 == null
                        || StringUtils
                        .isEmpty(mHttpResponse1.getResponseBody())) {
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
                            .getSystemService(Context.CONNECTIVITY_SERVICE); // 获取网络服务
                    if (mConnectivityManager.getActiveNetworkInfo() != null
                            && mConnectivityManager.getActiveNetworkInfo()
                            .isAvailable()) {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_request_error));

                    } else {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_web_error));
                    }
                } else {
                    DealInfo mResult1 = HttpUtil.getDealInfo(mHttpResponse1
                            .getResponseBody());
                    if (mResult1 != null && mResult1.isFlag()) {
                        tradeId = mResult1.getTradeId();
                        // For PAY_P2P the posSn sent came from PosInfo, so this advances the
                        // stored serial by one; for example "7" becomes "8".
                        PosInfo.getPosInfo().setPosSn(
                                "" + (Integer.valueOf(posSn) + 1));
                        Message _message = new Message();
                        _message.what = StaticArguments.DEAL_STEP;
                        mOnFragmentChangeListener.onChange(_message);
                    } else {
                        if (mResult1 == null) {
                            ShowToast.showToast(getActivity(),
                                    R.string.txt_request_error);
                        } else {
                            ShowToast.showToast(getActivity(),
                                    mResult1.getMsg().isEmpty() ? getResources().getString(R.string.txt_request_error) : mResult1
                                            .getMsg());
                        }
                    }
                }
                break;
        }
    }
}
