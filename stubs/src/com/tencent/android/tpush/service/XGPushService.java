// Stand-in for the XG push SDK (Tencent XGPush): the SDK's background service. Here it only
// keeps running; pushes arrive as broadcasts (see XGPushBaseReceiver).
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
