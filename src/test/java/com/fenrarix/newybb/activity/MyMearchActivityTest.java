/*
 * Checks the team screens reached from the grid's 我要赚钱 tile, against a backend started once for
 * the whole class. openTeam waits until the member count is filled in. next clicks a view and
 * builds whatever activity that click started. rows polls a fragment's list and reads each
 * MyMearcher item as its name or, when the name is null, its date and amount. The staff pager's
 * pages are found by the tags that page builds.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.fenrarix.newybb.db.MyMearcher;
import com.fenrarix.newybb.fragment.MainPointsFragmentTest;
import com.jaldavan.ybboem55.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The merchant's team: overview, staff records by status, staff search, profit share. */
@RunWith(RobolectricTestRunner.class)
public class MyMearchActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	static MyMearchActivity openTeam() {
		Intent intent = MainPointsFragmentTest.tap(MainPointsFragmentTest.openGridTab().get(), "我要赚钱");
		final MyMearchActivity team = Robolectric.buildActivity(MyMearchActivity.class, intent).setup().get();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(team, R.id.tv_mearcher_number).length() > 0;
			}
		});
		return team;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T next(Activity from, int clicked, Class<T> type) {
		from.findViewById(clicked).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the list on the screen's fragment page and returns each row's first field. */
	static List<String> rows(final FragmentActivity activity, final String tag, final int listId) {
		final List<String> rows = new ArrayList<String>();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A null tag means the screen hosts one fragment in layout_parent_fragmenthost.
				// Otherwise the tag selects a pager page.
				android.support.v4.app.Fragment page = tag == null
						? activity.getSupportFragmentManager().findFragmentById(R.id.layout_parent_fragmenthost)
						: activity.getSupportFragmentManager().findFragmentByTag(tag);
				ListAdapter adapter = page == null || page.getView() == null ? null
						: ((android.widget.ListView) page.getView().findViewById(listId)).getAdapter();
				if (adapter == null) {
					return false;
				}
				// The list wraps its rows in a HeaderViewListAdapter. Unwrapping it leaves out
				// header and footer rows, so getItem returns MyMearcher items.
				ListAdapter rowsAdapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
				for (int i = 0; i < rowsAdapter.getCount(); i++) {
					MyMearcher row = (MyMearcher) rowsAdapter.getItem(i);
					// Profit-share rows carry no name and read as date, a space, then amount, as
					// in the profit test's lists.
					rows.add(row.getName() != null ? row.getName() : row.getStatDate() + " " + row.getTxAmount());
				}
				// Earlier polls return before adding anything, so rows is filled only in the one
				// pass that succeeds, even when the list is empty.
				return true;
			}
		});
		return rows;
	}

	static String page(int position) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
		// finds a page that has already been created.
		return "android:switcher:" + R.id.vp_yuangongrecords + ":" + position;
	}

	@Test
	public void overviewShowsTheTeamCountsOfEachLevel() {
		MyMearchActivity team = openTeam();
		assertEquals("经理", text(team, R.id.tv_mydengji));
		assertEquals("6", text(team, R.id.tv_mearcher_number));
		assertEquals("陈刚", text(team, R.id.tv_tuijian_name));
		assertEquals(Arrays.asList("2", "2", "1", "0", "0", "1"), Arrays.asList(
				text(team, R.id.tv_yuangong_zhijie_number), text(team, R.id.tv_yuangong_jianjie_number),
				text(team, R.id.tv_jingli_zhijie_number), text(team, R.id.tv_jingli_jianjie_number),
				text(team, R.id.tv_dongshi_zhijie_number), text(team, R.id.tv_dongshi_jianjie_number)));
	}

	@Test
	public void aLevelListsItsMembersByStatus() {
		YuanGongActivity staff = next(openTeam(), R.id.rl_yuangong_deteal, YuanGongActivity.class);
		assertEquals("员工", text(staff, R.id.tv_action_title));
		assertEquals(Arrays.asList("王芳", "李强", "孙磊", "周杰"), rows(staff, page(0), R.id.xlistview_xiaxian_records));
		staff.findViewById(R.id.tv_meacher_xiaxian_renzheng).performClick();
		// Each status tab shows its own pager page. The two tabs clicked here show pages 1 and 4,
		// each with a single member.
		assertEquals(Arrays.asList("王芳"), rows(staff, page(1), R.id.xlistview_xiaxian_records));
		staff.findViewById(R.id.tv_meacher_xiaxian_weijihuo).performClick();
		assertEquals(Arrays.asList("周杰"), rows(staff, page(4), R.id.xlistview_xiaxian_records));
	}

	@Test
	public void searchByPhoneFindsThatMemberOnly() {
		YuanGongActivity staff = next(openTeam(), R.id.rl_yuangong_deteal, YuanGongActivity.class);
		RecordsMearchSearchActivity search = next(staff, R.id.img_action_right, RecordsMearchSearchActivity.class);
		search.findViewById(R.id.btn_search_sure).performClick();
		// An empty search is refused with a toast and no list is opened.
		assertEquals("请输入姓名或手机号", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.et_search_phone)).setText("13811110004");
		search.findViewById(R.id.btn_search_sure).performClick();
		assertEquals(Arrays.asList("孙磊"), rows(search, null, R.id.xlistview_xiaxian_records));
	}

	@Test
	public void profitShareListsTheSharesOfTheTeamsTrades() {
		MyFenRunActivity fenrun = next(openTeam(), R.id.tv_action_right, MyFenRunActivity.class);
		assertEquals(Arrays.asList("2026-12-10 0.60", "2026-12-11 1.90", "2026-12-12 2.50"),
				rows(fenrun, null, R.id.list_records));
		MearcherSearchActivity search = next(fenrun, R.id.img_action_right, MearcherSearchActivity.class);
		((EditText) search.findViewById(R.id.et_search_phone)).setText("13811110001");
		search.findViewById(R.id.btn_search_sure).performClick();
		// Searching the profit share by phone keeps only that member's shares.
		assertEquals(Arrays.asList("2026-12-10 0.60", "2026-12-11 0.40"), rows(search, null, R.id.list_records));
	}
}
