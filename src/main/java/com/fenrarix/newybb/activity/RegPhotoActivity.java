/*
 * Uploads four qualification photos. Tapping a slot records choosePosition and opens
 * RegDialogActivity with that slot's type. When the dialog returns REG_GET_PHOTO_DISMISS the
 * gallery picker opens, the chosen image is decoded into chooseBitmap, and upload() posts it as a
 * signed Base64 JPEG. onPostGet marks the slot uploaded and shows the bitmap there, and the
 * confirm button only returns once all four slots are marked. choosePosition and chooseBitmap are
 * shared along this whole chain, so they describe a single photo at a time.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import Decoder.BASE64Encoder;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpRequest;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.newybb.db.UploadResult;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传资质图片（activitytype "0"：完善信息，"1"：商户信息）。点一项先看示例（RegDialogActivity），
 * 再选照片并上传，四项都上传后确定，以结果码1074返回
 */
public class RegPhotoActivity extends FragmentActivity implements View.OnClickListener, HttpUtils.HttpListener {
	/** 各项的图片类型（与示例页的index相同）、名称与位置 */
	static final int[] TYPES = { 1, 2, 13, 4 };
	/**
	 * TYPES, NAMES and IMAGES are parallel: index i is one slot in all of them and in img_photo
	 * and uploaded, so adding a slot means extending all three arrays together.
	 */
	static final String[] NAMES = { "身份证正面", "身份证反面", "结算银行卡", "手持身份证" };
	static final int[] IMAGES = { R.id.img_reg_three_positive, R.id.img_reg_three_back, R.id.img_reg_three_card,
			R.id.img_reg_three_people };

	View actionBar;
	TextView tv_title;
	ImageView img_left;
	ImageView[] img_photo = new ImageView[TYPES.length];
	/**
	 * Kept only in memory; a recreated activity starts with every slot unmarked.
	 */
	boolean[] uploaded = new boolean[TYPES.length];
	/**
	 * Set on tap and read in upload() and onPostGet, so it must still name the same slot when the
	 * response arrives.
	 */
	int choosePosition;
	Bitmap chooseBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent);
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		tv_title.setText("上传资质图片");
		img_left.setOnClickListener(this);
		// Passing the host as root attaches the inflated photo form inside it.
		getLayoutInflater().inflate(R.layout.fragment_regnewphoto,
				(ViewGroup) findViewById(R.id.layout_parent_fragmenthost));
		for (int i = 0; i < TYPES.length; i++) {
			img_photo[i] = (ImageView) findViewById(IMAGES[i]);
			img_photo[i].setOnClickListener(this);
		}
		findViewById(R.id.btn_reg_three_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Slot ids come from an array, so they are matched in this loop before the switch, which
		// only handles fixed ids.
		for (int i = 0; i < TYPES.length; i++) {
			if (v.getId() == IMAGES[i]) {
				choosePosition = i;
				Intent mIntent = new Intent(this, RegDialogActivity.class);
				mIntent.putExtra("index", TYPES[i]);
				startActivityForResult(mIntent, StaticArguments.REG_GET_PHOTO_DISMISS);
				return;
			}
		}
		switch (v.getId()) {
		case R.id.img_action_left:
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		case R.id.btn_reg_three_sure:
			// The first missing slot in array order is named; e.g. with slots 0 and 1 done and 2
			// not, the toast asks for NAMES[2].
			for (int i = 0; i < TYPES.length; i++) {
				if (!uploaded[i]) {
					ShowToast.showToast(this, "请上传" + NAMES[i]);
					return;
				}
			}
			// Returned with no data; the caller only learns that all four were uploaded.
			setResult(StaticArguments.REG_STEP_3);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be REG_GET_PHOTO_DISMISS; any other close of the example page leaves
		// everything unchanged.
		if (requestCode == StaticArguments.REG_GET_PHOTO_DISMISS && resultCode == StaticArguments.REG_GET_PHOTO_DISMISS) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1201);
		} else if (requestCode == 1201 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// A stream that is not an image decodes to null; that and an exception both lead
				// to the retry toast below.
				chooseBitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				chooseBitmap = null;
			}
			if (chooseBitmap == null) {
				ShowToast.showToast(this, "照片读取失败，请重新选择");
			} else {
				upload();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 上传选中的照片，entityId为商户号，entityType为图片类型 */
	private void upload() {
		String entityId = UserInfo.getInfo().getMerchantId();
		String entityType = String.valueOf(TYPES[choosePosition]);
		String telNo = UserInfo.getInfo().getTelNo();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Always sent as JPEG at quality 80, whatever format was picked.
		chooseBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("entityId", entityId);
		maps.put("entityType", entityType);
		maps.put("entityName", NAMES[choosePosition]);
		maps.put("photo", new BASE64Encoder().encodeBuffer(baos.toByteArray()));
		maps.put("telNo", telNo);
		maps.put("mobileInfo", Util.collectDeviceInfo(this));
		try {
			// The signature is the MD5 of entityId, entityType, telNo and the MAC key joined in
			// that order; the photo and other fields are not part of it. If hashing fails the
			// request goes without it.
			maps.put("signature", Util.calcMD5(entityId + entityType + telNo + UserInfo.getInfo().getMacKey()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		LoadingDialog.showDialog(this, R.string.txt_loading, false);
		HttpUtils.httpPost(new HttpRequest(HttpURL.getHttp() + HttpURL.uploadPhoto, maps), this, 1201);
	}

	@Override
	public void onPreGet() {
	}

	@Override
	public void onPostGet(Message message) {
		LoadingDialog.closeDialog();
		HttpResponse mHttpResponse = (HttpResponse) message.obj;
		if (!HttpUtil.isHttpGet(this, mHttpResponse)) {
			return;
		}
		UploadResult mResult = HttpUtil.getUploadResult(mHttpResponse.getResponseBody());
		if (mResult != null && mResult.isFlag()) {
			// A slot counts as uploaded, and its picture appears, only after the server reports
			// success.
			uploaded[choosePosition] = true;
			img_photo[choosePosition].setImageBitmap(chooseBitmap);
		} else {
			// A missing result or empty message shows the generic request error instead of a blank
			// toast.
			ShowToast.showToast(this, mResult == null || mResult.getMsg().isEmpty()
					? getString(R.string.txt_request_error) : mResult.getMsg());
		}
	}
}
