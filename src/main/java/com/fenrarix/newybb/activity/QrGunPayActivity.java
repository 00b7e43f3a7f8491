/*
 * Takes a payment code typed into an EditText by a scanner gun and submits it with the amount to
 * be charged. The amount arrives in fen as the long extra "scangunmoney", and showText formats it
 * for display and for the request. A TextWatcher fires once 18 characters have built up. QrCodepay
 * signs and POSTs the code, and onPostGet opens VictoryActivity when respCode is "00". onCreate
 * also checks Bluetooth: it asks for it to be enabled, or opens Bluetooth settings when no paired
 * peripheral is in use as an input device; onActivityResult carries on that flow.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InputDevice;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpRequest;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.ParseUtil;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class QrGunPayActivity extends Activity implements View.OnClickListener, HttpUtils.HttpListener {
    private View actionBar;
    private ImageView img_left;
    private TextView tv_title, tv_right;
    private TextView tv_paynumber;
    private BluetoothAdapter mydefaultAdapter;
    private EditText et_wechat_qrcode;
    /**
     * Amount in fen; it is 0 when the extra is missing.
     */
    private Long money;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qrgun);
        money = getIntent().getLongExtra("scangunmoney",0);
        et_wechat_qrcode = (EditText) findViewById(R.id.et_wechat_qrcode);
        tv_paynumber = (TextView) findViewById(R.id.tv_paynumber);
        tv_paynumber.setText("收款金额  ¥"+showText(money));
        et_wechat_qrcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // s :变化后的所有字符
                if (((s.length() == 18) || (s.length() % 18 == 0)) && (s.length() >= 18)) {
                    String code = s.toString().substring(0, 18).trim();
                    QrCodepay(code);
                    // Clearing the field readies it for the next scan. The empty text this causes
                    // fails the length test, so it triggers no second submit.
                    et_wechat_qrcode.setText("");
                }
            }
        });
        initActionbar();
        //获取蓝牙适配器
        mydefaultAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, only a toast is shown; the field still accepts input from a wired
        // scanner.
        if (mydefaultAdapter == null) {
            // 没有蓝牙：只能用有线扫描枪，照常收码
            Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
        } else if (!mydefaultAdapter.isEnabled()) {
            Intent myintent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 is handled in onActivityResult.
            startActivityForResult(myintent, 1);
        } else if (!hasScanGun()) {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
        }
    }

    private void initActionbar() {
        actionBar = findViewById(R.id.include_actionbar);
        actionBar.setVisibility(View.VISIBLE);
        tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
        tv_right = (TextView) actionBar.findViewById(R.id.tv_action_right);
        img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
        img_left.setVisibility(View.VISIBLE);
        img_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        tv_title.setText("扫描枪扫码支付");
    }

    /**
     * 检测是否连接到扫码枪
     */
    protected boolean hasScanGun() {
        // A bonded device counts as a scanner only when its major class is PERIPHERAL and its name
        // matches an input device attached right now.
        boolean flag = false;
        Set<BluetoothDevice> blueDevices = mydefaultAdapter.getBondedDevices();
        if (blueDevices != null && blueDevices.size() > 0) {
            for (BluetoothDevice device : blueDevices) {
                if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL
                        && isInputDeviceUsed(device.getName())) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    private boolean isInputDeviceUsed(String name) {
        boolean flag = false;
        // Matching is by device name alone; the first equal name ends the search.
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int id : deviceIds) {
            InputDevice device = InputDevice.getDevice(id);
            if (device.getName().equals(name)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_action_left:
                finish();
                break;
        }
    }

    public void QrCodepay(String code) {
        LoadingDialog.showDialog(this, R.string.txt_loading, true);
        String telNo = UserInfo.getInfo().getTelNo();
        String macKey=UserInfo.getInfo().getMacKey();
        String signature="";
        try {
          // The signature is the MD5 of telNo, the formatted amount, the code and the MAC key
          // joined with no separators. The amount string must be the same one sent as "amount".
          signature =  Util.calcMD5(telNo+showText(money)+code+macKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> myMap = new HashMap<>();
        myMap.put("telNo",telNo);
        myMap.put("signature",signature);
        myMap.put("amount",showText(money));
        myMap.put("wxcard",code);
        // The reply is tagged WX; onPostGet does not check the tag because this screen sends no
        // other request.
        HttpUtils.httpPost(new HttpRequest( HttpURL.getHttp() + HttpURL.weChatPayStr, myMap), this, StaticArguments.WX);
    }
    /**
     * Formats fen as yuan with two decimals: 0 gives "0.00", 5 gives "0.05", 42 gives "0.42", and
     * 1234 gives "12.34" by placing a point before the last two digits.
     */
    private String showText(long number) {
        String yuan = "";
        if (number == 0) {
            yuan = "0.00";
        } else if (number < 10) {
            yuan = "0.0" + number;
        } else if (number < 100) {
            yuan = "0." + number;
        } else {
            String tempStr = number + "";
            yuan = tempStr.substring(0, tempStr.length() - 2) + "." + tempStr.substring(tempStr.length() - 2, tempStr.length());
        }
        return yuan;
    }

    @Override
    public void onPreGet() {
    }

    @Override
    public void onPostGet(Message message) {
        // The dialog is closed first, so it never stays up, whatever the reply.
        LoadingDialog.closeDialog();
        if (null != message && HttpUtil.isHttpGet(this, (HttpResponse) message.obj)) {
            HttpResponse myHttpResponse = (HttpResponse) message.obj;
            String responseBody = myHttpResponse.getResponseBody();
            Map<String, String> checkbankcardtype = ParseUtil.checkbankcardtype(responseBody);
            String codestring = checkbankcardtype.get("respCode");
            String msg = checkbankcardtype.get("msg");
            if ("00".equals(codestring)) {
                Intent mWxintent=new Intent();
                mWxintent.setClass(this,VictoryActivity.class);
                // TYPE 2 is the value this screen passes to VictoryActivity.
                mWxintent.putExtra("TYPE",2);
                startActivity(mWxintent);
                finish();

            } else {
                ShowToast.showToast(QrGunPayActivity.this, checkbankcardtype.get("msg"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 接收一下其中发回来的值
        if (requestCode == 1) {
            // Once Bluetooth has been enabled, settings open so the scanner can be paired. If the
            // user refuses, the screen closes.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                Toast.makeText(this, "蓝牙已经开启",
                        Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "不允许蓝牙开启",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }
}
