/*
 * Hosts a five-page ViewPager of wallet transaction records, with one WalletTradeRecordsFragment
 * per record category code, a row of tab labels with underline bars above it, and a title bar with
 * a back button. onCreate binds the views, initViewPager builds the fragment list and registers
 * this activity as the click and page-change listener, and initActionbar wires the title bar. Tab
 * state changes in two ways: tapping a label runs onClick, which recolours the tabs and moves the
 * pager, and swiping runs onPageSelected, which applies the same colouring for the new page index.
 * Both switches hard-code page indices 0–4, so they must stay in step with the order of
 * fragmentList.
 */
package com.fenrarix.newybb.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.newybb.adapter.RecordFragmentAdapter;
import com.fenrarix.newybb.fragment.WalletTradeRecordsFragment;

import java.util.ArrayList;

/**
 * The activity is its own click listener for the labels and back image, and its own page-change
 * listener for the pager, so both tab taps and swipes are handled in this class.
 */
public class WalletTradeRecordsActivity extends FragmentActivity implements OnClickListener ,OnPageChangeListener{
	private View actionBar;
	private TextView tv_title,tv_right;
	private View img_left;
	/**
	 * Tab labels. onClick maps them to pager indices as follows: all 0, inputmoney 1, carrymoney
	 * 2, invest 3, fenrun 4.
	 */
	private TextView tv_traderecords_all,tv_traderecords_inputmoney,tv_traderecords_carrymoney;
	private TextView tv_traderecords_invest;
	private TextView tv_traderecords_fenrun;
	private ViewPager records_vp;
	/**
	 * TextViews used only as coloured bars under the labels. The selected tab's bar takes the main
	 * colour and the other bars are set to white.
	 */
	private TextView tv_traderecords_all_line,tv_traderecords_invest_line,tv_traderecords_inputmoney_line,tv_traderecords_carrymoney_line;
	private TextView tv_traderecords_fenrun_line;
	/**
	 * Each fragment is created with a string category code. The field names do not give the page
	 * order, which is fixed by the order of fragmentList.
	 */
	private WalletTradeRecordsFragment tradeRecordsAllFragment,tradeRecordsInvestFragment;
	/**
	 * Page list handed to the adapter. An item's index here is the pager position that both
	 * switches refer to.
	 */
	private ArrayList<Fragment> fragmentList;
	private RecordFragmentAdapter recordFragmentAdapter;
	private WalletTradeRecordsFragment tradeRecordsCarryFragment;
	private WalletTradeRecordsFragment tradeRecordsPutinFragment;
    private WalletTradeRecordsFragment tradeRecordsFenRunFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists from API 19, hence the version check. Below that, the
		// status bar keeps its default look.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {    
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// This call has to come before setContentView, because the framework rejects window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wallettraderecords);
		// Views are looked up before initViewPager and initActionbar run, because both attach
		// listeners to them. An id missing from the layout yields null here and fails later, on
		// setOnClickListener or setBackgroundColor.
		tv_traderecords_all=(TextView) findViewById(R.id.tv_traderecords_all);
		tv_traderecords_invest=(TextView) findViewById(R.id.tv_traderecords_invest);
		tv_traderecords_carrymoney=(TextView) findViewById(R.id.tv_traderecords_carrymoney);
		tv_traderecords_inputmoney=(TextView) findViewById(R.id.tv_traderecords_inputmoney);
		tv_traderecords_fenrun_line=(TextView) findViewById(R.id.tv_traderecords_fenrun_line);
		tv_traderecords_fenrun=(TextView) findViewById(R.id.tv_traderecords_fenrun);
		tv_traderecords_all_line=(TextView) findViewById(R.id.tv_traderecords_all_line);
		tv_traderecords_invest_line=(TextView) findViewById(R.id.tv_traderecords_invest_line);
		tv_traderecords_inputmoney_line=(TextView) findViewById(R.id.tv_traderecords_inputmoney_line);
		tv_traderecords_carrymoney_line=(TextView) findViewById(R.id.tv_traderecords_carrymoney_line);
		records_vp=(ViewPager) findViewById(R.id.vp_traderecords);
		// Needs records_vp and the five label views found above.
		initViewPager();
		initActionbar();
	}
	/**
	 * 加载ViewPager
	 */
	private void initViewPager() {
		fragmentList=new ArrayList<Fragment>();
		// Category codes end up per page as: page 0 "1", page 1 "2", page 2 "3", page 3 "5", page
		// 4 "6".
		tradeRecordsAllFragment=WalletTradeRecordsFragment.instantiate("1");
		tradeRecordsInvestFragment=WalletTradeRecordsFragment.instantiate("5");
		tradeRecordsCarryFragment=WalletTradeRecordsFragment.instantiate("3");
		tradeRecordsPutinFragment=WalletTradeRecordsFragment.instantiate("2");
        tradeRecordsFenRunFragment=WalletTradeRecordsFragment.instantiate("6");

		// The add order, not the instantiation order above, fixes page positions. For example, the
		// putin fragment with code "2" becomes page 1, and the invest fragment with code "5"
		// becomes page 3.
		fragmentList.add(tradeRecordsAllFragment);
		fragmentList.add(tradeRecordsPutinFragment);
		fragmentList.add(tradeRecordsCarryFragment);
		fragmentList.add(tradeRecordsInvestFragment);
        fragmentList.add(tradeRecordsFenRunFragment);

		// The adapter receives the support FragmentManager and this list. How it serves pages from
		// them is defined in RecordFragmentAdapter.
		recordFragmentAdapter=new RecordFragmentAdapter(getSupportFragmentManager(), fragmentList);
		records_vp.setAdapter(recordFragmentAdapter);
		// Registered so that swipes, not only tab taps, update the tab colours through
		// onPageSelected.
		records_vp.setOnPageChangeListener(this);
		// All five labels route to onClick, which tells them apart by view id.
		tv_traderecords_all.setOnClickListener(this);
		tv_traderecords_invest.setOnClickListener(this);
		tv_traderecords_carrymoney.setOnClickListener(this);
		tv_traderecords_inputmoney.setOnClickListener(this);
		tv_traderecords_fenrun.setOnClickListener(this);
	}
	/**
	 * 加载导航栏
	 */
	private void initActionbar() {
		actionBar=findViewById(R.id.wallet_user_title);
		actionBar.setVisibility(View.VISIBLE);
		// Children are looked up through actionBar, so the search is limited to the title bar's
		// subtree.
		tv_title=(TextView) actionBar.findViewById(R.id.tv_action_title);
		tv_right=(TextView) actionBar.findViewById(R.id.tv_action_right);
		img_left=actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		// The back image shares onClick with the tabs, where its case closes the activity.
		img_left.setOnClickListener(this);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		// The title is a fixed literal here, not a string resource.
		tv_title.setText("钱包明细");
	}
	@Override
	public void onClick(View v) {
		// Dispatch is by view id, so a view given this listener without a matching case falls into
		// default and nothing happens.
		switch (v.getId()) {
		case R.id.img_action_left:
			finish();
			break;
		// Each tab case sets its own label and bar to the main colour, sets the other four labels
		// to the third colour and their bars to white, and then moves the pager.
		case R.id.tv_traderecords_all:
			tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			
			tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_fenrun.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_fenrun_line.setBackgroundColor(getResources().getColor(R.color.white));
            // When the position actually changes, ViewPager also calls onPageSelected, which
            // repaints the same colours. This keeps the tap path and the swipe path in agreement.
            records_vp.setCurrentItem(0);
			break;
		// The inputmoney label maps to page 1, the fragment created with code "2".
		case R.id.tv_traderecords_inputmoney:
			tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			
			tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_fenrun.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_fenrun_line.setBackgroundColor(getResources().getColor(R.color.white));
            records_vp.setCurrentItem(1);
			break;
		// The carrymoney label maps to page 2, the fragment created with code "3".
		case R.id.tv_traderecords_carrymoney:
			tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			
			tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
            tv_traderecords_fenrun.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_fenrun_line.setBackgroundColor(getResources().getColor(R.color.white));
            records_vp.setCurrentItem(2);

			break;
		// The invest label maps to page 3, the fragment created with code "5".
		case R.id.tv_traderecords_invest:
			tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			
			tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_fenrun.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_fenrun_line.setBackgroundColor(getResources().getColor(R.color.white));
			records_vp.setCurrentItem(3);
			break;

        // The fenrun label maps to page 4, the fragment created with code "6". Adding a tab needs
        // a new fragment in fragmentList plus a matching case here and in onPageSelected.
        case R.id.tv_traderecords_fenrun:
            tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.white));
            tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.white));
            tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.white));
            tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.white));

            tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_fenrun.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
            tv_traderecords_fenrun_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
            records_vp.setCurrentItem(4);
            break;

        default:
			break;
		}
		
	}
	/**
	 * Left empty: tab colours change only when a page is selected, not as the scroll state moves
	 * between idle, dragging and settling.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	/**
	 * Left empty, so the underline does not follow the finger during a drag; it jumps once the
	 * page is selected.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	/**
	 * Swipe path. It repeats onClick's colouring by page index but does not call setCurrentItem,
	 * since the pager is already on that position.
	 */
	@Override
	public void onPageSelected(int position) {
		// position is the page index in fragmentList order. Values outside 0–4 hit default and leave
		// the colours as they were.
		switch (position) {
		// Page 0 is the fragment created with code "1" and highlights the "all" label.
		case 0:
			tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			
			tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_fenrun.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_fenrun_line.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		// Page 1 highlights the inputmoney label, matching the index onClick uses for it.
		case 1:
			tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			
			tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_fenrun.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_fenrun_line.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		// Page 2 highlights the carrymoney label and its bar.
		case 2:
			tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			
			tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
            tv_traderecords_fenrun.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_fenrun_line.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		// Page 3 highlights the invest label and its bar.
		case 3:
			tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.white));
			
			tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
			tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
			tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_fenrun.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_fenrun_line.setBackgroundColor(getResources().getColor(R.color.white));

			break;

        // Page 4 highlights the fenrun label. Changing a tab's colours means editing both this
        // switch and onClick, because the two repeat the same assignments.
        case 4:
            tv_traderecords_all_line.setBackgroundColor(getResources().getColor(R.color.white));
            tv_traderecords_carrymoney_line.setBackgroundColor(getResources().getColor(R.color.white));
            tv_traderecords_invest_line.setBackgroundColor(getResources().getColor(R.color.white));
            tv_traderecords_inputmoney_line.setBackgroundColor(getResources().getColor(R.color.white));

            tv_traderecords_all.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_invest.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_inputmoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_carrymoney.setTextColor(getResources().getColor(R.color.ybb_color_thrid_color));
            tv_traderecords_fenrun.setTextColor(getResources().getColor(R.color.ybb_color_main_color));
            tv_traderecords_fenrun_line.setBackgroundColor(getResources().getColor(R.color.ybb_color_main_color));
            break;

        default:
			break;
		}
	}
}
