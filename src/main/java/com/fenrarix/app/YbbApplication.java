/*
 * Keeps process-wide state for the app: a static instance set in onCreate, a lazily built
 * SQLHelper closed in onTerminate, a few shared values (code, notice, refresh flag) and several
 * activity lists. Screens register themselves in these lists so a later step can finish them as a
 * group. getApp returns null until onCreate has run, while getInstance can fill the instance from
 * any Application passed in. The speech utility is set up once per process, before anything else
 * in onCreate.
 */
package com.fenrarix.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.iflytek.cloud.SpeechUtility;
import com.jaldavan.ybboem55.R;
import com.fenrarix.newybb.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Application 方便随时取到context
 * 
 */

public class YbbApplication extends Application {
    private SQLHelper sqlHelper;
    /**
     * Assigned in onCreate or by getInstance, whichever comes first; null before either has run.
     */
    private static YbbApplication instance;
    private String code;
    /**
     * Activities in this list are finished together by cancle and exit; an entry leaves the list
     * only through removeActivity.
     */
    private List<Activity> activityList = new ArrayList<Activity>();
    private List<Activity> putinactivityList = new ArrayList<Activity>();
    private List<Activity> paychooseactivityList = new ArrayList<Activity>();
    private List<Activity> mearchactivityList = new ArrayList<Activity>();
    private List<Activity> qpayactivityList = new ArrayList<Activity>();
    /**
     * Plain int flag with no meaning given here; it is read through isRefresh() and written
     * through setRefresh.
     */
    private int isRefresh = 0;

    private String notice = "";
	
	public String getNotice() {
		return notice;
	}
	
	public void setNotice(String notice) {
		this.notice = notice;
	}

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int isRefresh() {
        return isRefresh;
    }

    public void setRefresh(int isRefresh) {
        this.isRefresh = isRefresh;
    }

    @Override
    public void onCreate() {
    	// The speech utility gets its "appid=" parameter from a string resource, and it is created
    	// before super.onCreate and before instance is published.
    	SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id)); 
        super.onCreate();
        // Publishing the instance here is what makes getApp non-null for the rest of the process.
        instance = this;
    }

    public static YbbApplication getApp() {
        return instance;
    }

    /**
     * Only the first non-null assignment sticks; the cast throws ClassCastException if the
     * Application passed in is not a YbbApplication.
     */
    public static YbbApplication getInstance(Application context) {
        if (instance == null)
            instance = (YbbApplication) context;
        return instance;
    }

    /**
     * The helper is built once from the static instance, not from this, and every later call
     * returns that same object.
     */
    public SQLHelper getSQLHelper() {
        if (sqlHelper == null)
            sqlHelper = new SQLHelper(instance);
        return sqlHelper;
    }

    /* 销毁DB操作 */
    @Override
    public void onTerminate() {
        // The helper is closed only if getSQLHelper ever created one.
        if (sqlHelper != null)
            sqlHelper.close();
        super.onTerminate();
    }

    public void addActivityToList(Activity a) {
        if (a != null)
            activityList.add(a);
    }

    /**
     * Finishes every registered activity but leaves them in the list, so calling it twice calls
     * finish on the same objects again.
     */
    public void cancle() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    public void removeActivity(Activity a) {
        try {
            // List.remove returns false when the activity is absent, and any exception here is
            // swallowed.
            activityList.remove(a);
        } catch (Exception e) {
        }
    }
    /**
     * PayChooseActivity
     */
    public void addPayChooseToActivity(Activity a) {
        if (a != null)
            paychooseactivityList.add(a);
    }

    /**
     * Like the MearchType and Qpay ones, this empties its list once the activities are finished.
     * The PutInMoney list is kept until setInputListnull.
     */
    public void finishPaychooseActivity() {
        // Clearing after the loop rather than inside it avoids a ConcurrentModificationException
        // during the iteration.
        if (paychooseactivityList.size() > 0) {
            for (Activity activity : paychooseactivityList) {
                activity.finish();
            }
            paychooseactivityList.clear();
        }
    }
    
    /**
     * MearchTypeActivity
     */
    public void addMearchTypeToActivity(Activity a) {
        if (a != null)
            mearchactivityList.add(a);
    }

    public void finishMearchTypeActivity() {
        if (mearchactivityList.size() > 0) {
            for (Activity activity : mearchactivityList) {
                activity.finish();
            }
            mearchactivityList.clear();
        }
    }
    /**
     * QpayActivity
     */
    public void addQpayToActivity(Activity a) {
        if (a != null)
            qpayactivityList.add(a);
    }

    public void finishQpayActivity() {
        if (qpayactivityList.size() > 0) {
            for (Activity activity : qpayactivityList) {
                activity.finish();
            }
            qpayactivityList.clear();
        }
    }
    
    /**
     * PutInMoneyActivity
     */
    public void addPutInMoneyToActivity(Activity a) {
        if (a != null)
            putinactivityList.add(a);
    }

    public void finishPutInMoneyActivity() {
        if (putinactivityList.size() > 0) {
            for (Activity activity : putinactivityList) {
                activity.finish();
            }
        }
    }

    public void setInputListnull() {
        putinactivityList.clear();
    }

    /**
     * Finishes the activities in activityList only (not the other lists), then kills this process;
     * System.exit runs only if the kill has not already ended execution.
     */
    public void exit(Context ctx) {
        for (Activity activity : activityList) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
