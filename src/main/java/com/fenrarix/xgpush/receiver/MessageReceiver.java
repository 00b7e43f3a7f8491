/*
 * Handles push messages from the XG push service: onTextMessage reads the message's custom content
 * as JSON and acts only when its pushType is qrpay. For such a message it may read the content
 * aloud with the iFlytek speech synthesizer, and it always posts a notification. Sound and
 * vibration come from the Cahsier_Noice and Cahsier_Vibrate preferences, both treated as on when
 * unset. The notification opens CashierActivity when a merchant id is set and otherwise fires a
 * broadcast. The other result callbacks only print a line to standard output.
 */
package com.fenrarix.xgpush.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;
import com.jaldavan.ybboem55.R;
import com.fenrarix.app.YbbApplication;
import com.fenrarix.newybb.activity.CashierActivity;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;
import com.fenrarix.utils.PreferencesUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    /**
     * Last text handed to the synthesizer; it is written only in onTextMessage.
     */
    private String finalstr;

	// 消息接收
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
        // Messages without custom content are ignored entirely, with no speech and no
        // notification.
        if(message.getCustomContent()!=null){
            String customContent=message.getCustomContent();
            JSONObject mObject= HttpUtil.getJSONObject(customContent);
            if(mObject!=null&&mObject.equals("")==false){
                // opt returns null for a missing key, so a message without pushType is skipped
                // instead of throwing.
                if( "qrpay".equals(mObject.opt("pushType"))){
                    // A new synthesizer is created for each qrpay message and configured before
                    // startSpeaking is called.
                    SpeechSynthesizer nTts= SpeechSynthesizer.createSynthesizer(context, null);
                    //设置发音人
                    nTts.setParameter(SpeechConstant.VOICE_NAME,"xiaoyan");
                    //设置合成语速
                    nTts.setParameter(SpeechConstant.SPEED,"50");
                    //设置合成音量
                    nTts.setParameter(SpeechConstant.VOLUME,"80");
                    //设置云端
                    nTts.setParameter(  SpeechConstant.ENGINE_TYPE,"cloud");

                    // Speech is skipped when the sound preference is off, but the notification
                    // below is still posted.
                    if(!"".equals(message.getContent())&&message.getContent()!=null&&PreferencesUtils.getBoolean(context, "Cahsier_Noice", true)){
                        // The spoken text is "收款" plus the part between the first and second 款.
                        // For example, "您已收款100元" splits into "您已收" and "100元", so "收款100元" is
                        // spoken; a content with nothing after a 款 is spoken as it is.
                        String []str=message.getContent().split("款");
                        finalstr=str.length>1 ? "收款"+ str[1] : message.getContent();
                        nTts.startSpeaking(finalstr,null);
                    }
                    YbbApplication.getInstance((Application) context.getApplicationContext());
                    NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                    mBuilder.setContentTitle(message.getTitle())//设置通知栏标题
                            .setContentText(message.getContent()) //设置通知栏显示内容
                            .setTicker(message.getTitle()) //通知首次出现在通知栏，带上升动画效果的
                            .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                            .setPriority(Notification.PRIORITY_DEFAULT) //设置该通知优先级
                            .setAutoCancel(true)//设置这个标志当用户单击面板就可以让通知将自动取消
                            .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                            .setDefaults(Notification.DEFAULT_LIGHTS)//默认使用闪灯效果
                            .setSmallIcon(R.drawable.icon_oem_app);//设置通知小ICON

                    // Each setDefaults call replaces the earlier bitmask, so the DEFAULT_LIGHTS
                    // set in the chain above stays only when both preferences are off.
                    if(PreferencesUtils.getBoolean(context, "Cahsier_Noice", true)&&PreferencesUtils.getBoolean(context, "Cahsier_Vibrate", true)){
                        mBuilder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
                    }else if(PreferencesUtils.getBoolean(context, "Cahsier_Noice", true)){
                        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                    }else if(PreferencesUtils.getBoolean(context, "Cahsier_Vibrate", true)){
                        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                    }

                    //已登录时点击通知打开收款页面，未登录时只发送取消广播
                    if(UserInfo.getInfo().getMerchantId()!=null&&!"".equals(UserInfo.getInfo().getMerchantId())){
                        Intent notificationIntent = new Intent(context,CashierActivity.class);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Request code 0 with no flags means that a matching PendingIntent the
                        // system already holds is reused as it is.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent , 0);
                        mBuilder.setContentIntent(contentIntent);
                    }else{
                        // Without a merchant id the intent carries only the action cancle, so a
                        // tap is delivered to whatever receiver is registered for that action.
                        Intent notificationIntent = new Intent();
                        notificationIntent.setAction("cancle");
                        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,notificationIntent , 0);
                        mBuilder.setContentIntent(contentIntent);
                    }
                    Notification mNotification = mBuilder.build();
                    // This assignment replaces the whole flags field produced by build instead of
                    // adding to it.
                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;  //在通知栏上点击此通知后自动清除此通知
                    //id是唯一的 如果有必要可以每次都发不同的id 可以取当前的时间等
                    mNotificationManager.notify(1, mNotification);//刷新消息通知
                }
            }
        }
	}
	/**
	 * The result callbacks here only print a fixed marker; errorCode and the result objects are
	 * not examined.
	 */
	@Override
	public void onSetTagResult(Context context, int errorCode,
			String tagName) {
		System.out.println("sdfds");
	}
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult message) {
		System.out.println("sdfsd");
	}
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		System.out.println("sdfsdf");
	}

    /**
     * Starts CashierActivity from the Context passed in msg.obj; FLAG_ACTIVITY_NEW_TASK is
     * required because that Context need not be an Activity.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Context mContext=(Context)msg.obj;
            //打开收款页面
            Intent intent = new Intent(mContext, CashierActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    };
	
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		System.out.println("sdfds");
	}
	@Override
	public void onDeleteTagResult(Context context, int errorCode,
			String tagName) {
		System.out.println("dsfdsf");
	}
    //消息通知点击
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		// Taps are handled by the content intent set in onTextMessage; this callback only prints.
		System.out.println("sdfsdf");

	}
	
}
