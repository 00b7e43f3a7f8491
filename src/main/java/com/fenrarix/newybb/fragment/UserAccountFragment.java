/*
 * Shows the merchant's name and number, refreshed from UserInfo in onResume. On view creation it
 * asks for the avatar's photo id and loads that image. Tapping the avatar starts an image picker
 * from the activity with 1048. The activity must forward the result to mUploadHandler.onResult,
 * which downsamples, JPEG-encodes, Base64-encodes and posts the picture under the same code.
 * onPostGet shows the new avatar only after the server accepts it. An activation dialog is checked
 * in onCreate, and PutJiHuoCode feeds it a scanned code.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.JiHuoDialog;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpRequest;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.newybb.activity.AccountPutinmoneyActivity;
import com.fenrarix.newybb.activity.NatureWalletTradeRecordsActivity;
import com.fenrarix.newybb.activity.SettingActivity;
import com.fenrarix.newybb.activity.WalletTradeRecordsActivity;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.ImageLoader;
import com.fenrarix.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 主页第三个标签：我的账户（商户名称、商户号、头像，钱包明细、充值与设置入口）
 */
public class UserAccountFragment extends Fragment implements View.OnClickListener,
		HttpUtils.HttpListener {
	ImageView img_head;
	TextView tv_username, tv_number;
	JiHuoDialog mJiHuoDialog;
	/**
	 * Holds the last decoded avatar so onPostGet can show it only once the upload is confirmed.
	 */
	Bitmap mHeadBitmap;

	/* 选择头像后由MainActivity回调（请求码1048） */
	public UploadHandler mUploadHandler = new UploadHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 检查商户是否已激活，未激活时弹出激活对话框
		mJiHuoDialog = new JiHuoDialog(getActivity(), StaticArguments.MY_QR_JIHUO_2);
		// Runs in onCreate, so the check happens once per fragment instance, before any view
		// exists.
		mJiHuoDialog.check();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_useraccount, null);
		img_head = (ImageView) v.findViewById(R.id.circleimageview_headphoto);
		tv_username = (TextView) v.findViewById(R.id.tv_account_username);
		tv_number = (TextView) v.findViewById(R.id.tv_account_number);
		img_head.setOnClickListener(this);
		v.findViewById(R.id.rl_account_setting).setOnClickListener(this);
		v.findViewById(R.id.rl_account_putinmoney).setOnClickListener(this);
		v.findViewById(R.id.tv_trade_records).setOnClickListener(this);
		// 取已上传的头像：先问编号，再显示该编号的图片；没有时保留布局的底色
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp() + HttpURL.getHeaderInfo,
				WorkFormRecordsFragment.signedParams()), this, StaticArguments.GET_HEADER);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read in onResume so that changes made on the settings screen show on return.
		tv_username.setText(UserInfo.getInfo().getMerchantName());
		tv_number.setText(UserInfo.getInfo().getMerchantId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_account_setting:
			Intent mSettingIntent = new Intent(getActivity(), SettingActivity.class);
			startActivity(mSettingIntent);
			// The slide transition is applied only when opening settings.
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case R.id.rl_account_putinmoney:
			startActivity(new Intent(getActivity(), AccountPutinmoneyActivity.class));
			break;
		case R.id.tv_trade_records:
			// 参加活动（分润）的商户的明细多一页分润
			startActivity(new Intent(getActivity(), "1".equals(UserInfo.getInfo().getFlag_sanji_sell())
					? WalletTradeRecordsActivity.class : NatureWalletTradeRecordsActivity.class));
			break;
		case R.id.circleimageview_headphoto:
			// 由Activity发起，结果回到MainActivity的1048
			Intent mPickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			mPickIntent.setType("image/*");
			// Started on the activity rather than the fragment, so the fragment's own
			// onActivityResult never receives it, and the handler below must be called by the
			// activity.
			getActivity().startActivityForResult(mPickIntent, 1048);
			break;
		}
	}

	/**
	 * 扫码得到的激活码（MainActivity请求码6167的结果）填入激活对话框
	 */
	public void PutJiHuoCode(Intent data) {
		// mJiHuoDialog is created in onCreate, so this must not be called before that; data must
		// carry a "result" extra.
		mJiHuoDialog.setCode(data.getStringExtra("result"));
	}

	/**
	 * 头像选择结果：压缩后上传
	 */
	public class UploadHandler {
		/**
		 * resultCode and intent are the values the activity got for 1048. A cancelled pick or one
		 * without a content Uri returns quietly.
		 */
		public void onResult(int resultCode, Intent intent) {
			if (resultCode != Activity.RESULT_OK || intent == null || intent.getData() == null) {
				return;
			}
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the bounds into options.outWidth/outHeight and
				// allocates no pixels.
				options.inJustDecodeBounds = true;
				InputStream in = getActivity().getContentResolver().openInputStream(intent.getData());
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				options.inSampleSize = 1;
				// Doubles the sample size until both sides fit within 300. Example: 1280×960 gives
				// 640×480 at 2, 320×240 at 4 and 160×120 at 8, so inSampleSize ends at 8.
				while (options.outWidth / options.inSampleSize > 300 || options.outHeight / options.inSampleSize > 300) {
					options.inSampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
				in = getActivity().getContentResolver().openInputStream(intent.getData());
				mHeadBitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null bitmap here means the content could not be decoded into an image.
			if (mHeadBitmap == null) {
				ShowToast.showToast(getActivity(), "无法读取该图片");
				return;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// JPEG quality 80 on an image already at most about 300 px per side keeps the Base64
			// payload small.
			mHeadBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			String entityId = UserInfo.getInfo().getMerchantId();
			String entityType = "Merchant";
			String telNo = UserInfo.getInfo().getTelNo();
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("entityId", entityId);
			maps.put("entityType", entityType);
			maps.put("entityName", "head_photo");
			maps.put("photo", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
			maps.put("telNo", telNo);
			maps.put("mobileInfo", Util.collectDeviceInfo(getActivity()));
			try {
				// Only entityId, entityType, telNo and the mac key go into the signature; the
				// photo and device info are not covered by it.
				maps.put("signature", Util.calcMD5(entityId + entityType + telNo + UserInfo.getInfo().getMacKey()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The dialog cannot be cancelled and is closed only when the 1048 reply arrives.
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			HttpUtils.httpPost(new HttpRequest(HttpURL.getHttp() + HttpURL.uploadPhoto, maps),
					UserAccountFragment.this, 1048);
		}
	}

	@Override
	public void onPreGet() {

	}

	@Override
	public void onPostGet(Message message) {
		// A reply that arrives after detaching is ignored, since every branch needs the activity.
		if (getActivity() == null) {
			return;
		}
		HttpResponse mHttpResponse = (HttpResponse) message.obj;
		switch (message.what) {
		case 1048:
			// Closed before the HTTP check so that a failed request does not leave the dialog
			// showing.
			LoadingDialog.closeDialog();
			if (HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
				Map<String, String> map = HttpUtil.getBaseHttp(mHttpResponse.getResponseBody());
				if (map == null || map.isEmpty()) {
					ShowToast.showToast(getActivity(), R.string.txt_request_error);
				} else if (map.get("respCode").equals("00")) {
					// The avatar is replaced only here, after respCode 00, so a rejected upload
					// keeps the old picture.
					img_head.setImageBitmap(mHeadBitmap);
					ShowToast.showSuccessToast(getActivity(), "头像上传成功");
				} else {
					ShowToast.showToast(getActivity(), map.get("msg"));
				}
			}
			break;
		case StaticArguments.GET_HEADER:
			if (mHttpResponse != null) {
				Map<String, String> map = HttpUtil.getHeaderInfo(mHttpResponse.getResponseBody());
				// Without a photoId no image is loaded and the view keeps its layout default.
				if (map != null && map.get("photoId") != null) {
					Map<String, String> paras = new HashMap<String, String>();
					paras.put("photoId", map.get("photoId"));
					new ImageLoader(getActivity()).DisplayImage(
							HttpUtils.getUrlWithParas(HttpURL.getHttp() + HttpURL.getPhoto, paras), img_head);
				}
			}
			break;
		}
	}
}
