/*
 * Collects bank card details for quick pay: card number, holder name and, for a credit card, the
 * expiry month and CVV2. The card type comes from the shared QuickInfo singleton, and the user can
 * change it. Tapping a field opens a popup editor that mirrors its text back into the form. On
 * next step the fields are checked and stored into QuickInfo, and then either the host is asked to
 * advance straight away or the card is first checked with a signed HTTP GET. The reply comes back
 * through onPostGet, which advances the host with message 1072 when the check succeeds.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.Mearchan;
import com.fenrarix.newybb.db.QuickInfo;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 填写个人银行卡信息的fragment
 */
public class MyQuickPayOneFragment extends Fragment implements View.OnClickListener,
        HttpUtils.HttpListener {
    private View mQuickPayOneView;
    /**
     * The tv_ labels belong to the card preview and the et_ views are the tappable form fields;
     * the popup's text watcher writes each edit into both views of a pair, so they show the same
     * text.
     */
    private TextView tv_bankcardnumber;
    private TextView tv_canuser_month_bankcard;
    private TextView tv_canuser_bankcardname;
    private TextView tv_canuser_bankcard_cvv2;
    private LinearLayout ll_bankcard_message;
    private TextView et_canuser_cvv2;
    private TextView et_canuser_month;
    private TextView et_inputcardnumber;
    private TextView et_inputcardaccountname;
    private Button btn_next_step;

    /**
     * Results of the most recent next-step check; they are reassigned on every click before they
     * are read, so earlier clicks never decide which branch runs.
     */
    private boolean cardnumber_flag;
    private boolean name_flag;
    private boolean cvv2_flag;
    private boolean canuse_month;

    /**
     * Holds only the most recently opened popup; each showPopWindow call replaces it, and the
     * close button and the keyboard listener act on whatever it holds when they run.
     */
    private PopupWindow popwindow;
    private View rl_layout_creditcard;
    private TextView tv_reg_notice;
    private TextView tv_bankcardtype;
    private TextView et_inputcardtype;
    private String checktype;

    /**
     * Read once in onAttach; "1" prefills the holder name from UserInfo, "3" makes the name
     * editable through the popup, and any other value does neither.
     */
    private String user_type;
    private View ll_fragment_rootview;
    /**
     * Default display height in pixels; one third of it is the threshold the keyboard listener in
     * showPopWindow uses.
     */
    private int screenHeight;
    OnFragmentChangeListener mChangeListener;

    public MyQuickPayOneFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnFragmentChangeListener, otherwise this cast throws
        // ClassCastException when the fragment is attached.
        mChangeListener = (OnFragmentChangeListener) activity;
        user_type = Mearchan.getMearchan().getUser_type();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own layout params are ignored; the
        // view is returned at the end of this method.
        mQuickPayOneView = inflater.inflate(R.layout.fragment_myquick_pay_one, null);

        tv_bankcardnumber = (TextView)mQuickPayOneView.findViewById(R.id.tv_bankcardnumber);
        tv_canuser_month_bankcard = (TextView)mQuickPayOneView.findViewById(R.id.tv_canuser_month_bankcard);
        tv_canuser_bankcardname = (TextView)mQuickPayOneView.findViewById(R.id.tv_canuser_bankcardname);
        tv_canuser_bankcard_cvv2 = (TextView)mQuickPayOneView.findViewById(R.id.tv_canuser_bankcard_cvv2);

        ll_bankcard_message = (LinearLayout)mQuickPayOneView.findViewById(R.id.ll_bankcard_message);

        et_canuser_cvv2 = (TextView)mQuickPayOneView.findViewById(R.id.et_canuser_cvv2);
        et_canuser_month = (TextView)mQuickPayOneView.findViewById(R.id.et_canuser_month);
        et_inputcardnumber = (TextView)mQuickPayOneView.findViewById(R.id.et_inputcardnumber);
        et_inputcardaccountname = (TextView)mQuickPayOneView.findViewById(R.id.et_inputcardaccountname);
        btn_next_step = (Button)mQuickPayOneView.findViewById(R.id.btn_next_step);
        rl_layout_creditcard = mQuickPayOneView.findViewById(R.id.rl_layout_creditcard);


        tv_reg_notice = (TextView)mQuickPayOneView.findViewById(R.id.tv_reg_notice);
        tv_bankcardtype = (TextView)mQuickPayOneView.findViewById(R.id.tv_bankcardtype);
        et_inputcardtype = (TextView)mQuickPayOneView.findViewById(R.id.et_inputcardtype);
        
        ll_fragment_rootview = mQuickPayOneView.findViewById(R.id.ll_fragment_rootview);
        
        // Both flags are read from QuickInfo, which an earlier step fills; this method only reads
        // them and never writes them.
        String quickpayflag = QuickInfo.getInfo().getQuickpayflag();
        String phone_flag = QuickInfo.getInfo().getPhone_flag();
        
        // A phone_flag of "0000" hides the card-type selector, so the user cannot switch between
        // credit and debit.
        if ("0000".equals(phone_flag)) {
            et_inputcardtype.setVisibility(View.GONE);
        }else{
            et_inputcardtype.setVisibility(View.VISIBLE);
        }

        // "00" selects the credit-card layout and "01" the debit layout; any other value leaves
        // the views as the layout file defines them. The card-type dialog in onClick sets the same
        // views the same way.
        if ("00".equals(quickpayflag)) {
            et_canuser_cvv2.setVisibility(View.VISIBLE);
            et_canuser_month.setVisibility(View.VISIBLE);

            tv_canuser_month_bankcard.setVisibility(View.VISIBLE);
            tv_canuser_bankcard_cvv2.setVisibility(View.VISIBLE);

            rl_layout_creditcard.setVisibility(View.VISIBLE);

            tv_bankcardtype.setText("信用卡");
            et_inputcardtype.setText("信用卡");

        }else if("01".equals(quickpayflag)){
            //借记卡
            et_canuser_cvv2.setVisibility(View.INVISIBLE);
            et_canuser_month.setVisibility(View.INVISIBLE);

            tv_canuser_month_bankcard.setVisibility(View.GONE);
            tv_canuser_bankcard_cvv2.setVisibility(View.GONE);

            rl_layout_creditcard.setVisibility(View.GONE);

            tv_bankcardtype.setText("借记卡");
            et_inputcardtype.setText("借记卡");
        }

        btn_next_step.setOnClickListener(this);
        et_canuser_cvv2.setOnClickListener(this);
        et_canuser_month.setOnClickListener(this);

        // For user type "1" the name is prefilled and no click listener is set on it, so it cannot
        // be edited.
        if ("1".equals(user_type)) {
            String CardUserName = UserInfo.getInfo().getBankAccName();
            et_inputcardaccountname.setText(CardUserName);
            tv_canuser_bankcardname.setText(CardUserName);
        }else if("3".equals(user_type)){
            et_inputcardaccountname.setOnClickListener(this);
        }


        et_inputcardnumber.setOnClickListener(this);
        tv_bankcardtype.setOnClickListener(this);
        et_inputcardtype.setOnClickListener(this);

        // Read here so the keyboard listener in showPopWindow has a fixed reference height.
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        initView();
        return mQuickPayOneView;
    }

    private void initView() {

        // A type of "2" shows the registration notice and pops the notice dialog once each time
        // the view is created.
        if (QuickInfo.getInfo().getType().equals("2")) {
            // 显示下注册须知
            tv_reg_notice.setVisibility(View.VISIBLE);
            show();
        }

    }

    private void show() {

        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setMessage("欢迎您进入认证支付页面，为了确保是您本人注册开通使用我公司产品，确保您的使用安全，我们将运用认证支付的方式验证是否本人在申请注册开通。所扣款金额以T+0的结算形式结算至您绑定的结算账户（注册过程一定要完善相关资料）。如有疑问，敬请致电：4000 000 000.");
        build.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The single button has an empty handler; the dialog's default dismissal on button press
        // closes it.
        build.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_inputcardtype://选择卡类型


                // The labels chosen here are the same strings compared below and in onCreateView,
                // so picking one keeps the card-type text and the visible fields in sync.
                final String[] itemstr = {"信用卡", "借记卡"};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("银行卡类型");
                builder.setItems(itemstr, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        et_inputcardtype.setText(itemstr[which]);
                        tv_bankcardtype.setText(itemstr[which]);

                        if ("信用卡".equals(itemstr[which])) {

                            et_canuser_cvv2.setVisibility(View.VISIBLE);
                            et_canuser_month.setVisibility(View.VISIBLE);

                            tv_canuser_month_bankcard.setVisibility(View.VISIBLE);
                            tv_canuser_bankcard_cvv2.setVisibility(View.VISIBLE);

                            rl_layout_creditcard.setVisibility(View.VISIBLE);

                            // Writing the flag back lets the next-step check know which fields it
                            // must require for this card type.
                            QuickInfo.getInfo().setQuickpayflag("00");
                        }else{
                            //借记卡

                            et_canuser_cvv2.setVisibility(View.INVISIBLE);
                            et_canuser_month.setVisibility(View.INVISIBLE);

                            tv_canuser_month_bankcard.setVisibility(View.GONE);
                            tv_canuser_bankcard_cvv2.setVisibility(View.GONE);

                            rl_layout_creditcard.setVisibility(View.GONE);
                            QuickInfo.getInfo().setQuickpayflag("01");
                        }
                        dialog.dismiss();
                    }

                });
                builder.show();
                break;

            case R.id.et_inputcardnumber:
                // Each form field opens the popup with its own title and current text; the title
                // later picks the input type, the hint and the views that the popup writes back
                // to.
                showPopWindow("银行卡号",et_inputcardnumber.getText().toString());
                break;
            case R.id.et_inputcardaccountname:
                showPopWindow("姓名",et_inputcardaccountname.getText().toString());
                break;
            case R.id.et_canuser_month:
                showPopWindow("有效期限",et_canuser_month.getText().toString());
                break;

            case R.id.et_canuser_cvv2:
                showPopWindow("cvv2",et_canuser_cvv2.getText().toString());
                break;

            case R.id.btn_next_step://添加信息后的下一步;
                // All four fields are checked on every click, whatever the card type; each failing
                // field requests focus, so the last one to fail keeps the focus. Values that pass
                // are stored into QuickInfo at once.
                String string_cardnumber = et_inputcardnumber.getText().toString();
                if (StringUtils.isEmpty(string_cardnumber)) {

                    Spanned html1 = Html.fromHtml("<font color='blue'>卡号不能为空！</font>");
                    et_inputcardnumber.setError(html1);
                    et_inputcardnumber.requestFocus();
                    cardnumber_flag = false;
                }else{
                    cardnumber_flag = true;
                    et_inputcardnumber.setError(null);
                    QuickInfo.getInfo().setPan(string_cardnumber);
                }
                String string_accountname = et_inputcardaccountname.getText().toString();
                if (StringUtils.isEmpty(string_accountname)) {

                    Spanned html2 = Html.fromHtml("<font color='blue'>姓名不能为空！</font>");
                    et_inputcardaccountname.setError(html2);
                    et_inputcardaccountname.requestFocus();
                    name_flag = false;
                }else{
                    name_flag = true;
                    et_inputcardaccountname.setError(null);
                    QuickInfo.getInfo().setCardHolderName(string_accountname);
                }


                String string_cvv2 = et_canuser_cvv2.getText().toString();
                if (StringUtils.isEmpty(string_cvv2)) {

                    Spanned html3 = Html.fromHtml("<font color='blue'>cvv2不能为空！</font>");
                    et_canuser_cvv2.setError(html3);
                    et_canuser_cvv2.requestFocus();
                    cvv2_flag = false;
                }else{
                    cvv2_flag = true;
                    et_canuser_cvv2.setError(null);
                    QuickInfo.getInfo().setCvv(string_cvv2);
                }

                String string_month = et_canuser_month.getText().toString();
                // The expiry must be exactly four characters, matching the popup hint: an expiry
                // of 07/16 is typed as "0716" and passes, while "716" or "07/16" is rejected.
                if (StringUtils.isEmpty(string_month) || string_month.length()!=4) {

                    Spanned html5 = Html.fromHtml("<font color='blue'>有效月份不能为空</font>");
                    et_canuser_month.setError(html5);
                    et_canuser_month.requestFocus();
                    canuse_month = false;
                }else{
                    canuse_month = true;
                    et_canuser_month.setError(null);
                    QuickInfo.getInfo().setExpiredDate(string_month);
                }

                // A debit card ("01") only needs the number and name; every other flag value is
                // treated as a credit card and needs all four fields.
                if ("01".equals(QuickInfo.getInfo().getQuickpayflag())) {
                    if (cardnumber_flag&&name_flag) {
                        validateCardNumber();
                        QuickInfo.getInfo().setCardUserName(et_inputcardaccountname.getText().toString());
                    }


                }else{
                    if (canuse_month&&cvv2_flag&&cardnumber_flag&&name_flag) {
                        validateCardNumber();
                        QuickInfo.getInfo().setCardUserName(et_inputcardaccountname.getText().toString());
                    }

                }
                break;

            default:
                break;
        }

    }


    /**
     * 验正卡号
     */
    public void validateCardNumber() {
        // The number is trimmed before use, so a value of only spaces stops here even though the
        // next-step check accepted it.
        String cardStr = et_inputcardnumber.getText().toString().trim();
        if (StringUtils.isEmpty(cardStr)) {
            return;
        }
        QuickInfo.getInfo().setPan(cardStr);
        String type = QuickInfo.getInfo().getType();
        // For type "2" or "4" the server check is skipped and the host is told to move on with
        // message 1072 right away; no loading dialog is shown on this path.
        if (type.equals("2") || type.equals("4")) {
            Message msg = new Message();
            msg.what = 1072;
            mChangeListener.onChange(msg);
            return;
        }

        // The loading dialog opened here is closed at the start of onPostGet.
        LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
        //签名
        String telNo = UserInfo.getInfo().getTelNo();
        String card = et_inputcardnumber.getText().toString().trim();
        String macKey = UserInfo.getInfo().getMacKey();
        String signature = "";
        try {
            // The signature is the MD5 of telNo, card, type and macKey joined in that order, with
            // no separators; the same values are sent as the request parameters.
            signature = Util.calcMD5(telNo + card + type + macKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("telNo", telNo);
        mMap.put("pan", card);
        mMap.put("type", type);
        mMap.put("signature", signature);
        // The request code 1045 is the value that onPostGet switches on to handle this reply.
        HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp() + HttpURL.quickCheck, mMap), this, 1045);
    }

    private void showPopWindow(final String typeName,String cardmsg) {
        //创建popwindow弹框
        View inflate_maxpopwindow = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_inflater,null);

        //new一个PopupWindow（必须带宽高）
        popwindow = new PopupWindow(inflate_maxpopwindow,ViewGroup.LayoutParams.FILL_PARENT,260, true);

        ImageView iv_hide_popupwindow = (ImageView) inflate_maxpopwindow.findViewById(R.id.iv_hide_popupwindow);
        final EditText et_input_neirong = (EditText) inflate_maxpopwindow.findViewById(R.id.et_input_neirong);
        TextView tv_input_typename = (TextView) inflate_maxpopwindow.findViewById(R.id.tv_input_typename);

        tv_input_typename.setText(typeName);
        // The title chooses the keyboard: phone-style digits for CVV2, expiry and card number, and
        // a person-name text keyboard for the holder name.
        if ("cvv2".equals(typeName)) {
            et_input_neirong.setInputType(InputType.TYPE_CLASS_PHONE);
            et_input_neirong.setHint("信用卡背面后3位数字");
        }else if ("有效期限".equals(typeName)) {
            et_input_neirong.setInputType(InputType.TYPE_CLASS_PHONE);
            et_input_neirong.setHint("07/16输入0716");
        }else if ("姓名".equals(typeName)) {
            et_input_neirong.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        }else if ("银行卡号".equals(typeName)) {
            et_input_neirong.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        // The current text is set before the watcher is added, so this first setText does not echo
        // back into the form.
        et_input_neirong.setText(cardmsg);
        et_input_neirong.requestFocus();

        InputMethodManager imm = (InputMethodManager)et_input_neirong.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard, which normally opens it for the EditText that just took
        // focus.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        et_input_neirong.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every change is copied at once into both the preview label and the form field
                // for the current title, so closing the popup needs no separate save step.
                if ("cvv2".equals(typeName)) {
                    tv_canuser_bankcard_cvv2.setText(s.toString());
                    et_canuser_cvv2.setText(s.toString());

                }else if ("有效期限".equals(typeName)) {
                    tv_canuser_month_bankcard.setText(s.toString());
                    et_canuser_month.setText(s.toString());
                }else if ("姓名".equals(typeName)) {
                    tv_canuser_bankcardname.setText(s.toString());
                    et_inputcardaccountname.setText(s.toString());
                }else if ("银行卡号".equals(typeName)) {
                    tv_bankcardnumber.setText(s.toString());
                    et_inputcardnumber.setText(s.toString());
                }

            }
        });

        // The handler reads the popwindow field when it is clicked, so it closes whichever popup
        // that field holds at that moment.
        iv_hide_popupwindow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击就关闭弹框
                if(popwindow.isShowing()) {
                    popwindow.dismiss();
                }
            }
        });

        // With adjust-resize the popup is resized rather than hidden when the keyboard appears; it
        // drops down under the card message block.
        popwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popwindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_quickpay_et_bg));
        popwindow.showAsDropDown(ll_bankcard_message);

        // This listener watches the fragment root's height to tell whether the keyboard is open
        // and closes the popup once it is gone. It removes itself after firing, so each popup has
        // at most one of them.
        ll_fragment_rootview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Root-view height minus fragment height is roughly the keyboard height. On a
                // 1920-pixel screen the threshold is 640, so a gap of 800 keeps the popup open and
                // a gap of 0 closes it.
                int heightDill = ll_fragment_rootview.getRootView().getHeight()
                        - ll_fragment_rootview.getHeight();
                if(heightDill <= screenHeight/3){
                    // 收起了键盘！
                    popwindow.dismiss();
                    ll_fragment_rootview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onPreGet() {

    }

    @Override
    public void onPostGet(Message message) {
        // Closed first so the spinner goes away whatever the outcome, including request codes not
        // handled below.
        LoadingDialog.closeDialog();
        switch (message.what) {
            case 1045: {
                HttpResponse mHttpResponse = (HttpResponse) message.obj;
                // A missing or empty body is treated as a network failure, handled in the else
                // branch below.
                if (mHttpResponse != null && !StringUtils.isEmpty(mHttpResponse.getResponseBody())) {
                    Map<String, Object> map = HttpUtil.getQuickCheck(mHttpResponse
                            .getResponseBody());
                    if (map == null || map.isEmpty()) {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_web_error));
                        return;
                    }

                    // Only respCode "00" advances; any other code shows the server's msg text and
                    // stays on this page.
                    if (map.get("respCode").equals("00")) {
                        // 下一步
                        QuickInfo.getInfo().setVisiArray((boolean[]) map.get("checkData"));
                        Message msg = new Message();
                        msg.what = 1072;
                        mChangeListener.onChange(msg);

                    } else {
                        ShowToast.showToast(getActivity(), (String) map.get("msg"));
                        return;
                    }
                } else {
                    // With no body, the toast depends on connectivity: a request-error message
                    // when a network is available, and the network-error message when it is not.
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (mConnectivityManager.getActiveNetworkInfo() != null
                            && mConnectivityManager.getActiveNetworkInfo()
                            .isAvailable()) {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_request_error));
                    } else {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.txt_web_error));
                    }

                }
                break;
            }
        }
    }
}
