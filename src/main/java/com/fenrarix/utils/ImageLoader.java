/*
 * Fetches one image per call on a new thread, decodes it, and sets it on the ImageView on the main
 * thread through a main-looper Handler. Nothing is cached, so every call downloads again.
 */
package com.fenrarix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络取图片并显示；后台线程下载，主线程设置，取不到时不改动控件
 */
public class ImageLoader {
	Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// 控件被复用时，只显示最后一次要求的图片
		imageView.setTag(url);
		// The view is cleared right away, so a reused row does not show its previous picture while
		// loading.
		imageView.setImageDrawable(null);
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The tag check drops results for a view that was since given another
						// address. A failed download or undecodable data leaves the view blank,
						// because it was cleared above.
						if (result != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		}.start();
	}
}
