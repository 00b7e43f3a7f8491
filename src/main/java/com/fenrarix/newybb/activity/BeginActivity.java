/*
 * Splash screen. Each time it is created, it clears the feed table through AppDao, shows the
 * layout and, after 2000 ms, opens LoginActivity and finishes. The delay works through a Runnable
 * that sends an empty message to the same Handler, and handleMessage then starts the next screen.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.jaldavan.ybboem55.R;
import com.fenrarix.newybb.db.AppDao;
import com.fenrarix.utils.PreferencesUtils;

/**
 * 欢迎界面
 */
public class BeginActivity extends Activity {
    /**
     * Created as a field during construction on the main thread, so its messages are handled on
     * the UI thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PreferencesUtils.getInt(getApplicationContext(),
                    "guide_flag", 0);
            Intent myLoginIntent = new Intent();
            myLoginIntent.setClass(BeginActivity.this, LoginActivity.class);
            startActivity(myLoginIntent);
            finish();
        }
    };
    private AppDao appDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, as
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        appDao = new AppDao(this);
        // The feed table is emptied on every launch, before the layout is shown.
        appDao.clearFeedTable();
        setContentView(R.layout.activity_begin);
        myHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                myHandler.sendEmptyMessage(0);
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Removes both the pending Runnable and any queued message, so leaving within the 2000 ms
        // never starts LoginActivity.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
