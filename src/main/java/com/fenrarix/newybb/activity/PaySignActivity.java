/*
 * Collects a handwritten signature for a trade and uploads it. Touches on the activity are passed
 * to SignImageView; the left action-bar button clears the drawing and the right one calls
 * uploadPhoto. uploadPhoto posts the Base64 image with an MD5 signature through HttpUtils, with
 * this activity as the listener. onPostGet reads the reply: on respCode "00" it opens
 * InvokPhotoActivity when invokeType is 1, otherwise PayCompleteActivity, or in sign-only mode
 * returns Pay_Sign to the caller. Back is blocked while a trade id exists outside sign-only mode.
 */
package com.fenrarix.newybb.activity;

import Decoder.BASE64Encoder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.customview.SignImageView;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.newybb.db.InvokeType;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.ImageUtils;
import com.fenrarix.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PaySignActivity extends FragmentActivity implements View.OnClickListener, HttpUtils.HttpListener{
	/*actionbar*/
	View actionBar;
	TextView tv_title;
	TextView tv_left;
	TextView tv_right;
	/*view*/
	TextView tv_amount;
	SignImageView mSignImageView;
	/*sign*/
	String amount;
	String tradeId;
	/**
	 * True when the activity is opened only to supply a signature. In that case success ends with
	 * setResult(Pay_Sign) instead of starting the next screen.
	 */
	boolean sign_Only;
	
	/**
	 * Set when the trade id is missing, either in onResume or in uploadPhoto. Once set, it stops
	 * onKeyDown from blocking the back key.
	 */
	boolean noTradeId=false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the screen on while the user is signing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		/* translucent status bar */
		if(Build.VERSION.SDK_INT >= 19){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		/**setViewuse*/
		setContentView(R.layout.activity_sign);
		amount=this.getIntent().getStringExtra("pay_sign_amount");
		tradeId=this.getIntent().getStringExtra("pay_sign_trade");
		sign_Only=this.getIntent().getBooleanExtra("pay_sign_only", false);
		initActionbar();
		mSignImageView=(SignImageView)this.findViewById(R.id.img_sign_signview);
		initView();
	}
	@Override
	protected void onResume() {
		// This runs on every resume, so a missing trade id shows the toast each time the screen
		// returns, and the user can leave with back.
		if(tradeId==null||tradeId.equals("")){
			ShowToast.showToast(this, "没有entityId");
			noTradeId=true;
		}
		super.onResume();
	}
	private void initView(){
		tv_amount=(TextView)this.findViewById(R.id.tv_sign_amount);
		tv_amount.setText(amount);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity receives only touches that no child view consumed. They are forwarded to
		// the sign view, which is redrawn, and the event is always reported as handled.
		mSignImageView.onTouchEvent(event);
		mSignImageView.invalidate();
		return true;
	}

	public void clearBitMap(){
		mSignImageView.clearBitmap();
	}
	public boolean isFlag(){
		return mSignImageView.getFlag();
	}
	/**
	 * @Title initActionbar 
	 * @Description use Custom Actionbar
	 * @return void
	 */
	private void initActionbar(){
		actionBar=findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title=(TextView)actionBar.findViewById(R.id.tv_action_title);
		tv_left=(TextView)actionBar.findViewById(R.id.tv_action_left);
		tv_right=(TextView)actionBar.findViewById(R.id.tv_action_right);	
		tv_left.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		initTilte();
	}
	private void initTilte() {
		tv_title.setText(R.string.txt_paysign_title);
		tv_left.setText(R.string.txt_paysign_left);
		tv_right.setText(R.string.txt_paysign_right);
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_action_left:
			clearBitMap();
			break;
		case R.id.tv_action_right:
			uploadPhoto();
			break;
		}
	}
	public void uploadPhoto(){
		// Uploads only when the sign view's flag is set; otherwise a notice toast is shown and
		// nothing is sent.
		if(this.isFlag()){
			//---设置图片上传相关参数
			String entityType="Trade";
			String entityName="mobile_pay";
			String telNo=UserInfo.getInfo().getTelNo();
			Bitmap mBitmap = mSignImageView.storeBitmap();//获取bitmap
			String mackey=UserInfo.getInfo().getMacKey();
			// photo stays an empty string when storeBitmap returns null, and the request is still
			// built with that empty field.
			String photo="" ;
			if (mBitmap!=null) {
				
					BASE64Encoder mBASE64Encoder=new BASE64Encoder();
					photo =mBASE64Encoder.encodeBuffer(ImageUtils.bitmapToByte(mBitmap));				
			}
			// If the MD5 call throws, signature stays empty and the request is still sent.
			String signature="";
			try {
				// The hash input is trade id, entity type, phone number and MAC key joined with no
				// separator. Changing the order or adding a separator changes the signature.
				signature = Util.calcMD5(tradeId+entityType+telNo+mackey);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}//获取signature
			//---封装参数
			Map<String,String> maps = new HashMap<String, String>();
			maps.put("URL", HttpURL.getHttp()+HttpURL.uploadPhoto);
			maps.put("entityId", tradeId);
			maps.put("entityType", entityType);
			maps.put("entityName", entityName);
			maps.put("photo", photo);
			maps.put("telNo", telNo);
			maps.put("mobileInfo", Util.collectDeviceInfo(PaySignActivity.this));
			maps.put("signature", signature);
			// The trade id is checked only after the map and hash are built. Returning here skips
			// both the loading dialog and the request.
			if (maps.get("entityId")==null||maps.get("entityId").equals("")) {
				ShowToast.showToast(this, "没有entityId：");
				noTradeId=true;
				return;
			}
			// The dialog opened here is closed at the start of the Pay_Sign_Upload case in
			// onPostGet.
			LoadingDialog.showDialog(this, R.string.txt_loading, false);
			HttpUtils.httpPost(maps, this, StaticArguments.Pay_Sign_Upload);
		}else{
			ShowToast.showToast(this, R.string.txt_paysign_notice);
		}
	}
	/**
	 * Re-encodes the image as JPEG, lowering quality by 10 from 100 while the output exceeds 100
	 * KB, then decodes it back into a bitmap. The KB test uses integer division, so 102399 bytes
	 * counts as 99 and passes. For example, 150 KB at quality 100 and 90 KB at 90 stops at 90.
	 */
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//压缩位数：100,最高质量
		int options = 100;
		while ( baos.toByteArray().length / 1024>100) {	//循环判断如果压缩后图片是否大于100kb,大于继续压缩
				baos.reset();//重置baos即清空baos
				options -=10;//每次都减
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options个百分之(0~100)，把压缩后的数据存放到baos中
		}
			
			ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
			Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
			
		return bitmap;
	}
	/* (non-Javadoc)
	 * @see com.fenrarix.internet.HttpUtils.HttpListener#onPreGet()
	 */
	@Override
	public void onPreGet() {
		
	}
	/* (non-Javadoc)
	 * @see com.fenrarix.internet.HttpUtils.HttpListener#onPostGet(android.os.Message)
	 */
	@Override
	public void onPostGet(Message message) {
		switch (message.what) {
			/*uploadphoto*/
			case StaticArguments.Pay_Sign_Upload:
				LoadingDialog.closeDialog();
				String mHttpResponse = (String) message.obj;// 获取json数据
				// An empty reply is reported as a request error when a network is available, or as
				// a network error when none is.
				if ((mHttpResponse == null)
						|| (StringUtils.isEmpty(mHttpResponse))) {
					ConnectivityManager mConnectivityManager = (ConnectivityManager) this
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					if ((mConnectivityManager.getActiveNetworkInfo() != null)
							&& (mConnectivityManager.getActiveNetworkInfo().isAvailable()))
						ShowToast.showToast(this, R.string.txt_request_error);
					else
						ShowToast.showToast(this, R.string.txt_web_error);
					return;
				}
				Map<String, Object> mMap = HttpUtil.getUpdateMap(mHttpResponse);
				// A reply that parses to null or to an empty map is treated as a request error.
				if ((mMap == null) || (mMap.isEmpty())) {
					ShowToast.showToast(this, R.string.txt_request_error);
				} else {
					if (mMap.get("respCode").equals("00")) {
						// invokeType 1 outside sign-only mode stores the tradeInvokeType list in
						// InvokeType and opens InvokPhotoActivity with trading false. The break
						// leaves the switch so the routing below is skipped.
						if(mMap.containsKey("invokeType")&&
								((Integer)mMap.get("invokeType"))==1){
							/**如果处于调单状态*/
								if(!sign_Only){
									/**转去协查模式*/
									InvokeType.setInvokeType((ArrayList<Map<String, Object>>)mMap.get("tradeInvokeType"));
									Intent mIntent=new Intent(this,InvokPhotoActivity.class);
									mIntent.putExtra("pay_sign_amount", amount);
									mIntent.putExtra("pay_sign_trade", tradeId);
									mIntent.putExtra("trading", false);
									startActivity(mIntent);
									finish();
									break;
								}else{
									// In sign-only mode the user is told to submit the voucher
									// elsewhere, and Pay_Sign is returned to the caller.
									ShowToast.showToast(this, "请到调单协查中提交本次交易的凭证"); 
									this.setResult(StaticArguments.Pay_Sign);
									this.finish();
								}
						}
						// Sign-only success returns Pay_Sign so the caller can close too.
						// Otherwise PayCompleteActivity opens with the same amount and trade id.
						if(sign_Only){
							/*关闭此页面，同时关闭调单页面*/
							this.setResult(StaticArguments.Pay_Sign);
							this.finish();
						}else{
							Intent mReceiveIntent=new Intent();
							mReceiveIntent.setClass(this, PayCompleteActivity.class);
							mReceiveIntent.putExtra("pay_sign_amount", amount);
							mReceiveIntent.putExtra("pay_sign_trade", tradeId);
							startActivity(mReceiveIntent);
							this.finish();
						}
					} else {
						// A code other than "00" shows the server's msg, or the generic request
						// error when msg is empty.
						String msg = (String) mMap.get("msg");
						if (msg.isEmpty())
							ShowToast.showToast(this, R.string.txt_request_error);
						else
							ShowToast.showToast(this, msg);
					}
				}
				break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed with a notice unless the trade id is missing or the activity runs in
		// sign-only mode.
		if (keyCode == KeyEvent.KEYCODE_BACK && !noTradeId&&!sign_Only) {
			ShowToast.showToast(this, R.string.txt_paysign_back_notice);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
