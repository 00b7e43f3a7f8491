package com.fenrarix.newybb.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.fenrarix.newybb.activity.StartPathTest;
import com.fenrarix.newybb.activity.MainActivity;
import com.fenrarix.newybb.activity.SettingActivity;
import com.fenrarix.newybb.db.UserInfo;
import com.jaldavan.ybboem55.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/** The account tab: the logged-in merchant, settings, and the head photo. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountFragmentTest {

	@Test
	public void accountTabShowsMerchantOpensSettingsAndUploadsHeadPhoto() throws Exception {
		MainActivity main = login();
		UserAccountFragment tab = accountTab(main);
		assertEquals("星光便利店", ((TextView) tab.getView().findViewById(R.id.tv_account_username)).getText().toString());
		assertEquals("880100000000001", ((TextView) tab.getView().findViewById(R.id.tv_account_number)).getText().toString());

		tab.getView().findViewById(R.id.rl_account_setting).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		upload(main, tab, PNG);
	}

	@Test
	public void headPhotoUploadedOnceShowsAgainAfterNewLogin() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		MainActivity main = login();
		upload(main, accountTab(main), png.toByteArray());

		final ImageView head = (ImageView) accountTab(login()).getView().findViewById(R.id.circleimageview_headphoto);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return head.getDrawable() != null;
			}
		});
		assertEquals(7, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
	}

	static MainActivity login() throws Exception {
		backend.Backend.start();
		UserInfo.ClearInfo();
		return Robolectric.buildActivity(MainActivity.class, StartPathTest.loginAsMerchant(false)).setup().get();
	}

	static UserAccountFragment accountTab(MainActivity main) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("2");
		main.getSupportFragmentManager().executePendingTransactions();
		return (UserAccountFragment) main.getSupportFragmentManager().findFragmentByTag("2");
	}

	/** Taps the head photo, picks the given image and waits for the upload's answer. */
	static void upload(MainActivity main, UserAccountFragment tab, final byte[] image) {
		tab.getView().findViewById(R.id.circleimageview_headphoto).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/1");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(photo,
				new Supplier<InputStream>() {
					@Override
					public InputStream get() {
						return new ByteArrayInputStream(image);
					}
				});
		ShadowToast.reset();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
	}

	/** A 1x1 PNG. */
	public static final byte[] PNG = android.util.Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGNgYPj/HwADAgH/Kx6NpgAAAABJRU5ErkJggg==",
			android.util.Base64.DEFAULT);
}
