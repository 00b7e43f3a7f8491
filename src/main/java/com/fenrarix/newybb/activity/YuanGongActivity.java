/*
 * Shows a screen with an action bar, five tab labels and a ViewPager holding five record-list
 * fragments, one per status code. onCreate finds the views, picks the title from the stored
 * merchant type, wires the back and search icons, then calls initViewPager to build the fragments
 * and adapter. Tapping a label (onClick) and swiping a page (onPageSelected) both give the same
 * look: the chosen tab's underline and text take the main color, and the others go white and the
 * third color. Tab order, fragment order and page indexes 0 to 4 must stay in step across all
 * three methods.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.newybb.adapter.RecordFragmentAdapter;
import com.fenrarix.newybb.db.MyMearcher;
import com.fenrarix.newybb.fragment.XiaXianRecordsFragment;

import java.util.ArrayList;

/**
 * @use: 显示该经理或者组长的下线员工的交易记录
 */
public class YuanGongActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Views of the included action bar: the left icon closes the screen, and the right icon opens
	 * the search screen.
	 */
	private View include_actionbar;
	private ImageView img_action_left;
	private TextView tv_action_title;
	private ImageView img_action_right;

	/**
	 * The five tab labels, in the same order as the pager pages 0 to 4 (all, certified, under
	 * review, incomplete, not activated).
	 */
	private TextView tv_meacher_xiaxian_all;
	private TextView tv_meacher_xiaxian_renzheng;
	private TextView tv_meacher_xiaxian_shenhezhong;
	private TextView tv_meacher_xiaxian_weiwanshan;
	private TextView tv_meacher_xiaxian_weijihuo;

	/**
	 * Underline views paired one-to-one with the labels above; only the selected tab's underline
	 * is painted in the main color.
	 */
	private TextView tv_meacher_xiaxian_all_line;
	private TextView tv_meacher_xiaxian_renzheng_line;
	private TextView tv_meacher_xiaxian_shenhezhong_line;
	private TextView tv_meacher_xiaxian_weiwanshan_line;
	private TextView tv_meacher_xiaxian_weijihuo_line;

	private ViewPager vp_yuangongrecords;

	/**
	 * Pages in adapter order; a fragment's position in this list is the page index used by
	 * setCurrentItem and onPageSelected.
	 */
	private ArrayList<Fragment> fragmentList;
	private XiaXianRecordsFragment meacher_xiaxian_allFragment;
	private XiaXianRecordsFragment meacher_xiaxian_renzhengFragment;
	private XiaXianRecordsFragment meacher_xiaxian_shenhezhongFragment;
	private XiaXianRecordsFragment meacher_xiaxian_weiwanshanFragment;
	private XiaXianRecordsFragment meacher_xiaxian_weijihuoFragment;
	private RecordFragmentAdapter recordFragmentAdapter;
	/**
	 * Holds the stored merchant type while the title is chosen, then the "mearcher_type" intent
	 * extra, which may be null if the caller did not supply it.
	 */
	private String mearcher_type;

	private Intent intent;

	/**
	 * Builds the screen; the view lookups must happen before initViewPager, which sets listeners
	 * on the labels and pager and would otherwise hit null fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling this
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yuangong_deteal);

		// FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat), so older devices skip it.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// The action bar is an included layout, so its child views are looked up inside it rather
		// than on the whole window.
		include_actionbar = findViewById(R.id.include_actionbar);
		include_actionbar.setVisibility(View.VISIBLE);

		img_action_left = (ImageView) include_actionbar.findViewById(R.id.img_action_left);
		tv_action_title = (TextView) include_actionbar.findViewById(R.id.tv_action_title);
		img_action_right = (ImageView) include_actionbar.findViewById(R.id.img_action_right);

		tv_meacher_xiaxian_all = (TextView) findViewById(R.id.tv_meacher_xiaxian_all);
		tv_meacher_xiaxian_renzheng = (TextView) findViewById(R.id.tv_meacher_xiaxian_renzheng);
		tv_meacher_xiaxian_shenhezhong = (TextView) findViewById(R.id.tv_meacher_xiaxian_shenhezhong);
		tv_meacher_xiaxian_weiwanshan = (TextView) findViewById(R.id.tv_meacher_xiaxian_weiwanshan);
		tv_meacher_xiaxian_weijihuo = (TextView) findViewById(R.id.tv_meacher_xiaxian_weijihuo);

		tv_meacher_xiaxian_all_line = (TextView) findViewById(R.id.tv_meacher_xiaxian_all_line);
		tv_meacher_xiaxian_renzheng_line = (TextView) findViewById(R.id.tv_meacher_xiaxian_renzheng_line);
		tv_meacher_xiaxian_shenhezhong_line = (TextView) findViewById(R.id.tv_meacher_xiaxian_shenhezhong_line);
		tv_meacher_xiaxian_weiwanshan_line = (TextView) findViewById(R.id.tv_meacher_xiaxian_weiwanshan_line);
		tv_meacher_xiaxian_weijihuo_line = (TextView) findViewById(R.id.tv_meacher_xiaxian_weijihuo_line);

		// Title by type: "1" gives 员工, "2" gives 经理 and "3" gives 董事长; any other value, including
		// null, leaves the title unchanged. Putting the literal first keeps equals from failing on
		// a null type.
		mearcher_type = MyMearcher.getInfo().getMearcher_type();
		if ("1".equals(mearcher_type)) {
			tv_action_title.setText("员工");
		} else if ("2".equals(mearcher_type)) {
			tv_action_title.setText("经理");
		} else if ("3".equals(mearcher_type)) {
			tv_action_title.setText("董事长");
		}



		img_action_left.setVisibility(View.VISIBLE);
		// Routes the back icon through onClick, where its id leads to finish().
		img_action_left.setOnClickListener(this);

		img_action_right.setVisibility(View.VISIBLE);
		// The anonymous listener set a few lines below replaces this one, so search-icon taps
		// never reach onClick.
		img_action_right.setOnClickListener(this);
		img_action_right.setImageResource(R.drawable.icon_search);

		vp_yuangongrecords = (ViewPager) findViewById(R.id.vp_yuangongrecords);

		// Opens the search screen with no extras; this screen stays on the back stack underneath
		// it.
		img_action_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mRecordSearchIntent = new Intent();
				mRecordSearchIntent.setClass(YuanGongActivity.this, RecordsMearchSearchActivity.class);
				startActivity(mRecordSearchIntent);
			}

		});

		// The intent extra overwrites the type read from MyMearcher, so the title above reflects
		// the stored type while the field afterwards holds the caller's value.
		intent = getIntent();
		mearcher_type = intent.getStringExtra("mearcher_type");

		// Must run after vp_yuangongrecords and the tab labels have been found.
		initViewPager();

	}

	/**
	 * Creates one fragment per status, wraps them in the adapter, attaches it to the pager and
	 * routes swipes and label taps back to this activity.
	 */
	private void initViewPager() {
		fragmentList = new ArrayList<>();
		// The status code is not the page index: page 0 gets "2" and page 2 gets "0", so changing
		// the order here means changing onClick and onPageSelected as well.
		meacher_xiaxian_allFragment = XiaXianRecordsFragment.instantiate("2");//显示所有交易数据
		meacher_xiaxian_renzhengFragment = XiaXianRecordsFragment.instantiate("1");//显示认证通过的数据
		meacher_xiaxian_shenhezhongFragment = XiaXianRecordsFragment.instantiate("0");//显示审核中的数据
		meacher_xiaxian_weiwanshanFragment = XiaXianRecordsFragment.instantiate("3");//显示未完善的数据
		meacher_xiaxian_weijihuoFragment = XiaXianRecordsFragment.instantiate("4");//显示未激活的数据

		fragmentList.add(meacher_xiaxian_allFragment);
		fragmentList.add(meacher_xiaxian_renzhengFragment);
		fragmentList.add(meacher_xiaxian_shenhezhongFragment);
		fragmentList.add(meacher_xiaxian_weiwanshanFragment);
		fragmentList.add(meacher_xiaxian_weijihuoFragment);

		// The adapter uses the support FragmentManager because the fragments and the activity come
		// from the support library.
		recordFragmentAdapter = new RecordFragmentAdapter(getSupportFragmentManager(), fragmentList);
		vp_yuangongrecords.setAdapter(recordFragmentAdapter);

		// Swipes call onPageSelected, which recolors the tabs so they match the visible page.
		vp_yuangongrecords.setOnPageChangeListener(this);

		// Each label taps into onClick, which maps its id to a page index.
		tv_meacher_xiaxian_all.setOnClickListener(this);
		tv_meacher_xiaxian_renzheng.setOnClickListener(this);
		tv_meacher_xiaxian_shenhezhong.setOnClickListener(this);
		tv_meacher_xiaxian_weiwanshan.setOnClickListener(this);
		tv_meacher_xiaxian_weijihuo.setOnClickListener(this);
	}

	/**
	 * Dispatches by view id: the back icon closes the screen, and each label highlights itself,
	 * dims the other four and moves the pager to its page. Ids not listed fall through with no
	 * effect.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			// Closes this screen and returns to the one that started it.
			finish();
			break;
		case R.id.tv_meacher_xiaxian_all:

			// Selected tab pattern: underline in main color, others white; the next block sets
			// text the same way, main color for the selected label and the third color for the
			// rest.
			tv_meacher_xiaxian_all_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_meacher_xiaxian_renzheng_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_shenhezhong_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_weiwanshan_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_weijihuo_line.setBackgroundColor(getResources().getColor(R.color.white));

			tv_meacher_xiaxian_all.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_meacher_xiaxian_renzheng.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_shenhezhong.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_weiwanshan.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_weijihuo.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));

			// Index 0 is meacher_xiaxian_allFragment in fragmentList. When the page really
			// changes, ViewPager also calls onPageSelected, which applies the same colors again.
			vp_yuangongrecords.setCurrentItem(0);

			break;
		case R.id.tv_meacher_xiaxian_renzheng:
			tv_meacher_xiaxian_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_renzheng_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_meacher_xiaxian_shenhezhong_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_weiwanshan_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_weijihuo_line.setBackgroundColor(getResources().getColor(R.color.white));

			tv_meacher_xiaxian_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_renzheng.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_meacher_xiaxian_shenhezhong.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_weiwanshan.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_weijihuo.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));

			// Index 1 is the certified fragment (code "1").
			vp_yuangongrecords.setCurrentItem(1);
			break;
		case R.id.tv_meacher_xiaxian_shenhezhong:
			tv_meacher_xiaxian_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_renzheng_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_shenhezhong_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_meacher_xiaxian_weiwanshan_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_weijihuo_line.setBackgroundColor(getResources().getColor(R.color.white));

			tv_meacher_xiaxian_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_renzheng.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_shenhezhong.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_meacher_xiaxian_weiwanshan.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_weijihuo.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			// Index 2 is the under-review fragment (code "0"), the case where index and code
			// differ.
			vp_yuangongrecords.setCurrentItem(2);
			break;
		case R.id.tv_meacher_xiaxian_weiwanshan:
			tv_meacher_xiaxian_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_renzheng_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_shenhezhong_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_weiwanshan_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_meacher_xiaxian_weijihuo_line.setBackgroundColor(getResources().getColor(R.color.white));

			tv_meacher_xiaxian_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_renzheng.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_shenhezhong.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_weiwanshan.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_meacher_xiaxian_weijihuo.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			// Index 3 is the incomplete fragment (code "3").
			vp_yuangongrecords.setCurrentItem(3);
			break;
		case R.id.tv_meacher_xiaxian_weijihuo:
			tv_meacher_xiaxian_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_renzheng_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_shenhezhong_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_weiwanshan_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_weijihuo_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));

			tv_meacher_xiaxian_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_renzheng.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_shenhezhong.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_weiwanshan.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_weijihuo.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			// Index 4, the last page, is the not-activated fragment (code "4").
			vp_yuangongrecords.setCurrentItem(4);
			break;
		}
	}

	/**
	 * Required by ViewPager.OnPageChangeListener; scroll state is not used here.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Required by the interface; tab colors change only once a page is selected, not during the
	 * drag.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Recolors the tabs after a swipe or setCurrentItem. Each case must mirror the matching
	 * onClick case, for example page 2 highlights tv_meacher_xiaxian_shenhezhong and its
	 * underline. Pages outside 0 to 4 leave the colors as they are.
	 */
	@Override
	public void onPageSelected(int page) {
		switch (page) {
		case 0:
			// Page 0 (all records): its underline and label take the main color, and every other
			// tab is reset.
			tv_meacher_xiaxian_all_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_meacher_xiaxian_renzheng_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_shenhezhong_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_weiwanshan_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_weijihuo_line.setBackgroundColor(getResources().getColor(R.color.white));

			tv_meacher_xiaxian_all.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_meacher_xiaxian_renzheng.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_shenhezhong.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_weiwanshan.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_weijihuo.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			break;
		case 1:
			// Page 1: the certified tab is highlighted and the other four are dimmed.
			tv_meacher_xiaxian_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_renzheng_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_meacher_xiaxian_shenhezhong_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_weiwanshan_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_weijihuo_line.setBackgroundColor(getResources().getColor(R.color.white));

			tv_meacher_xiaxian_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_renzheng.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_meacher_xiaxian_shenhezhong.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_weiwanshan.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_weijihuo.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			break;
		case 2:
			// Page 2: the under-review tab is highlighted.
			tv_meacher_xiaxian_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_renzheng_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_shenhezhong_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_meacher_xiaxian_weiwanshan_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_weijihuo_line.setBackgroundColor(getResources().getColor(R.color.white));

			tv_meacher_xiaxian_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_renzheng.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_shenhezhong.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_meacher_xiaxian_weiwanshan.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_weijihuo.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			break;
		case 3:
			// Page 3: the incomplete tab is highlighted.
			tv_meacher_xiaxian_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_renzheng_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_shenhezhong_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_weiwanshan_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_meacher_xiaxian_weijihuo_line.setBackgroundColor(getResources().getColor(R.color.white));

			tv_meacher_xiaxian_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_renzheng.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_shenhezhong.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_weiwanshan.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_meacher_xiaxian_weijihuo.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			break;
		case 4:
			// Page 4: the not-activated tab is highlighted.
			tv_meacher_xiaxian_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_renzheng_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_shenhezhong_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_weiwanshan_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_meacher_xiaxian_weijihuo_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));

			tv_meacher_xiaxian_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_renzheng.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_shenhezhong.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_weiwanshan.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_meacher_xiaxian_weijihuo.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			break;
		}
	}

}
