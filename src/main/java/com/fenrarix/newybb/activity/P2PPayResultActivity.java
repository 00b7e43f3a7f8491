/*
 * Shows the result of a P2P payment from the launching intent's extras, choosing a pass or fail
 * icon and a message. Confirming or pressing back asks the application to close the money-input
 * activity, then finishes this screen.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.app.YbbApplication;

public class P2PPayResultActivity extends Activity {
    /** Called when the activity is first created. */
	private YbbApplication ybbApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2ppayresult);
        // Kept as a field so both the confirm button handler and onKeyDown can call
        // finishPutInMoneyActivity.
        ybbApplication=(YbbApplication) getApplication();
        Button btn_sure=(Button) findViewById(R.id.btn_p2p_result_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ybbApplication.finishPutInMoneyActivity();
	        	finish();
			}
		});
        TextView tv_notice=(TextView) findViewById(R.id.tv_p2p_result_notice);
        ImageView img_notice=(ImageView) findViewById(R.id.img_p2p_result_notice);
        // Both start at failure values, so an intent with no extras shows the fail icon and the
        // default failure text.
        boolean flag=false;
        String msg="";
        if (getIntent().getExtras()!=null) {
        	// return_msg is shown only when return_code is neither SUCCESS nor CANCEL, because
        	// those two codes overwrite it with fixed text. For example, code "FAIL" with message
        	// "timeout" shows the fail icon and "timeout".
        	msg=getIntent().getExtras().getString("return_msg");
        	String flagStr=getIntent().getExtras().getString("return_code");
        	if (flagStr!=null) {
				if(flagStr.equals("SUCCESS")){
					flag=true;
					msg="交易成功";
				}else if(flagStr.equals("CANCEL")){
					flag=false;
					msg="用户已取消";
				}else{
					flag=false;
				}
			}else{
				flag=false;
			}
		}
        if (flag) {
			img_notice.setImageResource(R.drawable.t_icon_pass);
		}else{
			img_notice.setImageResource(R.drawable.t_icon_fail);
		}
        // This catches a missing return_msg, where getString returns null, as well as a missing
        // extras bundle, so the text view is never left blank.
        if (msg==null||msg.equals("")) {
			msg="失败";
		}
        tv_notice.setText(msg);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the money-input activity as well, the same as the confirm button.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			ybbApplication.finishPutInMoneyActivity();
			finish();
		}
 		return super.onKeyDown(keyCode, event);
	}
	
}
