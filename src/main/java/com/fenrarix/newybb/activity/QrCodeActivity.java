/*
 * Reads a code from the camera preview: onResume opens the camera, starts preview and autofocus,
 * and asks for a single preview frame. Each frame is handed to a background HandlerThread where
 * zxing tries to decode it; a failure asks for the next single frame, and a success returns the
 * text to the caller and finishes. Both handlers share handleMessage and are told apart only by
 * message id. Autofocus repeats 1.5 seconds after each focus ends, onPause releases the camera and
 * drops pending main-thread messages, and onDestroy stops the decode thread.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.ShowToast;

/**
 * 扫一扫：用zxing解码摄像头的预览帧，一帧读不出就取下一帧。
 * 结果码同调用方的请求码：type为1（收银台绑定）1085；flag_type "0" 6164、"2" 6166、"3" 6167；其余1085；
 * 打不开摄像头时1050。读到的内容放在extra "result"，flag_canseetext为true时把它提示出来。
 */
@SuppressWarnings("deprecation")
public class QrCodeActivity extends FragmentActivity implements View.OnClickListener,
		Camera.PreviewCallback, Camera.AutoFocusCallback, Handler.Callback {
	View actionBar;
	TextView tv_title;
	ImageView img_left;
	SurfaceView preview_view;
	Camera camera;
	/**
	 * Chosen once in onCreate from the intent extras and used only when a code is read.
	 */
	int resultCode;
	boolean canSeeText;
	/** 主线程收解码结果；解码在decodeThread上做 */
	Handler handler, decodeHandler;
	HandlerThread decodeThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		String flagType = getIntent().getStringExtra("flag_type");
		// The type extra is checked first, so type 1 wins over any flag_type; an unmatched
		// flag_type falls back to the same code as type 1.
		if (getIntent().getIntExtra("type", 0) == 1) {
			resultCode = StaticArguments.QRCODE;
		} else if ("0".equals(flagType)) {
			resultCode = StaticArguments.MY_QR_JIHUO;
		} else if ("2".equals(flagType)) {
			resultCode = StaticArguments.MY_QR_JIHUO_1;
		} else if ("3".equals(flagType)) {
			resultCode = StaticArguments.MY_QR_JIHUO_2;
		} else {
			resultCode = StaticArguments.QRCODE;
		}
		canSeeText = getIntent().getBooleanExtra("flag_canseetext", false);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		// Built on the UI thread, so this handler runs on the main looper and carries the camera
		// and result steps.
		handler = new Handler(this);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		// Shares the same callback, but only decode messages are sent here, so only decoding runs
		// off the main thread.
		decodeHandler = new Handler(decodeThread.getLooper(), this);
		initActionbar();
	}

	private void initActionbar() {
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		tv_title.setText("扫一扫");
		img_left.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// With no back camera open() returns null, and the call on the next line then fails
			// into the same catch.
			camera = Camera.open();
			camera.setPreviewDisplay(preview_view.getHolder());
			camera.startPreview();
		} catch (Exception e) {
			// The caller gets FILE_NONE with no data; return skips the autofocus and frame request
			// below.
			setResult(StaticArguments.FILE_NONE);
			finish();
			return;
		}
		camera.autoFocus(this);
		// The first frame request goes through the restart_preview case, the same path a failed
		// decode uses.
		handler.sendEmptyMessage(R.id.restart_preview);
	}

	@Override
	protected void onPause() {
		// Clears queued focus and frame requests so they cannot reach a released camera; anything
		// that still arrives later finds camera null and is skipped by the checks in
		// handleMessage.
		handler.removeCallbacksAndMessages(null);
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the decode looper; frames still queued there are not decoded.
		decodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The preview size is read for every frame and passed as arg1 and arg2, with the raw bytes
		// as obj.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// The success flag is ignored: focus is retried 1.5 seconds later whether or not it
		// locked.
		handler.sendEmptyMessageDelayed(R.id.auto_focus, 1500);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.decode:
			String text = null;
			try {
				// The crop covers the whole frame (left 0, top 0, full width and height) and the
				// image is not mirrored.
				text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
						new PlanarYUVLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2,
								0, 0, msg.arg1, msg.arg2, false)))).getText();
			} catch (ReaderException e) {
				// 这一帧里没有可读的码
			}
			// Runs on the decode thread, so both outcomes are posted back to the main handler,
			// where the toast, setResult and finish happen.
			if (text != null) {
				handler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
			} else {
				handler.sendEmptyMessage(R.id.decode_failed);
			}
			break;
		case R.id.decode_failed:
		case R.id.restart_preview:
			if (camera != null) {
				// A one-shot callback delivers only one frame per request, so at most one frame is
				// waiting to be decoded at a time.
				camera.setOneShotPreviewCallback(this);
			}
			break;
		case R.id.auto_focus:
			if (camera != null) {
				// Re-arms focus; onAutoFocus then schedules the next round, keeping the loop going
				// while the camera is open.
				camera.autoFocus(this);
			}
			break;
		case R.id.decode_succeeded:
			if (canSeeText) {
				ShowToast.showToast(this, (String) msg.obj);
			}
			Intent mIntent = new Intent();
			mIntent.putExtra("result", (String) msg.obj);
			// The text is returned under "result" with the result code picked in onCreate.
			setResult(resultCode, mIntent);
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_action_left) {
			finish();
		}
	}
}
