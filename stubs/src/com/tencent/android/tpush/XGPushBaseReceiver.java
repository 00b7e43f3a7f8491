// Stand-in for the XG push SDK (Tencent XGPush): the receiver that the app extends.
// A push is delivered as a broadcast of ACTION_PUSH_MESSAGE with the extras title, content
// and custom_content; onReceive turns it into an XGPushTextMessage for onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only push-message broadcasts reach a callback here, so the register, tag and
		// notification callbacks below never fire in this stub, whereas the SDK's receiver
		// delivers those as well.
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
					intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
		}
	}

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);
}
