/*
 * Exercises the shop in BuyCardActivity against a fake backend started once for the class. open
 * reaches the shop through the menu tile and waits for the first product page. order walks the
 * product, address and details pages and returns the new order number. listedStatus opens the
 * order list and reads one row's status, and startedForResult finds a given screen among those
 * started for a result. The tests cover product pages and images, listing an order, editing its
 * address, paying it and refusing an order with no phone, and @After destroys the shop each time.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.fenrarix.newybb.fragment.MainPointsFragmentTest;
import com.jaldavan.ybboem55.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The shop: products, ordering, the orders, editing an order's address, paying an order. */
@RunWith(RobolectricTestRunner.class)
public class BuyCardActivityTest {
	/**
	 * Set by open and destroyed after each test; a test that reopens the shop destroys the earlier
	 * controller itself first.
	 */
	ActivityController<BuyCardActivity> shop;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	@After
	public void close() {
		shop.pause().stop().destroy();
	}

	/** Logs in, taps the grid's 商城 (offered by the menu customisation) and waits for the products. */
	BuyCardActivity open() {
		Intent next = MainPointsFragmentTest.tapOffered("商城");
		assertEquals(BuyCardActivity.class.getName(), next.getComponent().getClassName());
		shop = Robolectric.buildActivity(BuyCardActivity.class, next).setup();
		final BuyCardActivity a = shop.get();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// the pager fills a page when it is laid out, a frame later
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				// Both a page in view and a non-empty product name are needed, because a page can
				// exist before its text is set.
				return page(a) != null && !text(page(a), R.id.tv_buy_item_name).isEmpty();
			}
		});
		return a;
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The product page in view. */
	static View page(Activity a) {
		// The page in view is the child whose left edge equals the pager's scroll offset: with a
		// 480-wide pager on item 1, scrollX is 480 and the second page has left 480. Returns null
		// when there is no pager or no child matches.
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_pos);
		for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	static void waitText(final Activity a, final int id, final String text) {
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// findViewById can be null while a different page layout is shown, so that check
				// comes before the text is compared.
				return a.findViewById(id) != null && text.equals(text(a, id));
			}
		});
	}

	/** Buys two of the first product for the given address; returns the new order's number. */
	static String order(BuyCardActivity a, String address) {
		page(a).findViewById(R.id.btn_buy_item_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("订单及地址", text(a, R.id.tv_action_title));
		// The recipient name is filled in beforehand from the logged-in merchant.
		assertEquals("张伟", text(a, R.id.et_buy_two_name));
		// The form starts at one item, so one tap on add makes two, and the 99.00 product totals
		// 198.00.
		a.findViewById(R.id.img_buy_two_add).performClick();
		assertEquals("¥198.00", text(a, R.id.tv_buy_two_money));
		((EditText) a.findViewById(R.id.et_buy_two_address)).setText(address);
		a.findViewById(R.id.btn_buy_two_sure).performClick();
		// Quantity 2 on the details page shows that the backend has answered the order request.
		waitText(a, R.id.tv_buy_three_num, "2");
		assertEquals("订单详情", text(a, R.id.tv_action_title));
		assertEquals(address, text(a, R.id.tv_buy_three_address));
		assertEquals("激活卡", text(a, R.id.tv_buy_three_type));
		assertEquals("待确认", text(a, R.id.tv_buy_three_status));
		return text(a, R.id.tv_buy_three_id);
	}

	/** Waits for the screen of that class to be started for a result (skipping those other screens started). */
	static IntentForResult startedForResult(final Activity a, final Class<?> screen) {
		final IntentForResult[] found = new IntentForResult[1];
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				IntentForResult next;
				// Each poll drains the intents started for a result, dropping those for other
				// screens, until a match is kept; once found is set, later polls stop draining.
				while (found[0] == null && (next = shadowOf(a).getNextStartedActivityForResult()) != null) {
					if (screen.getName().equals(next.intent.getComponent().getClassName())) {
						found[0] = next;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Opens 订单 from the products and returns the status shown on the row of the order. */
	static String listedStatus(final BuyCardActivity a, String orderId) {
		// tv_action_right opens the order list only from the products page, so callers must be on
		// that page.
		a.findViewById(R.id.tv_action_right).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) a.findViewById(R.id.list_buy_four_hositry);
				return list != null && list.getAdapter() != null;
			}
		});
		assertEquals("订单", text(a, R.id.tv_action_title));
		ListView list = (ListView) a.findViewById(R.id.list_buy_four_hositry);
		ListAdapter rows = list.getAdapter();
		// Rows are built through the adapter, so rows off screen are checked too; the method
		// returns null when no row carries the order number.
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			if (("订单号:" + orderId).equals(((TextView) row.findViewById(R.id.tv_xlistview_one)).getText().toString())) {
				// Every order placed by order is two items at 99.00, so a matching row must show
				// 198.00.
				assertEquals("金额:  198.00", ((TextView) row.findViewById(R.id.tv_xlistview_three)).getText().toString());
				return ((TextView) row.findViewById(R.id.tv_xlistview_four)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void shopListsTheBackendsProducts() {
		final BuyCardActivity a = open();
		assertEquals("购买激活卡", text(a, R.id.tv_action_title));
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_pos);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("激活卡", text(page(a), R.id.tv_buy_item_name));
		assertEquals("¥99.00", text(page(a), R.id.tv_buy_item_money));
		assertEquals("¥120.00", text(page(a), R.id.tv_buy_item_show_money));
		// the picture the backend serves (120 wide) replaces the loading one (64 wide), on its own
		// page even when the user pages on before it has come
		final ImageView picture = (ImageView) page(a).findViewById(R.id.img_buy_item_pos);
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals("蓝牙POS机", text(page(a), R.id.tv_buy_item_name));
		assertEquals("¥299.00", text(page(a), R.id.tv_buy_item_money));
		// The second product has no show price, so that field is hidden.
		assertEquals(View.GONE, page(a).findViewById(R.id.tv_buy_item_show_money).getVisibility());
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 120;
			}
		});
	}

	@Test
	public void orderingTwoShowsTheOrderInTheList() {
		BuyCardActivity a = open();
		String id = order(a, "北京市朝阳区建国路1号");
		// img_action_left steps back from the order details to the products page, where
		// listedStatus can open the list.
		a.findViewById(R.id.img_action_left).performClick();
		assertEquals("购买激活卡", text(a, R.id.tv_action_title));
		assertEquals("待确认", listedStatus(a, id));
	}

	@Test
	public void editingTheAddressShowsTheNewOne() {
		BuyCardActivity a = open();
		order(a, "北京市海淀区中关村2号");
		assertEquals("编辑", text(a, R.id.tv_action_right));
		a.findViewById(R.id.tv_action_right).performClick();
		IntentForResult edit = startedForResult(a, BuyAddressActivity.class);
		final BuyAddressActivity address = Robolectric.buildActivity(BuyAddressActivity.class, edit.intent).setup().get();
		assertEquals("北京市海淀区中关村2号", text(address, R.id.et_buy_two_address));
		((EditText) address.findViewById(R.id.et_buy_two_address)).setText("上海市浦东新区世纪大道3号");
		address.findViewById(R.id.btn_buy_two_sure).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return address.isFinishing();
			}
		});
		// receiveResult hands the finished address screen's code and intent back to the shop, as
		// the framework does on return; the details page must then show the new address.
		shadowOf(a).receiveResult(edit.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		assertEquals("上海市浦东新区世纪大道3号", text(a, R.id.tv_buy_three_address));
	}

	@Test
	public void payingTheOrderMarksItPaid() throws Exception {
		final BuyCardActivity a = open();
		String id = order(a, "广州市天河区体育西路4号");
		// Paying starts MyQuickPayActivity for a result, and payFor completes that payment with a
		// card and phone number and returns it to the shop.
		a.findViewById(R.id.btn_buy_three_sure).performClick();
		IntentForResult pay = startedForResult(a, MyQuickPayActivity.class);
		MyQuickPayActivityTest.payFor(a, pay, "6222021414000223414", "13911112020");
		// Idling lets the shop act on the returned result and switch to the 提示 page.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("提示", text(a, R.id.tv_action_title));
		assertEquals("订单" + id + "支付成功，金额198.00元", text(a, R.id.tv_p2p_result_notice));
		a.findViewById(R.id.btn_p2p_result_sure).performClick();
		assertTrue(a.isFinishing());
		// The first controller is destroyed here so that reopening through open does not leave two
		// live shops; @After then destroys only the new one.
		shop.pause().stop().destroy();
		assertEquals("已支付", listedStatus(open(), id));
	}

	@Test
	public void anOrderWithoutAPhoneIsRefused() {
		BuyCardActivity a = open();
		page(a).findViewById(R.id.btn_buy_item_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) a.findViewById(R.id.et_buy_two_address)).setText("深圳市南山区科技园5号");
		((EditText) a.findViewById(R.id.et_buy_two_phone)).setText("");
		// With the phone cleared, the form stops at a toast and never reaches the details page, so
		// the order number view does not exist.
		a.findViewById(R.id.btn_buy_two_sure).performClick();
		assertEquals("请填写收货人的11位手机号", ShadowToast.getTextOfLatestToast());
		assertNull(a.findViewById(R.id.tv_buy_three_id));
	}
}
