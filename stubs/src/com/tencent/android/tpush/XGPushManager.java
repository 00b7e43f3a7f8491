// Stand-in for the XG push SDK (Tencent XGPush): registration of this device under an account.
// No push server is reached: the account is kept here and the registration answers at once.
// Messages are delivered by a broadcast of ACTION_PUSH_MESSAGE (see XGPushBaseReceiver).
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {
	private static String account;

	public static void registerPush(Context context, final String account,
			final XGIOperateCallback callback) {
		XGPushManager.account = account;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(account, 0);
			}
		});
	}

	/** 当前注册的账号，未注册时为null */
	public static String getAccount() {
		return account;
	}
}
