/*
 * Shows transaction records in two tabs, today and history. FragmentTabHost creates each tab's
 * fragment from its class and swaps it into the tabcontent container. The left image closes the
 * screen, and the right image opens RecordsSearchActivity. onChange receives fragment messages but
 * ignores them.
 */
package com.fenrarix.newybb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.fragment.RecordsHistoryFragment;
import com.fenrarix.newybb.fragment.RecordsTodayFragment;

public class RecordsActivity extends FragmentActivity implements
		OnFragmentChangeListener, OnClickListener {
	FragmentTabHost myTabhost;
	ImageView img_left, img_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_records);
		initTabHost();
		img_left = (ImageView) findViewById(R.id.img_records_left);
		img_right = (ImageView) findViewById(R.id.img_records_right);
		img_left.setOnClickListener(this);
		img_right.setOnClickListener(this);

	}

	private void initTabHost() {
		// setup must be called with the fragment manager and container id before any addTab; the
		// tabs get the tags "0" and "1".
		myTabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		myTabhost.setup(this, getSupportFragmentManager(),
				android.R.id.tabcontent);
		final TabSpec[] tabs = new TabSpec[2];
		tabs[0] = myTabhost.newTabSpec(String.valueOf(0));
		View Intab1 = prepareTabView(this, R.string.tv_records_today,
				R.drawable.draw_records_tab_style);
		tabs[0].setIndicator(Intab1);
		myTabhost.addTab(tabs[0], RecordsTodayFragment.class, null);
		tabs[1] = myTabhost.newTabSpec(String.valueOf(1));
		View Intab2 = prepareTabView(this, R.string.tv_records_history,
				R.drawable.draw_records_tab_style);
		tabs[1].setIndicator(Intab2);
		myTabhost.addTab(tabs[1], RecordsHistoryFragment.class, null);

	}

	/**
	 * Inflates the shared label layout with no parent and sets its title text; both tabs use the
	 * same style resource.
	 */
	private View prepareTabView(Context context, int text, int imageResourceId) {
		View localView = LayoutInflater.from(context).inflate(
				R.layout.tab_records_label, null);
		TextView tv = (TextView) localView.findViewById(R.id.tab_title);
		tv.setText(text);
		return localView;
	}

	/**
	 * Hosted fragments can report here, but no message causes any action.
	 */
	@Override
	public void onChange(Message message) {

	}

	/**
	 * The left image only finishes the activity; the right image starts the search screen on top
	 * of this one, which stays open underneath.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_records_left:
			finish();
			break;
		case R.id.img_records_right:
			Intent mRecordSearchIntent = new Intent();
			mRecordSearchIntent.setClass(this, RecordsSearchActivity.class);
			startActivity(mRecordSearchIntent);
			break;
		}
	}
}
