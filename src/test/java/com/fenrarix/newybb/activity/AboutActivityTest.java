/*
 * Runs one flow over AboutActivity against the fake backend. The version label must equal the
 * package versionName, or be empty when there is none. An update dialog must appear with the
 * backend's release notes, and accepting it must open the download URL and also finish a local
 * download announced by notification 1037. Last, the service-terms row must open ServiceActivity,
 * whose WebView loads the terms page.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.jaldavan.ybboem55.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

/** About: the version, the update the backend holds and its download, the service terms. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void aboutOffersTheNewerVersionDownloadsItAndShowsTerms() throws Exception {
		backend.Backend.start();
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals(versionName == null ? "" : versionName,
				((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1.修复已知问题\n2.提升收款速度", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted, so the started intent is recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://api.example:26008/download/ybb_2.apk",
				shadowOf(about).getNextStartedActivity().getData().toString());

		final NotificationManager nm = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download runs in the background; the wait ends only once notification 1037 carries
		// the finished title, and then the file must exist and be non-empty.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Notification n = shadowOf(nm).getNotification(1037);
				return n != null && "新版本下载完成".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
			}
		});
		assertTrue(new File(about.getExternalFilesDir(null), "ybb_2.apk").length() > 0);

		about.findViewById(R.id.layout_about_service).performClick();
		Intent terms = shadowOf(about).getNextStartedActivity();
		ServiceActivity page = Robolectric.buildActivity(ServiceActivity.class, terms).setup().get();
		assertEquals("http://api.example:26008/service.html",
				shadowOf((WebView) page.findViewById(R.id.web_service_argeement)).getLastLoadedUrl());
	}
}
