/*
 * Shows wallet transaction records in four ViewPager pages, one WalletTradeRecordsFragment per
 * category code, under four tab labels, each with an underline view. Tapping a tab restyles the
 * tabs and moves the pager, and a swipe reaches onPageSelected, which applies the same styling.
 * Three things share one page index, so they must agree: the order of fragmentList, the indexes
 * passed to setCurrentItem in onClick, and the cases in onPageSelected. The page order is all,
 * input money, carry money, invest, which is not the order the fields are declared in.
 */
package com.fenrarix.newybb.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.newybb.adapter.RecordFragmentAdapter;
import com.fenrarix.newybb.fragment.WalletTradeRecordsFragment;

import java.util.ArrayList;

public class NatureWalletTradeRecordsActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Underline bars under the tabs: the selected tab's bar gets the main colour and the others
	 * white.
	 */
	private TextView tv_traderecords_all_line, tv_traderecords_carrymoney_line, tv_traderecords_invest_line,
			tv_traderecords_inputmoney_line;
	/**
	 * Tab labels: the selected one gets the main colour and the others the third colour.
	 */
	private TextView tv_traderecords_all, tv_traderecords_carrymoney, tv_traderecords_invest, tv_traderecords_inputmoney;
	private ViewPager records_vp;
	/**
	 * The position in this list is the page index used by every switch in this class.
	 */
	private ArrayList<Fragment> fragmentList;
	private RecordFragmentAdapter recordFragmentAdapter;

	private WalletTradeRecordsFragment tradeRecordsAllFragment, tradeRecordsInvestFragment, tradeRecordsCarryFragment,
			tradeRecordsPutinFragment;
	private View actionBar;
	private TextView tv_title;
	private View img_left;
	/**
	 * Shown and given the shared click listener in initActionbar.
	 */
	private TextView tv_right;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			finish();
			break;
		// Every tab case styles its own tab and then moves the pager. When the page actually
		// changes, setCurrentItem also fires onPageSelected, which applies the same colours again.
		case R.id.tv_traderecords_all:
			tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			records_vp.setCurrentItem(0);
			break;
		// The input money tab maps to page 1, the fragment built with code "2".
		case R.id.tv_traderecords_inputmoney:
			tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			records_vp.setCurrentItem(1);
			break;
		// The carry money tab maps to page 2, the fragment built with code "3".
		case R.id.tv_traderecords_carrymoney:
			tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			records_vp.setCurrentItem(2);
			break;
		// The invest tab maps to page 3, the fragment built with code "5", even though its field
		// is created second.
		case R.id.tv_traderecords_invest:
			tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			records_vp.setCurrentItem(3);
			break;

		}
	}

	/**
	 * Required by OnPageChangeListener, but scroll state needs no handling here.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tabs in step with swipes. The four cases must use the same index to tab
		// mapping as onClick, and with four fragments there are no other positions.
		switch (position) {
		case 0:
			tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			break;
		case 1:
			tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			break;
		case 2:
			tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			break;
		case 3:
			tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			break;
		}

	}

	/**
	 * The lint suppression covers the many findViewById casts in this method.
	 */
	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The tab views must be found before initViewPager, which attaches click listeners to
		// them.
		setContentView(R.layout.activity_naturewallettraderecords);
		tv_traderecords_all = (TextView) findViewById(R.id.tv_traderecords_all);
		tv_traderecords_invest = (TextView) findViewById(R.id.tv_traderecords_invest);
		tv_traderecords_carrymoney = (TextView) findViewById(R.id.tv_traderecords_carrymoney);
		tv_traderecords_inputmoney = (TextView) findViewById(R.id.tv_traderecords_inputmoney);
		tv_traderecords_all_line = (TextView) findViewById(R.id.tv_traderecords_all_line);
		tv_traderecords_invest_line = (TextView) findViewById(R.id.tv_traderecords_invest_line);
		tv_traderecords_inputmoney_line = (TextView) findViewById(R.id.tv_traderecords_inputmoney_line);
		tv_traderecords_carrymoney_line = (TextView) findViewById(R.id.tv_traderecords_carrymoney_line);
		records_vp = (ViewPager) findViewById(R.id.vp_traderecords);
		// No tab styling is applied here, so the look of the first page comes from the layout
		// until a tab is tapped or swiped.
		initViewPager();
		initActionbar();
	}

	/**
	 * 初始化viewpage
	 */
	private void initViewPager() {
		fragmentList = new ArrayList<Fragment>();
		// Each page's fragment gets its own category code. In page order, pages 0 to 3 receive
		// "1", "2", "3" and "5".
		tradeRecordsAllFragment = WalletTradeRecordsFragment.instantiate("1");
		tradeRecordsInvestFragment = WalletTradeRecordsFragment.instantiate("5");
		tradeRecordsCarryFragment = WalletTradeRecordsFragment.instantiate("3");
		tradeRecordsPutinFragment = WalletTradeRecordsFragment.instantiate("2");
		fragmentList.add(tradeRecordsAllFragment);
		fragmentList.add(tradeRecordsPutinFragment);
		fragmentList.add(tradeRecordsCarryFragment);
		fragmentList.add(tradeRecordsInvestFragment);
		// The adapter gets the list in page order: all, putin, carry, invest.
		recordFragmentAdapter = new RecordFragmentAdapter(getSupportFragmentManager(), fragmentList);
		records_vp.setAdapter(recordFragmentAdapter);
		// This class is registered as the listener, so swipes reach onPageSelected.
		records_vp.setOnPageChangeListener(this);
		tv_traderecords_all.setOnClickListener(this);
		tv_traderecords_invest.setOnClickListener(this);
		tv_traderecords_carrymoney.setOnClickListener(this);
		tv_traderecords_inputmoney.setOnClickListener(this);
	}

	/**
	 * Sets up the wallet_user_title bar with a visible right-hand text view and a back arrow that
	 * finishes the activity through onClick.
	 */
	private void initActionbar() {
		actionBar = findViewById(R.id.wallet_user_title);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		tv_right = (TextView) actionBar.findViewById(R.id.tv_action_right);
		img_left = actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		img_left.setOnClickListener(this);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		tv_title.setText("钱包明细");
	}
}
