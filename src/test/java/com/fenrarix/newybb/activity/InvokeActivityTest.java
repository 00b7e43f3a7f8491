/*
 * Opens 调单 from the home grid and checks the inquiries the backend serves: the type filter, a
 * detail page, pull-to-refresh and answering by uploading photos. cards polls the list's laid-out
 * child views and returns the card numbers in row order. openDetail turns that order into a row
 * position to click. The upload test feeds InvokPhotoActivity's camera results, and then its
 * RESULT_OK, back to the inquiry screen by hand.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.fenrarix.newybb.bean.AppManage;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.fragment.MainPointsFragmentTest;
import com.jaldavan.ybboem55.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 调单 from the grid: the backend's inquiries, the type filter, a detail, and answering one. */
@RunWith(RobolectricTestRunner.class)
public class InvokeActivityTest {

	@Before
	public void setUp() throws Exception {
		backend.Backend.start();
		UserInfo.ClearInfo();
		AppManage.appManage = null;
	}

	/** Logs in, taps the grid's 调单 and opens the screen it asked for. */
	static InvokeActivity open() {
		MainActivity main = MainPointsFragmentTest.openGridTab().get();
		Intent intent = MainPointsFragmentTest.tap(main, "调单");
		return Robolectric.buildActivity(InvokeActivity.class, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the list to show a row with that card number; returns the cards shown. */
	static List<String> cards(final InvokeActivity a, final String card) {
		// One list is reused by every poll and cleared each time, so it holds only the last read.
		final List<String> cards = new ArrayList<String>();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				cards.clear();
				ListView list = (ListView) a.findViewById(R.id.list_invoke_list);
				// Only the child views laid out now are read, not every adapter item. A child
				// without tv_xlistview_one, such as the header, is skipped.
				for (int i = 0; list != null && i < list.getChildCount(); i++) {
					TextView one = (TextView) list.getChildAt(i).findViewById(R.id.tv_xlistview_one);
					if (one != null) {
						cards.add(one.getText().toString());
					}
				}
				return cards.contains(card);
			}
		});
		return cards;
	}

	/** Taps the row with that card number and waits for its detail. */
	static void openDetail(final InvokeActivity a, String card) {
		ListView list = (ListView) a.findViewById(R.id.list_invoke_list);
		// The header is child 0 and is missing from cards, so the row's child index is one more.
		// The first card in cards is child 1.
		int position = cards(a, card).indexOf(card) + 1;
		list.performItemClick(list.getChildAt(position), position, position);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The detail counts as shown once its card-number view exists and the risk status
				// has text.
				return a.findViewById(R.id.tv_detail_card_num) != null && !text(a, R.id.tv_riskstatus).isEmpty();
			}
		});
	}

	@Test
	public void gridListsInquiriesTypeFilterNarrowsAndDetailShowsTrade() {
		InvokeActivity a = open();
		List<String> all = cards(a, "6225880112345678");
		assertTrue(all.contains("6217000010012345678"));

		a.findViewById(R.id.tv_action_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) a.findViewById(R.id.spinner_invoke_search_type)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btn_invoke_search_sure).performClick();
		List<String> answered = cards(a, "6217000010012345678");
		assertFalse(answered.contains("6225880112345678"));

		openDetail(a, "6217000010012345678");
		assertEquals("已回复", text(a, R.id.tv_riskstatus));
		assertEquals("99.00", text(a, R.id.tv_detail_trade_amount));
		assertEquals("T20261120101010003", text(a, R.id.tv_detail_trade_id));
		assertEquals("例行抽查", text(a, R.id.tv_invoke_detail_needinfo));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_invoke_detail_no_signature).getVisibility());
		// An answered inquiry hides the right action, which for a pending one reads 上传资料.
		assertEquals(View.GONE, a.findViewById(R.id.tv_action_right).getVisibility());
	}

	/** Pulls the list down from below its rows past the refresh height, lets go, and taps its header while it reloads. */
	static void pullToRefresh(ListView list) {
		long t = SystemClock.uptimeMillis();
		// The touch starts 5 px below the last row, then moves down by 300 px.
		int y = list.getChildAt(list.getChildCount() - 1).getBottom() + 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + 300, 0));
		// The looper runs for 100 ms while the finger rests, then a second move at the same point
		// precedes the lift.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));// the header shows, the finger rests
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_MOVE, 50, y + 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y + 300, 0));
		// The tap lands mid-header while the reload runs. The list must still fill afterwards.
		int header = list.getChildAt(0).getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 200, MotionEvent.ACTION_DOWN, 50, header, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 250, MotionEvent.ACTION_UP, 50, header, 0));
	}

	@Test
	public void pullingTheListDownReloadsIt() {
		InvokeActivity a = open();
		cards(a, "6225880112345678");
		pullToRefresh((ListView) a.findViewById(R.id.list_invoke_list));
		assertTrue(cards(a, "6225880112345678").contains("6217000010012345678"));
	}

	@Test
	public void uploadingTheDocumentsAnswersTheInquiry() {
		final InvokeActivity a = open();
		openDetail(a, "6222020200112233445");
		assertEquals("待回复", text(a, R.id.tv_riskstatus));
		assertEquals("持卡人否认交易，请提供交易凭证", text(a, R.id.tv_invoke_detail_needinfo));
		assertEquals("上传资料", text(a, R.id.tv_action_right));

		a.findViewById(R.id.tv_action_right).performClick();
		Intent upload = shadowOf(a).getNextStartedActivityForResult().intent;
		final InvokPhotoActivity photo = Robolectric.buildActivity(InvokPhotoActivity.class, upload).setup().get();
		ListView docs = (ListView) photo.findViewById(R.id.list_invoke_photo);
		// The pending inquiry asks for two documents. Each row starts the camera for a result,
		// which is answered with an 8x8 bitmap under "data".
		assertEquals(2, docs.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			docs.performItemClick(docs.getChildAt(i), i, i);
			Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
			shadowOf(photo).receiveResult(camera, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		}
		assertEquals("持卡人身份证", ((TextView) docs.getChildAt(1).findViewById(R.id.tv_invoke_item_name)).getText().toString());
		photo.findViewById(R.id.btn_invoke_photo_sure).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return photo.isFinishing();
			}
		});
		// After the upload, the photo screen finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());

		// Passing that result to the inquiry screen makes it reload, until the status reads 已回复.
		shadowOf(a).receiveResult(upload, Activity.RESULT_OK, null);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(a, R.id.tv_riskstatus).equals("已回复");
			}
		});
		assertEquals(View.GONE, a.findViewById(R.id.tv_action_right).getVisibility());
	}
}
