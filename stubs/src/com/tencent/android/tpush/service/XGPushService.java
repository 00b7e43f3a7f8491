// Stand-in for the XG push SDK (Tencent XGPush): the SDK's background service. While it runs it
// asks the push server (the backend stand-in, PULL) every second for the pushes waiting for the
// account that XGPushManager registered, and hands each to the app as the SDK's broadcast of
// ACTION_PUSH_MESSAGE (see XGPushBaseReceiver).
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

public class XGPushService extends Service {
	static final String PULL = "http://api.example:26008/xgpush/pull.html?account=";
	private volatile boolean running;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			running = true;
			new Thread() {
				public void run() {
					while (running) {
						pull();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}.start();
		}
		return START_STICKY;
	}

	/** 取走当前账号待发的推送，逐条在主线程广播给应用 */
	private void pull() {
		String account = XGPushManager.getAccount();
		if (account == null) {
			return;
		}
		try {
			InputStream in = new URL(PULL + URLEncoder.encode(account, "UTF-8")).openStream();
			JSONArray list;
			try {
				list = new JSONObject(new String(readAll(in), "UTF-8")).getJSONArray("pushes");
			} finally {
				in.close();
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject push = list.getJSONObject(i);
				final Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(getPackageName())
						.putExtra("title", push.optString("title")).putExtra("content", push.optString("content"))
						.putExtra("custom_content", push.optString("custom_content"));
				handler.post(new Runnable() {
					public void run() {
						sendBroadcast(intent);
					}
				});
			}
		} catch (Exception e) {
			// 推送服务器暂时连不上：下一秒再取
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
