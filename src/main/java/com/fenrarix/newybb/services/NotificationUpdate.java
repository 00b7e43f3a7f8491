/*
 * Downloads the update package from the address stored with Util.setAppUrl into the app's external
 * files directory, and reports progress through a single notification. startDownLoad builds the
 * RemoteViews, posts 0% and runs the transfer on a plain thread. Progress and the final result are
 * posted back through a main-looper Handler, so every notification update happens on the main
 * thread. All notifications share NOTIFY_ID, so the result entry replaces the ongoing progress
 * entry.
 */
package com.fenrarix.newybb.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.jaldavan.ybboem55.R;
import com.fenrarix.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包（地址由Util.setAppUrl记下），通知栏显示下载进度，下载完成后点击通知安装
 */
public class NotificationUpdate {
	/**
	 * Reusing one id makes every notify call update the same entry instead of stacking new ones.
	 */
	private static final int NOTIFY_ID = 1037;
	Context mContext;
	NotificationManager mNotificationManager;
	RemoteViews mRemoteViews;
	Handler mHandler = new Handler(Looper.getMainLooper());

	public NotificationUpdate(Context context) {
		// Keeping the application context lets the download outlive the activity that started it
		// without holding that activity.
		mContext = context.getApplicationContext();
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void startDownLoad() {
		final String url = Util.getAppUrl();
		if (url == null || url.equals("")) {
			return;
		}
		// The file takes the last segment of the address; for an address ending in /app.apk it is
		// saved as app.apk. FileOutputStream overwrites any earlier file with that name.
		final File apk = new File(mContext.getExternalFilesDir(null), Uri.parse(url).getLastPathSegment());
		mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notification_download);
		mRemoteViews.setTextViewText(R.id.name, "正在下载新版本");
		showProgress(0);
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// getContentLength returns -1 when the server sends no length. In that case
					// the bar stays at 0% until the result notification.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					int n, count = 0, percent = 0;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						count += n;
						// A post happens only when the whole percent rises, not for every buffer.
						// For a 1,000,000-byte file, 8192 bytes gives 0 and 16384 gives 1. The
						// long multiplication keeps count * 100 from overflowing int for files
						// above about 21 MB.
						if (length > 0 && count * 100L / length > percent) {
							percent = (int) (count * 100L / length);
							final int p = percent;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									showProgress(p);
								}
							});
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// ok becomes true only after the whole stream was copied. Any exception leaves
					// it false, which produces the failure notification.
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = ok;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showResult(success, apk);
					}
				});
			}
		}.start();
	}

	/** 下载中：进度条与百分比 */
	private void showProgress(int percent) {
		// The maximum of 100 makes percent the filled share of the bar.
		mRemoteViews.setProgressBar(R.id.progressbar, 100, percent, false);
		mRemoteViews.setTextViewText(R.id.tv_progress, percent + "%");
		Notification.Builder builder = new Notification.Builder(mContext)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContent(mRemoteViews)
				.setOngoing(true);
		mNotificationManager.notify(NOTIFY_ID, builder.getNotification());
	}

	/** 下载结束：成功时点击通知安装 */
	private void showResult(boolean success, File apk) {
		Notification.Builder builder = new Notification.Builder(mContext)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setAutoCancel(true);
		if (success) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			// The package-archive MIME type routes this view intent to the system installer.
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// The activity is started from a notification rather than from an activity, so it
			// needs the new-task flag.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentTitle("新版本下载完成").setContentText("点击安装")
					.setContentIntent(PendingIntent.getActivity(mContext, 0, install, 0));
		} else {
			builder.setContentTitle("新版本下载失败").setContentText("请检查网络后重试");
		}
		mNotificationManager.notify(NOTIFY_ID, builder.getNotification());
	}
}
