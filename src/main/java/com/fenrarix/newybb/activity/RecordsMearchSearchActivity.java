/*
 * Shows a record search form fragment under a fixed title. When the form sends
 * Records_Search_List, the form is swapped for a result list fragment that takes the message's
 * bundle as its arguments. No back stack entry is added, so the left image or the back key leaves
 * the activity rather than returning to the form.
 */
package com.fenrarix.newybb.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.fragment.MearcheYuangonSearchList;
import com.fenrarix.newybb.fragment.MearcherYuanGongRecordSearchFragment;

public class RecordsMearchSearchActivity extends FragmentActivity implements OnFragmentChangeListener, OnClickListener {
	MearcherYuanGongRecordSearchFragment mSearchFragment;
	MearcheYuangonSearchList mListFragment;
	View actionBar;
	ImageView img_left;
	TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent);
		// The translucent status bar flag is added only from API level 19 on.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		initActionbar();
		// The form fragment is added without a tag and without a back stack entry, so it becomes
		// the base content of the container.
		mSearchFragment = new MearcherYuanGongRecordSearchFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.layout_parent_fragmenthost, mSearchFragment)
				.commitAllowingStateLoss();
	}

	private void initActionbar() {// 初始化actionbar
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		initTilte();

	}

	/**
	 * Sets the fixed title and hooks the left image to onClick; initActionbar calls it after the
	 * views are bound.
	 */
	private void initTilte() {
		tv_title.setText("查询");
		img_left.setOnClickListener(this);
	}

	@Override
	public void onChange(Message message) {
		switch (message.what) {

		// The bundle built by the search fragment becomes the list fragment's arguments unchanged.
		// The list replaces the form without a back stack entry, so later searches cannot return
		// to the form.
		case StaticArguments.Records_Search_List: /* 查询列表 */
			Bundle mBundle = message.getData();
			mListFragment = new MearcheYuangonSearchList();
			mListFragment.setArguments(mBundle);
			FragmentTransaction transDetailsOne = getSupportFragmentManager().beginTransaction();
			transDetailsOne.replace(R.id.layout_parent_fragmenthost, mListFragment);
			transDetailsOne.commitAllowingStateLoss();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishes at once without checking the back stack.
		case R.id.img_action_left:
			finish();
			break;

		default:
			break;
		}
	}
}
