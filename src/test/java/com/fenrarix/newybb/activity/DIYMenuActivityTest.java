/*
 * Walks the menu customisation. 更多 on the home grid opens MyDIYMenuActivity, and its right action
 * opens DIYMenuActivity's checkboxes. Ticking 撤销 and unticking 分享, then saving, must change both
 * the customisation grid and the home grid. setUp nulls AppManage.appManage and clears both
 * isDelete flags because these static fields survive from one test to the next.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.fenrarix.newybb.bean.AppManage;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.fragment.MainPointsFragment;
import com.fenrarix.newybb.fragment.MainPointsFragmentTest;
import com.jaldavan.ybboem55.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** Menu customisation: 更多 on the grid, then 自定义, tick and untick, back on the grid. */
@RunWith(RobolectricTestRunner.class)
public class DIYMenuActivityTest {

	@Before
	public void setUp() throws Exception {
		backend.Backend.start();
		UserInfo.ClearInfo();
		AppManage.appManage = null;
		MainPointsFragment.isDelete = false;
		MyDIYMenuActivity.isDelete = false;
	}

	@Test
	public void tickedAppJoinsGridAndUntickedLeavesIt() {
		ActivityController<MainActivity> home = MainPointsFragmentTest.openGridTab();
		MainActivity main = home.get();
		Intent more = MainPointsFragmentTest.tap(main, "更多");
		// Home is paused while the other screens are in front and resumed later, so the grid is
		// read again on resume.
		home.pause();
		MyDIYMenuActivity other = Robolectric.buildActivity(MyDIYMenuActivity.class, more).setup().get();
		// The grid lists the apps not on home, with 完成 as the last tile.
		assertEquals(Arrays.asList("撤销", "余额查询", "转账", "还信用卡", "商城", "认证秒到", "完成"),
				MainPointsFragmentTest.tiles((GridView) other.findViewById(R.id.diy_custom_draggrid)));

		other.findViewById(R.id.tv_action_right).performClick();
		Intent custom = shadowOf(other).getNextStartedActivity();
		DIYMenuActivity menu = Robolectric.buildActivity(DIYMenuActivity.class, custom).setup().get();
		CheckBox revoke = (CheckBox) menu.findViewById(R.id.cb_app1);
		CheckBox share = (CheckBox) menu.findViewById(R.id.cb_app12);
		assertFalse(revoke.isChecked());
		assertTrue(share.isChecked());
		revoke.setChecked(true);
		share.setChecked(false);
		menu.findViewById(R.id.btnTitleRight).performClick();
		assertTrue(menu.isFinishing());

		// Even a cancelled result leaves the screen showing the saved choice: 撤销 leaves this grid
		// and 分享 joins it just before 完成.
		shadowOf(other).receiveResult(custom, Activity.RESULT_CANCELED, null);
		List<String> offered = MainPointsFragmentTest.tiles((GridView) other.findViewById(R.id.diy_custom_draggrid));
		assertFalse(offered.contains("撤销"));
		assertEquals("分享", offered.get(offered.size() - 2));
		other.findViewById(R.id.img_action_left).performClick();

		home.resume();
		List<String> grid = MainPointsFragmentTest.tiles(MainPointsFragmentTest.grid(main));
		assertFalse(grid.contains("分享"));
		// On home, the ticked 撤销 comes last before 更多.
		assertEquals(Arrays.asList("撤销", "更多"), grid.subList(grid.size() - 2, grid.size()));
		// Switching to tab 0 and back rebuilds the grid fragment, and the customised order must
		// survive the rebuild.
		MainPointsFragmentTest.openTab(main, 0);
		MainPointsFragmentTest.openTab(main, 1);
		assertEquals(grid, MainPointsFragmentTest.tiles(MainPointsFragmentTest.grid(main)));
	}
}
