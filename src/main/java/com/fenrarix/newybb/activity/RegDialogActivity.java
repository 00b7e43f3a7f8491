/*
 * Shows a sample-photo prompt as a full-width band pinned to the top of the screen. The "index"
 * extra chooses the sample image, and for some values the prompt text as well. The close icon
 * finishes without setting a result, while the post button returns REG_GET_PHOTO_DISMISS.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;

/**
 * 提示对话框
 */
public class RegDialogActivity extends Activity {

	private ImageView iv_photo_tishi_close;
	private Button btn_post_photo;
	private ImageView iv_photo_tishi_biaozhun;
	private TextView tv_tishi_frist;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regdialog);
		iv_photo_tishi_close = (ImageView) findViewById(R.id.iv_photo_tishi_close);
		btn_post_photo = (Button) findViewById(R.id.btn_post_photo);
		iv_photo_tishi_biaozhun = (ImageView) findViewById(R.id.iv_photo_tishi_biaozhun);
		tv_tishi_frist = (TextView) findViewById(R.id.tv_tishi_frist);
		intent = getIntent();
		// Defaults to 1 when absent. Indexes 1 and 2 change only the image, 4 and 13 also change
		// the text, and any other value keeps the layout's defaults.
		int index = intent.getIntExtra("index", 1);
		switch (index) {
		case 1:
			iv_photo_tishi_biaozhun.setImageResource(R.drawable.reg_idcard_zhenmianphoto);
			break;
		case 2:
			iv_photo_tishi_biaozhun.setImageResource(R.drawable.reg_idcard_fanmianphoto);
			break;
		case 4:
			iv_photo_tishi_biaozhun.setImageResource(R.drawable.reg_manandidcard_photo);
			tv_tishi_frist.setText("请按照示例图片提交手持身份证");
			break;
		case 13:
			iv_photo_tishi_biaozhun.setImageResource(R.drawable.reg_bankcard_photo);
			tv_tishi_frist.setText("请按照示例图片提交银行卡");
			break;

		default:
			break;
		}
		Window win = this.getWindow();
		// The padding is in pixels, so the visual gap from the top varies with screen density.
		win.getDecorView().setPadding(0, 100, 0, 0);
		// Width MATCH_PARENT, WRAP_CONTENT height and TOP gravity place the window as a band
		// across the top.
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.TOP;
		win.setAttributes(lp);
		iv_photo_tishi_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btn_post_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends back the launching intent, so the caller gets its own extras, including
				// "index", with the result.
				setResult(StaticArguments.REG_GET_PHOTO_DISMISS, intent);
				finish();
			}
		});

	}
}
