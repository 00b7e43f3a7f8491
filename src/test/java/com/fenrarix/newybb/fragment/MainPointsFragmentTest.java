/*
 * Drives the home screen's second tab, the app grid, under Robolectric and checks its default
 * tiles, the screens they open, removing a tile, and the activation-code dialog. The static
 * helpers log a merchant in, select the tab, read tile labels from the GridView's laid-out
 * children, and tap a tile by its label, returning the Intent that tap started; other test classes
 * reuse them. AppManage.appManage and both isDelete flags are static and outlive a single test, so
 * they are cleared before every test and again before every fresh home screen. tapOffered adds a
 * tile by going from 更多 through MyDIYMenuActivity and DIYMenuActivity and then back to home.
 */
package com.fenrarix.newybb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.fenrarix.newybb.activity.AgentInfoActivity;
import com.fenrarix.newybb.activity.CashierActivity;
import com.fenrarix.newybb.activity.DIYMenuActivity;
import com.fenrarix.newybb.activity.MainActivity;
import com.fenrarix.newybb.activity.MyDIYMenuActivity;
import com.fenrarix.newybb.activity.StartPathTest;
import com.fenrarix.newybb.bean.AppManage;
import com.fenrarix.newybb.db.UserInfo;
import com.jaldavan.ybboem55.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The app grid tab: default tiles, opening screens, removing a tile, the activation code. */
@RunWith(RobolectricTestRunner.class)
public class MainPointsFragmentTest {

	/**
	 * Starts backend.Backend and clears the stored UserInfo before any screen logs in, so no login
	 * from an earlier test carries over.
	 */
	@Before
	public void setUp() throws Exception {
		backend.Backend.start();
		UserInfo.ClearInfo();
		// one AppManage per process; each test has a new application and database
		AppManage.appManage = null;
		// Static flags keep their value from the previous test in the same process, so both are
		// forced back to false here.
		MainPointsFragment.isDelete = false;
		MyDIYMenuActivity.isDelete = false;
	}

	/** Logs the data file's merchant in, opens home and its second tab. */
	public static ActivityController<MainActivity> openGridTab() {
		// one AppManage per process; each test has a new application and database
		AppManage.appManage = null;
		// The resets are repeated here because callers in other classes never run this class's
		// setUp, and one test opens home a second time within itself.
		MainPointsFragment.isDelete = false;
		MyDIYMenuActivity.isDelete = false;
		// setup() drives the activity through create, start and resume, so its tab fragments exist
		// before openTab selects one.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				StartPathTest.loginAsMerchant(false)).setup();
		// Index 1 becomes tag "1", which is the tag grid() later uses to find the fragment.
		openTab(main.get(), 1);
		// Drops the intents started while home was opening, so the next getNextStartedActivity in
		// tap returns only what a tile tap started.
		shadowOf(main.get()).clearNextStartedActivities();
		return main;
	}

	/**
	 * The tab index becomes the tab tag, e.g. 1 gives "1"; idling the main looper afterwards lets
	 * the selected fragment attach its view.
	 */
	public static void openTab(MainActivity main, int tab) {
		// as a tap on the tab does (Robolectric's TabHost keeps no clickable TabWidget)
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(String.valueOf(tab));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only works after the tab with tag "1" has been shown; before that the fragment, or its view,
	 * is not there.
	 */
	public static GridView grid(MainActivity main) {
		return (GridView) main.getSupportFragmentManager().findFragmentByTag("1").getView()
				.findViewById(R.id.userGridView);
	}

	/** The tile names the grid shows, in order. */
	public static List<String> tiles(GridView grid) {
		// Idling first lays out any adapter change posted to the main looper, so the labels read
		// match what the grid now shows.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvAppsName)).getText().toString());
		}
		return names;
	}

	/** Taps the tile with that name and returns the screen it opened (or null). */
	public static Intent tap(MainActivity main, String name) {
		GridView grid = grid(main);
		// The name must be among the shown tiles; the same index is passed as both position and
		// id.
		int position = tiles(grid).indexOf(name);
		grid.performItemClick(grid.getChildAt(position), position, position);
		// Null when the tap started no activity.
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Logs in, ticks an app that "更多" offers in the menu customisation, saves, and taps its new
	 * tile; returns the screen it opened.
	 */
	public static Intent tapOffered(String name) {
		ActivityController<MainActivity> home = openGridTab();
		// A tile that is already shown is tapped directly, skipping the customisation screens.
		if (tiles(grid(home.get())).contains(name)) {
			return tap(home.get(), name);
		}
		Intent more = tap(home.get(), "更多");
		// Home is paused as it would be under a screen placed on top, and resumed later so it
		// reloads the grid.
		home.pause();
		MyDIYMenuActivity other = Robolectric.buildActivity(MyDIYMenuActivity.class, more).setup().get();
		other.findViewById(R.id.tv_action_right).performClick();
		Intent custom = shadowOf(other).getNextStartedActivity();
		DIYMenuActivity menu = Robolectric.buildActivity(DIYMenuActivity.class, custom).setup().get();
		// Only the checkbox whose label equals the name is ticked, and the others are left as they
		// were.
		for (int id : new int[] { R.id.cb_app1, R.id.cb_app2, R.id.cb_app3, R.id.cb_app4, R.id.cb_app5, R.id.cb_app6,
				R.id.cb_app7, R.id.cb_app8, R.id.cb_app9, R.id.cb_app10, R.id.cb_app11, R.id.cb_app12 }) {
			CheckBox box = (CheckBox) menu.findViewById(id);
			if (box.getText().toString().equals(name)) {
				box.setChecked(true);
			}
		}
		menu.findViewById(R.id.btnTitleRight).performClick();
		// Hands DIYMenuActivity's ending back to MyDIYMenuActivity with RESULT_CANCELED and no
		// data; the left action then leaves that screen.
		shadowOf(other).receiveResult(custom, Activity.RESULT_CANCELED, null);
		other.findViewById(R.id.img_action_left).performClick();
		home.resume();
		return tap(home.get(), name);
	}

	@Test
	public void gridShowsDefaultAppsAndOpensTheirScreens() {
		MainActivity main = openGridTab().get();
		// Ten default tiles in this order, with 更多 always last.
		assertEquals(Arrays.asList("交易记录", "结算明细", "调单", "收银台", "手机充值", "分享", "我的工单",
				"我的服务商", "我要赚钱", "更多"), tiles(grid(main)));
		assertEquals(CashierActivity.class.getName(), tap(main, "收银台").getComponent().getClassName());
		assertEquals(AgentInfoActivity.class.getName(), tap(main, "我的服务商").getComponent().getClassName());
		assertEquals(MyDIYMenuActivity.class.getName(), tap(main, "更多").getComponent().getClassName());
	}

	@Test
	public void removedTileStaysRemovedWhenTabAndHomeOpenAgain() {
		MainActivity main = openGridTab().get();
		GridView grid = grid(main);
		int position = tiles(grid).indexOf("收银台");
		// The long-click listener is called directly; afterwards the tenth tile reads 完成 in place
		// of 更多.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
		assertEquals("完成", tiles(grid).get(9));
		grid.getChildAt(position).findViewById(R.id.ivCancel).performClick();
		// The removal is only checked after 100 ms of main-looper time have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(tiles(grid).contains("收银台"));
		assertEquals(9, tiles(grid).size());

		// Leaving the tab and coming back rebuilds the grid: the tile stays gone and 更多 is back at
		// the end.
		openTab(main, 0);
		openTab(main, 1);
		List<String> again = tiles(grid(main));
		assertFalse(again.contains("收银台"));
		assertEquals("更多", again.get(again.size() - 1));

		// A brand-new home screen after a fresh login still lacks the tile, so the removal
		// outlives the activity.
		MainActivity restarted = openGridTab().get();
		assertFalse(tiles(grid(restarted)).contains("收银台"));
	}

	@Test
	public void scannedActivationCodeIsFilledInAndSent() {
		MainActivity main = openGridTab().get();
		// the data file's merchant is not activated yet: the tab asks for the code
		final Dialog dialog = ((MainPointsFragment) main.getSupportFragmentManager()
				.findFragmentByTag("1")).mJiHuoDialog;
		// Blocks until the dialog shows; it is opened by work that the tab starts on its own.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialog.isShowing();
			}
		});
		assertEquals("13800000000",
				((TextView) dialog.findViewById(R.id.tv_jihuo_phone)).getText().toString());
		dialog.findViewById(R.id.iv_jijuoma_scan).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals("2", scan.getStringExtra("flag_type"));
		// The scan is answered under request code 6166 with the code in the "result" extra; the
		// dialog must stay open and show that code.
		shadowOf(main).receiveResult(scan, 6166, new Intent().putExtra("result", "JH88660001"));

		assertTrue(dialog.isShowing());
		assertEquals("JH88660001",
				((EditText) dialog.findViewById(R.id.et_jihuo_number)).getText().toString());
		dialog.findViewById(R.id.tv_btn_sure).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
		assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongActivationCodeShowsRefusalAndKeepsDialog() {
		MainActivity main = openGridTab().get();
		MainPointsFragment tab = (MainPointsFragment) main.getSupportFragmentManager().findFragmentByTag("1");
		// PutJiHuoCode gets an Intent shaped like the scan result, which skips the scanner screen.
		tab.PutJiHuoCode(new Intent().putExtra("result", "JH00000000"));
		final Dialog dialog = tab.mJiHuoDialog;
		// Cleared so that only a toast raised by the confirm tap can end the wait below.
		ShadowToast.reset();
		dialog.findViewById(R.id.tv_btn_sure).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("激活码无效", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
	}
}
