/*
 * Collects the photos required for a trade inquiry. There is one list row per InvokeType entry,
 * and tapping a row opens the camera and stores the returned thumbnail. Confirming requires a
 * photo on every row and then uploads them one at a time: each successful reply in onPostGet
 * starts the next upload, and a failure stops the chain and marks that row. After the last
 * success, trading=true returns RESULT_OK; otherwise the screen opens PayCompleteActivity with the
 * amount and the trade id.
 */
package com.fenrarix.newybb.activity;

import Decoder.BASE64Encoder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpRequest;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.newybb.adapter.InvokeAdapter;
import com.fenrarix.newybb.db.InvokeType;
import com.fenrarix.newybb.db.UploadResult;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 调单协查：按InvokeType逐项拍照并上传。签名上传后交易被调单时（trading为false）完成后进入支付完成页；
 * 从调单详情进来时（trading为true）完成后回到详情
 */
public class InvokPhotoActivity extends FragmentActivity implements View.OnClickListener,
		HttpUtils.HttpListener {
	View actionBar;
	TextView tv_title;
	ListView mListView;
	Button btn_sure;
	InvokeAdapter mAdapter;
	/**
	 * Each row map holds the type's fields plus "img", a Bitmap or null, and "error". The adapter
	 * reads this same list, so every change is followed by notifyDataSetChanged.
	 */
	ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	String amount;
	String tradeId;
	/**
	 * This is set when a row is tapped and read when the camera result comes back.
	 */
	int choosePosition;// 正在选照片的一项
	int uploadPosition;// 正在上传的一项
	boolean trading;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoke_photo);
		// The amount is null when this screen is opened from InvokeActivity, which sends only the
		// trade id and trading.
		amount = getIntent().getStringExtra("pay_sign_amount");
		tradeId = getIntent().getStringExtra("pay_sign_trade");
		trading = getIntent().getBooleanExtra("trading", false);
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		tv_title.setText(R.string.tv_invoke_photo_title);

		for (Object type : InvokeType.getInvokeType()) {
			// The map is copied so that adding "img" and "error" does not change the maps that
			// InvokeType returns.
			Map<String, Object> mMap = new HashMap<String, Object>((Map<String, Object>) type);
			mMap.put("img", null);
			mMap.put("error", false);
			items.add(mMap);
		}
		mListView = (ListView) findViewById(R.id.list_invoke_photo);
		mAdapter = new InvokeAdapter(this, items, R.layout.item_invoke_photo, new String[] { "value" },
				new int[] { R.id.tv_invoke_item_name });
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choosePosition = position;
				// Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail, in
				// the "data" extra.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1201);
			}
		});
		btn_sure = (Button) findViewById(R.id.btn_invoke_photo_sure);
		btn_sure.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture or a result with no extras leaves the row as it was.
		if (requestCode == 1201 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			items.get(choosePosition).put("img", data.getExtras().get("data"));
			// A new photo clears the row's earlier failure mark.
			items.get(choosePosition).put("error", false);
			mAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_invoke_photo_sure:
			// A single row without a photo blocks the whole upload.
			for (Map<String, Object> mMap : items) {
				if (mMap.get("img") == null) {
					ShowToast.showToast(this, "请为每项资料拍照");
					return;
				}
			}
			LoadingDialog.showDialog(this, R.string.txt_loading, false);
			// Starting from 0 means that a retry after a failure uploads the earlier rows again as
			// well.
			uploadPosition = 0;
			uploadPhoto();
			break;
		default:
			break;
		}
	}

	/** 上传uploadPosition这一项的照片，entityName为资料类型 */
	private void uploadPhoto() {
		Map<String, Object> mItem = items.get(uploadPosition);
		String entityType = "Trade";
		String telNo = UserInfo.getInfo().getTelNo();
		String mackey = UserInfo.getInfo().getMacKey();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		((Bitmap) mItem.get("img")).compress(Bitmap.CompressFormat.JPEG, 80, baos);
		String photo = new BASE64Encoder().encodeBuffer(baos.toByteArray());
		String signature = "";
		try {
			// The signature is an MD5 over tradeId + "Trade" + telNo + macKey, joined in that
			// order. If hashing throws, the signature stays "" and the request is still sent.
			signature = Util.calcMD5(tradeId + entityType + telNo + mackey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("entityId", tradeId);
		maps.put("entityType", entityType);
		// The row's "type" value is sent as entityName, while the row displays "value".
		maps.put("entityName", (String) mItem.get("type"));
		maps.put("photo", photo);
		maps.put("telNo", telNo);
		maps.put("mobileInfo", Util.collectDeviceInfo(this));
		maps.put("signature", signature);
		// Upload replies come back under 1201, the same number the camera request uses; the two
		// arrive through different callbacks.
		HttpUtils.httpPost(new HttpRequest(HttpURL.getHttp() + HttpURL.uploadPhoto, maps), this, 1201);
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message message) {
		switch (message.what) {
		case 1201:
			HttpResponse mHttpResponse = (HttpResponse) message.obj;
			if (!HttpUtil.isHttpGet(this, mHttpResponse)) {
				// A failed request closes the loader and stops the chain, leaving uploadPosition
				// where it was.
				LoadingDialog.closeDialog();
				break;
			}
			UploadResult mResult = HttpUtil.getUploadResult(mHttpResponse.getResponseBody());
			if (mResult != null && mResult.isFlag()) {
				items.get(uploadPosition).put("error", false);
				// The index advances before the check. For example, with 3 rows, after the third
				// success the index is 3, equal to size, so the finishing branch runs.
				uploadPosition++;
				if (uploadPosition < items.size()) {
					uploadPhoto();
					break;
				}
				LoadingDialog.closeDialog();
				ShowToast.showSuccessToast(this, "资料上传成功");
				// InvokeActivity waits for RESULT_OK to reload the detail view.
				if (trading) {
					setResult(RESULT_OK);
					finish();
					break;
				}
				// This screen closes after opening the completion page, so pressing back does not
				// return to it.
				Intent mIntent = new Intent(this, PayCompleteActivity.class);
				mIntent.putExtra("pay_sign_amount", amount);
				mIntent.putExtra("pay_sign_trade", tradeId);
				startActivity(mIntent);
				finish();
			} else {
				LoadingDialog.closeDialog();
				// Only the failed row is marked, and the rows after it are not attempted.
				items.get(uploadPosition).put("error", true);
				mAdapter.notifyDataSetChanged();
				if (mResult == null || mResult.getMsg() == null || mResult.getMsg().isEmpty()) {
					ShowToast.showToast(this, R.string.txt_request_error);
				} else {
					ShowToast.showToast(this, mResult.getMsg());
				}
			}
			break;
		}
	}
}
