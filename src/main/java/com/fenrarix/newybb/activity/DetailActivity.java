/*
 * Shows the detail of one trade whose id and type arrive in the launching intent. onCreate binds
 * the views and title bar, then calls getDetial, which shows a loading dialog and sends a signed
 * GET. The result comes back through onPostGet, which closes the dialog and either fills the
 * detail panel or shows the empty panel with a retry button. When the receipt has no signature
 * image and the type is 1, the right title button opens PaySignActivity to add one; a matching
 * result hides that button and reloads the detail.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.internet.StringUtil;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.newybb.db.Receipt;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.ImageUtils;
import com.fenrarix.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class DetailActivity extends FragmentActivity implements
		View.OnClickListener, HttpUtils.HttpListener {

	LinearLayout empty;
	TextView list_empty;
	Button refurbish_botton;
	LinearLayout content;
	ImageView image;

	/*
	 * actionbar 中的view
	 */
	View actionBar;
	TextView tv_title;// actionbar 上的标题
	TextView tv_right;// 右键
	ImageView img_left;// 左键

	TextView tv_head_reason;
	TextView tv_head_time;
	LinearLayout deal_head;

	TextView tv_no_signature;

	/*
	 * details
	 */
	TextView merchantName;
	TextView merchantId;
	TextView posNo;
	TextView issuer;
	TextView asn;
	TextView tradeStatus;
	TextView id;
	TextView recordTime;
	TextView authCode;
	TextView thirdSerialNo;
	TextView amount_text;

	Bitmap mBitmap;

	Receipt mReceipt;
	String tradeId = "";
	int detail_Type = 0;// 详情类型 -- 0为null 1:交易 2:撤销
	/**
	 * Amount text from the last loaded receipt, passed on to the signing screen; it stays empty
	 * until a load succeeds.
	 */
	String amount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		tradeId = getIntent().getStringExtra("detail_tradeid");
		// The type defaults to 0 when the extra is missing, and neither initTilte nor initRight
		// acts on that value.
		detail_Type = getIntent().getIntExtra("detail_type", 0);

		initActionbar();
		initView();

		getDetial();
	}

	private void initView() {
		deal_head = (LinearLayout) findViewById(R.id.layout_deal_head);
		tv_head_reason = (TextView) findViewById(R.id.tv_deal_head_reason);
		tv_head_time = (TextView) findViewById(R.id.tv_deal_head_time);
		tv_no_signature = (TextView) findViewById(R.id.tv_detail_activity_no_signature);

		empty = (LinearLayout) findViewById(R.id.layout_detail_empty);
		list_empty = (TextView) findViewById(R.id.tv_detail_empty);
		refurbish_botton = (Button) findViewById(R.id.btn_detail_refurbish);
		refurbish_botton.setOnClickListener(this);

		content = (LinearLayout) findViewById(R.id.content);
		merchantName = (TextView) findViewById(R.id.tv_detail_merchant_name);
		merchantId = (TextView) findViewById(R.id.tv_detail_merchant_id);
		posNo = (TextView) findViewById(R.id.tv_detail_device_id);
		issuer = (TextView) findViewById(R.id.tv_detail_card_bank);
		asn = (TextView) findViewById(R.id.tv_detail_card_num);
		tradeStatus = (TextView) findViewById(R.id.tv_detail_trade_type);
		id = (TextView) findViewById(R.id.tv_detail_trade_id);
		recordTime = (TextView) findViewById(R.id.tv_detail_trade_time);
		authCode = (TextView) findViewById(R.id.tv_detail_customer_phone);
		thirdSerialNo = (TextView) findViewById(R.id.tv_detail_reference_num);
		amount_text = (TextView) findViewById(R.id.tv_detail_trade_amount);

		image = (ImageView) findViewById(R.id.img_detail_customer_signature);

		// Both panels start hidden, so nothing shows until the first response decides which one to
		// display.
		content.setVisibility(View.GONE);
		empty.setVisibility(View.GONE);

	}

	private void initActionbar() {
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);

		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		tv_right = (TextView) actionBar.findViewById(R.id.tv_action_right);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);

		initTilte();
	}

	private void initTilte() {
		tv_title.setText(R.string.txt_detail_title);
		img_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);

		// For type 2 the right button is labelled as revoke straight away. onClick only acts on
		// type 1, so tapping this button does nothing.
		if (detail_Type == 2) {
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText(R.string.txt_detail_right_revoke);
		}

	}

	/**
	 * Only affects type 1: true shows the signature button and false hides it. Other types leave
	 * the button as initTilte set it.
	 */
	private void initRight(boolean needSign) {

		if (detail_Type == 1) {
			if (needSign) {// 如果需要签名
				tv_right.setVisibility(View.VISIBLE);
				tv_right.setText(R.string.txt_detail_right_signature);
			} else {// 否则隐藏
				tv_right.setVisibility(View.GONE);
			}
		}

	}

	public void getDetial() {
		LoadingDialog.showDialog(this, R.string.txt_loading, false);

		String mackey = UserInfo.getInfo().getMacKey();
		String telNo = UserInfo.getInfo().getTelNo();
		String signature = "";

		try {
			// The signature is the MD5 of the trade id, phone number and MAC key, joined in that
			// order. If hashing throws, the request is still sent with an empty signature.
			signature = Util.calcMD5(tradeId + telNo + mackey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("telNo", telNo);
		mMap.put("tradeId", tradeId);
		mMap.put("signature", signature);

		// The parameters are appended to the detail URL as a query string, and the response comes
		// back to onPostGet tagged with Detail_Get.
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp()
				+ HttpURL.getCancelTradeDetial, mMap), this,
				StaticArguments.Detail_Get);

	}

	@Override
	public void onPreGet() {

	}

	@Override
	public void onPostGet(Message message) {
		LoadingDialog.closeDialog();
		switch (message.what) {
		case StaticArguments.Detail_Get:
			HttpResponse mHttpResponse = (HttpResponse) message.obj;

			if (HttpUtil.isHttpGet(this, mHttpResponse)) {

				String responseStr = mHttpResponse.getResponseBody();
				mReceipt = HttpUtil.getReceiptInfo(responseStr);

				// A null receipt means parsing failed, and a receipt with its flag false is a
				// failure reported by the server. The server's message is shown if it has one;
				// otherwise a generic error is shown.
				if (mReceipt == null || !mReceipt.isFlag()) {// 失败
					content.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
					if (mReceipt == null || mReceipt.getMsg().isEmpty()) {
						ShowToast.showToast(this, R.string.txt_request_error);
					} else {
						ShowToast.showToast(this, mReceipt.getMsg());
					}

				} else {// 成功
					content.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
					initContentDate(mReceipt);
				}

			} else {
				// The HTTP check failed, so only the empty panel with its retry button is shown.
				content.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	private void initContentDate(Receipt mReceipt) {

		// The research head appears only when that field is non-empty. Its time shows the first
		// ten characters of the record time, so that string must be at least ten characters long.
		if (StringUtils.isEmpty(mReceipt.getResearch())) {
			deal_head.setVisibility(View.GONE);
		} else {
			deal_head.setVisibility(View.VISIBLE);// 调单原因
			tv_head_reason.setText(mReceipt.getResearch());
			tv_head_time.setText(mReceipt.getRecordTime().substring(0, 10));
		}

		merchantName.setText(mReceipt.getMerchantName());
		merchantId.setText(mReceipt.getMerchantId());
		posNo.setText(mReceipt.getPosNo());
		issuer.setText(mReceipt.getIssuer());
		asn.setText(mReceipt.getAsn());
		tradeStatus.setText(mReceipt.getTradeStatus());
		id.setText(mReceipt.getId());
		recordTime.setText(mReceipt.getRecordTime());
		authCode.setText(mReceipt.getAuthCode());
		thirdSerialNo.setText(mReceipt.getThirdSerialNo());

		amount_text.setText(getResources()
				.getText(R.string.tv_receipt_moneysgin) + mReceipt.getAmount());
		// Kept without the currency prefix that the displayed text adds, so the signing screen
		// gets the bare amount.
		amount = mReceipt.getAmount();

		// No image means the trade has no signature yet, so the signing action is offered.
		// Otherwise the hex string is turned into bytes and then into a bitmap.
		if (StringUtils.isEmpty(mReceipt.getImage())) {
			initRight(true);// 需要签名
			tv_no_signature.setVisibility(View.VISIBLE);
		} else {

			try {
				mBitmap = ImageUtils.byteToBitmap(StringUtil
						.hexStrToBytes(mReceipt.getImage()));
				image.setImageBitmap(mBitmap);// 返回的字符串转Bitmap显示
				tv_no_signature.setVisibility(View.GONE);
			} catch (Exception e) {
				// A decode failure is only logged, which leaves the image empty and the
				// no-signature text in whatever state the layout gave it.
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			finish();
			break;
		case R.id.btn_detail_refurbish:
			getDetial();
			break;
		case R.id.tv_action_right:// 补签
			if (detail_Type == 1) {
				Intent mIntent = new Intent(this, PaySignActivity.class);
				mIntent.putExtra("pay_sign_amount", amount);
				mIntent.putExtra("pay_sign_trade", tradeId);
				// The request code Pay_Sign is what onActivityResult checks to know that signing
				// finished.
				mIntent.putExtra("pay_sign_only", true);
				startActivityForResult(mIntent,
						StaticArguments.Pay_Sign);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
			}

			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both the request code and the result code must equal Pay_Sign. Any other result leaves
		// the screen unchanged.
		if (requestCode == StaticArguments.Pay_Sign
				&& resultCode == StaticArguments.Pay_Sign) {
			initRight(false);
			getDetial();
		}

	}

}
