/*
 * Shows a record search form and, when the form sends Records_Search_List, replaces it with a
 * result list fragment built from the message's bundle. The title comes from a string resource,
 * and the left image finishes the activity. Nothing is added to the back stack, so once the list
 * is shown, leaving the screen is the only way back.
 */
package com.fenrarix.newybb.activity;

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
import com.fenrarix.newybb.fragment.RecordsSearchFragment;
import com.fenrarix.newybb.fragment.RecordsSearchListFragment;

public class RecordsSearchActivity extends FragmentActivity implements
		OnFragmentChangeListener, OnClickListener {
	RecordsSearchFragment mSearchFragment;
	RecordsSearchListFragment mListFragment;
	View actionBar;
	ImageView img_left;
	TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_parent);
		// The action bar must be bound before the fragment is added, because initTilte sets the
		// title and click listener on its views.
		initActionbar();
		mSearchFragment = new RecordsSearchFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.layout_parent_fragmenthost, mSearchFragment)
				.commitAllowingStateLoss();

	}

	private void initActionbar() {//初始化actionbar
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		initTilte();

	}

	private void initTilte() {
		tv_title.setText(R.string.txt_records_search_title);
		img_left.setOnClickListener(this);
	}

	@Override
	public void onChange(Message message) {
		switch (message.what) {

		// The search fragment's bundle is passed straight through as the list's arguments; the
		// replace has no back stack entry, so the form is dropped.
		case StaticArguments.Records_Search_List:  /*查询列表*/
			Bundle mBundle=message.getData();
			mListFragment = new RecordsSearchListFragment();
			mListFragment.setArguments(mBundle);
			FragmentTransaction transDetailsOne = getSupportFragmentManager()
					.beginTransaction();
			transDetailsOne.replace(R.id.layout_parent_fragmenthost,
					mListFragment);
			transDetailsOne.commitAllowingStateLoss();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Closes the activity regardless of which fragment is showing.
		switch (v.getId()) {
		case R.id.img_action_left:finish();
			break;

		default:
			break;
		}
	}
}
