package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpRequest;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.activity.SettingActivity;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 主页第三个标签：我的账户（商户名称、商户号、头像与设置入口）
 */
public class UserAccountFragment extends Fragment implements View.OnClickListener,
		HttpUtils.HttpListener {
	ImageView img_head;
	TextView tv_username, tv_number;
	Dialog mJiHuoDialog;
	EditText et_jihuo;
	Bitmap mHeadBitmap;

	/* fragment切换监听器 */
	OnFragmentChangeListener mChangeListener;
	/* 选择头像后由MainActivity回调（请求码1048） */
	public UploadHandler mUploadHandler = new UploadHandler();

	@Override
	public void onAttach(Activity activity) {
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 检查商户是否已激活，未激活时弹出激活对话框
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp()
				+ HttpURL.checkActivate, getMapData(null)), this, 4096);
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
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		tv_username.setText(UserInfo.getInfo().getMerchantName());
		tv_number.setText(UserInfo.getInfo().getMerchantId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_account_setting:
			Intent mSettingIntent = new Intent(getActivity(), SettingActivity.class);
			startActivity(mSettingIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case R.id.circleimageview_headphoto:
			// 由Activity发起，结果回到MainActivity的1048
			Intent mPickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			mPickIntent.setType("image/*");
			getActivity().startActivityForResult(mPickIntent, 1048);
			break;
		case R.id.iv_jijuoma_scan:
			mJiHuoDialog.dismiss();
			Message msg = new Message();
			msg.what = 6167;
			mChangeListener.onChange(msg);
			break;
		case R.id.tv_btn_quxiao:
			mJiHuoDialog.dismiss();
			break;
		case R.id.tv_btn_sure:
			String code = et_jihuo.getText().toString().trim();
			if (code.equals("")) {
				ShowToast.showToast(getActivity(), "请输入激活码");
				break;
			}
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp()
					+ HttpURL.activate, getMapData(code)), this, 4097);
			break;
		}
	}

	private Map<String, String> getMapData(String activeCode) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("telNo", UserInfo.getInfo().getTelNo());
		maps.put("merchantId", UserInfo.getInfo().getMerchantId());
		if (activeCode != null) {
			maps.put("activeCode", activeCode);
		}
		return maps;
	}

	/** 激活对话框：输入或扫描激活码 */
	private void showJiHuoDialog() {
		if (mJiHuoDialog == null) {
			mJiHuoDialog = new Dialog(getActivity(), R.style.MyJiHuoDialog);
			mJiHuoDialog.setContentView(R.layout.jihuo_customdialog);
			et_jihuo = (EditText) mJiHuoDialog.findViewById(R.id.et_jihuo_number);
			mJiHuoDialog.findViewById(R.id.iv_jijuoma_scan).setOnClickListener(this);
			mJiHuoDialog.findViewById(R.id.tv_btn_sure).setOnClickListener(this);
			mJiHuoDialog.findViewById(R.id.tv_btn_quxiao).setOnClickListener(this);
		}
		((TextView) mJiHuoDialog.findViewById(R.id.tv_jihuo_phone)).setText(UserInfo.getInfo().getTelNo());
		mJiHuoDialog.show();
	}

	/**
	 * 扫码得到的激活码（MainActivity请求码6167的结果）填入激活对话框
	 */
	public void PutJiHuoCode(Intent data) {
		showJiHuoDialog();
		et_jihuo.setText(data.getStringExtra("result"));
	}

	/**
	 * 头像选择结果：压缩后上传
	 */
	public class UploadHandler {
		public void onResult(int resultCode, Intent intent) {
			if (resultCode != Activity.RESULT_OK || intent == null || intent.getData() == null) {
				return;
			}
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				InputStream in = getActivity().getContentResolver().openInputStream(intent.getData());
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				options.inSampleSize = 1;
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
			if (mHeadBitmap == null) {
				ShowToast.showToast(getActivity(), "无法读取该图片");
				return;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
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
				maps.put("signature", Util.calcMD5(entityId + entityType + telNo + UserInfo.getInfo().getMacKey()));
			} catch (Exception e) {
				e.printStackTrace();
			}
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
		if (getActivity() == null) {
			return;
		}
		HttpResponse mHttpResponse = (HttpResponse) message.obj;
		switch (message.what) {
		case 1048:
			LoadingDialog.closeDialog();
			if (HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
				Map<String, String> map = HttpUtil.getBaseHttp(mHttpResponse.getResponseBody());
				if (map == null || map.isEmpty()) {
					ShowToast.showToast(getActivity(), R.string.txt_request_error);
				} else if (map.get("respCode").equals("00")) {
					img_head.setImageBitmap(mHeadBitmap);
					ShowToast.showSuccessToast(getActivity(), "头像上传成功");
				} else {
					ShowToast.showToast(getActivity(), map.get("msg"));
				}
			}
			break;
		case 4096:
			if (HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
				Map<String, String> mStateMap = HttpUtil
						.getUserActivateState(mHttpResponse.getResponseBody());
				if (!mStateMap.get("respCode").equals("00")) {
					showJiHuoDialog();
				}
			}
			break;
		case 4097:
			LoadingDialog.closeDialog();
			if (HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
				Map<String, String> mActivateMap = HttpUtil
						.getUserActivateState(mHttpResponse.getResponseBody());
				if (mActivateMap.get("respCode").equals("00")) {
					mJiHuoDialog.dismiss();
					ShowToast.showSuccessToast(getActivity(), "激活成功");
				} else {
					ShowToast.showToast(getActivity(), mActivateMap.get("msg"));
				}
			}
			break;
		}
	}
}
