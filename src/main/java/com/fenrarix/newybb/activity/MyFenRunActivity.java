/*
 * Hosts the profit-share detail screen by setting up the window, inflating the shared parent
 * layout, wiring the action bar and adding one MyFenRunDetailFragment to the fragment host; the
 * right icon opens MearcherSearchActivity and the left icon closes the screen.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.fragment.MyFenRunDetailFragment;

/**
 * 我的分润明细
 * @ClassName: MyFenRunActivity 
 */
public class MyFenRunActivity extends FragmentActivity implements OnFragmentChangeListener {

	private View actionBar;
	private ImageView img_action_right;// 右侧的图片按钮
	private ImageView img_left;
	private TextView tv_title;// 标题
	private MyFenRunDetailFragment myFenRunFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status flag exists only from API 19, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Window features must be requested before setContentView adds content, otherwise the
		// platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_parent);
		initActionbar();
		myFenRunFragment = new MyFenRunDetailFragment();
		// A new fragment is added on every onCreate call, and commitAllowingStateLoss lets the
		// commit go through even after state has been saved.
		getSupportFragmentManager().beginTransaction().add(R.id.layout_parent_fragmenthost, myFenRunFragment).commitAllowingStateLoss();
	}

	/**
	 * Looks up the included action bar views, shows the search icon on the right and the back icon
	 * on the left, and attaches their click handlers.
	 */
	private void initActionbar() {

		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_action_right = (ImageView) actionBar.findViewById(R.id.img_action_right);
		img_action_right.setVisibility(View.VISIBLE);
		img_left.setVisibility(View.VISIBLE);
		tv_title.setText("我的分润");
		img_action_right.setImageResource(R.drawable.icon_search);
		img_action_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mRecordSearchIntent = new Intent();
				mRecordSearchIntent.setClass(MyFenRunActivity.this, MearcherSearchActivity.class);
				MyFenRunActivity.this.startActivity(mRecordSearchIntent);
			}
		});
		img_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Required by OnFragmentChangeListener; messages from the hosted fragment lead to no action
	 * here.
	 */
	@Override
	public void onChange(Message message) {

	}

}
