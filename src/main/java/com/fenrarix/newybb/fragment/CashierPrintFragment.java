/*
 * Shows the merchant's payment QR code both as a web page in a WebView and as a downloaded image
 * that the user can share. onCreateView opens a loading dialog and starts a background thread that
 * fetches the same URL and decodes it as a bitmap. The thread posts the result to mHandler on the
 * main thread, which closes the dialog. On success the handler shows the image, saves it to
 * external storage and reveals the share button; on failure it hides the button. The share
 * button's handler looks for the saved file by the same path and name and offers it through a
 * system share chooser.
 */
package com.fenrarix.newybb.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.newybb.db.Mearchan;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CashierPrintFragment extends Fragment implements View.OnClickListener {
	
	WebView web_code;
	TextView tv_send;
	ImageView img_code;
	/**
	 * Background image used by the watermark step whenever user_type is not "1".
	 */
	private Bitmap ic_lmfqrbg;
	private Bitmap icbitmap;
	private String user_type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_cashier_print, null);
		web_code = (WebView) v.findViewById(R.id.web_cashier_code);
		tv_send = (TextView) v.findViewById(R.id.tv_cashier_print_send);
		img_code = (ImageView) v.findViewById(R.id.img_cashier_code);
		tv_send.setOnClickListener(this);
		LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
		// The same URL feeds both the bitmap download and the WebView, so the saved image and the
		// displayed page come from one source.
		String url ="https://pay.merchant.example/d/printQR?merchantId="+UserInfo.getInfo().getMerchantId();
		getBitmap(url);
		initView(url);
		// These fields and user_type are set after the download thread starts, but the handler
		// reads them only on the main thread, which cannot run it until onCreateView returns.
		icbitmap = BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.iv_lmf_qricon);
		ic_lmfqrbg = BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.iv_lmf_qrbackground);
		user_type = Mearchan.getMearchan().getUser_type();
		return v;
	}
	
	 /**
	  * Created during fragment construction on the main thread, so its messages are handled there
	  * and may touch views; what 0 means the download failed, and what 1 carries the decoded
	  * bitmap, which may be null.
	  */
	 Handler mHandler = new Handler(){
	    	public void handleMessage(android.os.Message msg){
	    		LoadingDialog.closeDialog();
	    		switch (msg.what) {
				case 0:
					tv_send.setVisibility(View.GONE);
					break;
				case 1:
					Bitmap bitmap =(Bitmap) msg.obj;
					if (bitmap!=null) {
						try {
							if("1".equals(user_type)){
								saveImg(bitmap, "yourCode");
							}else{
								saveImg(Util.creatOemWaterMaskImage(getActivity(), bitmap, ic_lmfqrbg, Mearchan.getMearchan().getBusiness_name()), "yourCode");
							}
						} catch (Exception e) {}
						if("1".equals(user_type)){
							img_code.setImageBitmap(bitmap); 
						}else{
							img_code.setImageBitmap(Util.creatOemWaterMaskImage(getActivity(), bitmap, ic_lmfqrbg, Mearchan.getMearchan().getBusiness_name()));
						}
						img_code.setScaleType(ImageView.ScaleType.FIT_XY);
						tv_send.setVisibility(View.VISIBLE);
					}else {
						tv_send.setVisibility(View.GONE);
					}
					break;

				default:
					break;
				}
	    	}
	    };
	    
	    /**
	     * Runs the network read off the main thread and reports only through mHandler; an
	     * IOException, including a timeout, sends what 0.
	     */
	    private void getBitmap(final String urlstr) {
	    	new Thread(){
	    		public void run() {
	    			Bitmap bitmap= null;
	    			try {
						URL url = new URL(urlstr);
						final URLConnection urlConnection = url.openConnection();
						
						// Waits up to 15 seconds to connect and 30 seconds for data.
						urlConnection.setConnectTimeout(15*1000);
						urlConnection.setReadTimeout(30*1000);
						InputStream mInputStream = urlConnection.getInputStream();
						if (mInputStream==null) {
							mHandler.sendEmptyMessage(0);
						}else {
							Message msg = new Message();
							msg.what= 1;
							Bundle mBundle = new Bundle();
							msg.setData(mBundle);
							bitmap = BitmapFactory.decodeStream(mInputStream);
							mInputStream.close();
							msg.obj = bitmap;
							mHandler.sendMessage(msg);
						}
					} catch (IOException e) {
						mHandler.sendEmptyMessage(0);
					}
	    		};
	    	}.start();
	    }
	    /**
	     * 保存图片
	     *
	     * @param bitmap
	     * @throws Exception
	     */
	    private void saveImg(Bitmap bitmap, String name) throws Exception {
	        // Creates any missing directories before opening the file; an existing file of the
	        // same name is overwritten.
	        String img_path = getImgPath();
	        File foder = new File(img_path);
	        if (!foder.exists()) {
	            foder.mkdirs();
	        }
	        File myCaptureFile = new File(img_path, name + ".png");
	        if (!myCaptureFile.exists()) {
	            myCaptureFile.createNewFile();
	        }
	        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
	        // Quality 80 of 100; any I/O exception propagates to the caller.
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
	        bos.flush();
	        bos.close();
	    }
	    
	    private String getImgPath(){
	    	String storagePath = " ";
	        // Uses the external storage root when it is mounted, otherwise a fixed path, giving
	        // "/mnt/sdcard/lmf/savePic" in that case.
	        storagePath = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
	        String img_path = storagePath + "/lmf" + File.separator + "savePic";
	        return img_path;
	    }
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(String Url){
		WebSettings webSettings = web_code.getSettings();    
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);//按需求是否开启
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    webSettings.setDomStorageEnabled(true);
	    webSettings.setGeolocationEnabled(true);
	    web_code.setWebChromeClient(new WebChromeClient()); 
	    web_code.setWebViewClient(new WebViewClient(){ 

			@Override
			public void onPageFinished(WebView view, String url) {
				LoadingDialog.closeDialog();
				super.onPageFinished(view, url);
			}
		

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
				super.onPageStarted(view, url, favicon);
			}



	    });
	    // The back key steps back through the WebView's history and is consumed; with no history
	    // it returns false, so the activity handles back as usual.
	    web_code.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;  
	            if (event.getAction() == KeyEvent.ACTION_DOWN) {  
	                switch (keyCode) {  
	                case KeyEvent.KEYCODE_BACK:  
	                    if (web_code.canGoBack()) {  
	                    	web_code.goBack();  
	                        result = true;  
	                    }
	                    break;  
	                default:  
	                    break;  
	                }  
	            }  
	            return result;  
			}
		});
	    web_code.loadUrl(Url);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cashier_print_send:
			Intent textIntent = new Intent(Intent.ACTION_SEND);  
			textIntent.setType("text/plain");  
		  Intent intent = new Intent(Intent. ACTION_SEND);
		  // Must match the directory and name that saveImg uses, or the saved image is not found.
		  String imgPath = getImgPath() + File.separator +"yourCode"+".png";  
		  File f = new File(imgPath);  
		  // The image type and stream are added only when the file exists, so a failed download
		  // leaves the share intent with no attachment.
		  if (f != null && f. exists() && f. isFile()) {  
		      intent.setType("image/jpg");  
		      Uri u = Uri. fromFile(f);  
		      intent.putExtra(Intent. EXTRA_STREAM, u);  
		  }
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  startActivity(Intent. createChooser(intent, "分享"));
			break;

		default:
			break;
		}
		
	}

}
