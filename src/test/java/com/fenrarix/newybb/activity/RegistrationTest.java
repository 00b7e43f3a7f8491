/*
 * Drives the merchant registration screens under Robolectric against a backend that is started
 * once for the class. Each test logs in a merchant from the backend's data and then walks its
 * screens. Small static helpers do the driving: login empties the queue of started screens, open
 * checks an intent's target and then builds that screen, next polls until a screen starts another,
 * and tap, type, pick and text act on views by id. The backend and the UserInfo cache are shared,
 * so clearing UserInfo and logging in again reads back whatever the backend stored.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.fenrarix.newybb.db.Mearchan;
import com.fenrarix.newybb.db.UserInfo;
import com.jaldavan.ybboem55.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Completing a merchant's registration: the data file's reg.* merchants, each test its own steps. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/**
	 * Because this runs once per class and nothing here resets the backend, data written by one
	 * test is still there for the tests that run after it.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	@Test
	public void newMerchantCompletesInfoAndPhotosThenLogsInComplete() {
		login("13800000001");
		// Together with the empty bank account name, this fixes the starting state: the merchant
		// still has to complete registration.
		assertTrue(UserInfo.getInfo().isNeedUpdate());
		assertEquals("", UserInfo.getInfo().getBankAccName());
		RegCompleteActivity reg = (RegCompleteActivity) open(fromSettings(R.id.layout_setting_info),
				RegCompleteActivity.class);

		// With every field empty, confirm stops at the first check, the settlement name, so the
		// toast shows which validation runs first.
		assertEquals("请输入结算户名", tap(reg, R.id.btn_reg_info_sure));
		type(reg, R.id.et_reg_info_name, "李明");
		type(reg, R.id.et_reg_info_num, "6222020200998877665");
		type(reg, R.id.et_reg_info_idcard_num, "440301199005056789");
		type(reg, R.id.et_reg_info_business, "李记小吃");
		type(reg, R.id.et_reg_info_address, "深圳市南山区科技园1号");
		type(reg, R.id.et_reg_info_phone, "13800000001");
		// All text fields are filled now, so the next gap reported is the bank, which can only be
		// set through the picker.
		assertEquals("请选择开户银行", tap(reg, R.id.btn_reg_info_sure));
		pick(reg, R.id.tv_reg_info_bank, R.id.list_dialog_array, 3);
		assertEquals("中国建设银行", text(reg, R.id.tv_reg_info_bank));
		// The area picker is one dialog with two lists: choosing province row 2 and then city row
		// 1 and confirming writes both fields, as the two asserts below check.
		reg.findViewById(R.id.tv_reg_info_area).performClick();
		Dialog city = ShadowDialog.getLatestDialog();
		((ListView) city.findViewById(R.id.list_dialog_area)).performItemClick(null, 2, 2);
		((ListView) city.findViewById(R.id.list_dialog_city)).performItemClick(null, 1, 1);
		city.findViewById(R.id.btn_dialog_city_sure).performClick();
		assertEquals("广东省", text(reg, R.id.tv_reg_info_area));
		assertEquals("深圳市", text(reg, R.id.tv_reg_info_city));
		pick(reg, R.id.tv_reg_info_scope, R.id.list_dialog_array, 1);
		// Once the scope is picked every check passes, so confirm starts the photo screen instead
		// of showing a toast.
		reg.findViewById(R.id.btn_reg_info_sure).performClick();
		Intent photoIntent = next(reg);
		// This path passes "0"; the path from the merchant info screen in
		// merchantInfoFromSettingsGoesOnToThePhotos passes "1".
		assertEquals("0", photoIntent.getStringExtra("activitytype"));

		RegPhotoActivity photo = (RegPhotoActivity) open(photoIntent, RegPhotoActivity.class);
		uploadAll(photo);
		// 1074 is the result code the photo screen finishes with once all pictures are in, as
		// asserted in merchantInfoFromSettingsGoesOnToThePhotos; here it makes the screen ask for
		// a new login.
		shadowOf(reg).receiveResult(photoIntent, 1074, null);
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(reg).getComponent().getClassName());

		// Clearing the cache before logging in again forces the values below to come from the
		// backend, so they prove the registration was stored there.
		UserInfo.ClearInfo();
		login("13800000001");
		assertFalse(UserInfo.getInfo().isNeedUpdate());
		assertEquals("李明", UserInfo.getInfo().getBankAccName());
		assertEquals("李记小吃", UserInfo.getInfo().getMerchantName());
	}

	@Test
	public void rejectedMerchantFixesSettlementAndMerchantInfoToSuccessPage() {
		login("13800000002");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegCompleteInfoActivity.class);
		intent.putExtra("USER", false);
		Activity settle = open(intent, RegCompleteInfoActivity.class);
		assertTrue(settle.findViewById(R.id.img_reg_step_settle) != null);
		// The field is emptied first so the name check fires even if the screen prefilled it from
		// the backend.
		type(settle, R.id.et_reg_two_name, "");
		assertEquals("请输入结算户名", tap(settle, R.id.btn_reg_two_sure));
		type(settle, R.id.et_reg_two_name, "王芳芳");
		type(settle, R.id.et_reg_two_num, "6217000010009999999");
		pick(settle, R.id.Spinner_reg_two_bank, R.id.list_dialog_array, 0);
		settle.findViewById(R.id.spinner_reg_two_area).performClick();
		// The area dialog is confirmed with whatever it has preselected; this test does not check
		// the area.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_city_sure).performClick();
		settle.findViewById(R.id.btn_reg_two_sure).performClick();

		final Activity merchant = open(next(settle), RegMerchantInfoActivity.class);
		// The merchant info screen fills its name field from the backend after it opens, so the
		// test waits for that text before typing over it.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(merchant, R.id.et_reg_one_name).length() > 0;
			}
		});
		type(merchant, R.id.et_reg_one_name, "晨光文具二店");
		merchant.findViewById(R.id.btn_reg_one_sure).performClick();
		Intent victory = next(merchant);
		// TYPE 3 is the value this path passes; the page built from it must show the text asserted
		// below.
		assertEquals(3, victory.getIntExtra("TYPE", 0));
		Activity page = Robolectric.buildActivity(VictoryActivity.class, victory).setup().get();
		assertEquals("提交成功", text(page, R.id.tv_congratulations));

		UserInfo.ClearInfo();
		login("13800000002");
		assertEquals("王芳芳", UserInfo.getInfo().getBankAccName());
		assertEquals("晨光文具二店", UserInfo.getInfo().getMerchantName());
	}

	@Test
	public void merchantInfoFromSettingsGoesOnToThePhotos() {
		login("13800000002");
		final Activity merchant = open(fromSettings(R.id.layout_setting_info), RegMerchantInfoActivity.class);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(merchant, R.id.et_reg_one_name).length() > 0;
			}
		});
		merchant.findViewById(R.id.btn_reg_one_sure).performClick();
		Intent photoIntent = next(merchant);
		// "1" here, against "0" on the path from the full registration screen.
		assertEquals("1", photoIntent.getStringExtra("activitytype"));
		RegPhotoActivity photo = (RegPhotoActivity) open(photoIntent, RegPhotoActivity.class);

		// Tapping a picture slot first starts a hint screen. Its post button finishes with 6157,
		// the code that uploadAll hands back so the photo screen goes on to the gallery.
		photo.findViewById(R.id.img_reg_three_card).performClick();
		Intent hint = shadowOf(photo).getNextStartedActivity();
		Activity dialog = Robolectric.buildActivity(RegDialogActivity.class, hint).setup().get();
		assertEquals("请按照示例图片提交银行卡", text(dialog, R.id.tv_tishi_frist));
		dialog.findViewById(R.id.btn_post_photo).performClick();
		assertEquals(6157, shadowOf(dialog).getResultCode());

		uploadAll(photo);
		assertEquals(1074, shadowOf(photo).getResultCode());
		// The merchant info screen takes the photo screen's 1074 as a cue to finish itself.
		shadowOf(merchant).receiveResult(photoIntent, 1074, null);
		assertTrue(merchant.isFinishing());
	}

	@Test
	public void merchantInfoCarriesTheRegistrationState() {
		login("13800000003");
		Activity merchant = open(fromSettings(R.id.layout_setting_info), RegMerchantInfoActivity.class);
		// The screen loads the Mearchan singleton from the backend after it opens. Waiting for
		// finishtype "0", this merchant's value in the data, ensures the record has arrived before
		// the other fields are read.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "0".equals(Mearchan.getMearchan().getFinishtype());
			}
		});
		assertEquals("2", Mearchan.getMearchan().getUser_type());
		assertEquals("绿叶水果店", Mearchan.getMearchan().getBusiness_name());
		assertEquals("超市便利", text(merchant, R.id.tv_reg_one_scope));
		assertEquals("上海市", text(merchant, R.id.spinner_reg_one_city));
	}

	/** Takes each certificate picture in turn (hint, gallery, upload); the screen refuses to finish before. */
	static void uploadAll(final RegPhotoActivity photo) {
		// The slots are filled in this order because confirm names the first empty one: with slots
		// 0..i-1 done, the toast asks for names[i].
		int[] slots = { R.id.img_reg_three_positive, R.id.img_reg_three_back, R.id.img_reg_three_card,
				R.id.img_reg_three_people };
		String[] names = { "身份证正面", "身份证反面", "结算银行卡", "手持身份证" };
		// One 8x8 PNG serves every slot.
		Uri image = Uri.fromFile(imageFile());
		for (int i = 0; i < slots.length; i++) {
			assertEquals("请上传" + names[i], tap(photo, R.id.btn_reg_three_sure));
			photo.findViewById(slots[i]).performClick();
			Intent hint = shadowOf(photo).getNextStartedActivity();
			assertEquals(RegDialogActivity.class.getName(), hint.getComponent().getClassName());
			// The hint intent is returned as its own result data together with 6157; the photo
			// screen then starts a gallery pick.
			shadowOf(photo).receiveResult(hint, 6157, hint);
			Intent gallery = shadowOf(photo).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, gallery.getAction());
			// The upload after a pick runs off the main thread, so the loop polls uploaded[slot]
			// before the next confirm check.
			shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
			final int slot = i;
			Waits.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return photo.uploaded[slot];
				}
			});
		}
		photo.findViewById(R.id.btn_reg_three_sure).performClick();
		assertTrue(photo.isFinishing());
	}

	static File imageFile() {
		// The file is rewritten on every call in the app's cache dir, so the Uri points at a real
		// PNG. An IO failure becomes an AssertionError and fails the test.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "reg.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return file;
	}

	/** Logs the merchant in; the screens started so far are dropped, for next() to see only what follows. */
	static void login(String telNo) {
		// next waits for the login screen to start its follow-up screen and consumes that intent.
		next(StartPathTest.login(telNo, "123456", false));
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// Confirms that the session now belongs to the requested merchant and not a leftover one.
		assertEquals(telNo, UserInfo.getInfo().getTelNo());
	}

	static Intent fromSettings(int row) {
		// A fresh settings screen each call; the row's click is only recorded, so the caller gets
		// the intent without that screen being started.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(row).performClick();
		return shadowOf(setting).getNextStartedActivity();
	}

	static Activity open(Intent intent, Class<? extends Activity> screen) {
		// Checking the target first makes a misrouted intent fail here with both class names,
		// instead of as a cast error in the caller.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Idling the main looper runs the work posted during setup before the caller touches the
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Waits for the screen to start its next one. */
	static Intent next(final Activity activity) {
		// The poll only peeks, so the intent stays queued until the get below removes it.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens a picker and chooses one row once its list is there. */
	static void pick(Activity activity, int field, final int list, int row) {
		// The reset makes the wait below see only the dialog that this click opens, not one from
		// an earlier step.
		ShadowDialog.reset();
		activity.findViewById(field).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		((ListView) ShadowDialog.getLatestDialog().findViewById(list)).performItemClick(null, row, row);
	}

	static String tap(Activity activity, int button) {
		// After the reset, a click that shows no toast returns null instead of an older message.
		ShadowToast.reset();
		activity.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	static void type(Activity activity, int field, String text) {
		((TextView) activity.findViewById(field)).setText(text);
	}

	static String text(Activity activity, int field) {
		return ((TextView) activity.findViewById(field)).getText().toString();
	}
}
