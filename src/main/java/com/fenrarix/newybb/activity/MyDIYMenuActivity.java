/*
 * Shows the apps that are not on the home grid through a DragAdapter in mode 1, built from
 * AppManage's user-channel and other-channel lists. The top-right button opens DIYMenuActivity for
 * a result; when any result comes back the static isDelete flag is raised and both lists are read
 * again, so this screen shows the edits made there. Tapping the last grid item closes the screen.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.app.YbbApplication;
import com.fenrarix.newybb.adapter.DragAdapter;
import com.fenrarix.newybb.bean.App;
import com.fenrarix.newybb.bean.AppManage;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多应用：列出不在宫格上的应用，点加号加到宫格上；右上角进入自定义菜单
 */
public class MyDIYMenuActivity extends Activity implements View.OnClickListener {
	/** 这里改过宫格后为true，宫格回到前台时据此重新读取 */
	public static boolean isDelete = false;

	private GridView diy_custom_draggrid;
	private DragAdapter mDragAdapter;
	private List<App> appsList;
	private List<App> otherAppList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but still before setContentView, which is the point where
		// the window feature must already be set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mydiymenu);
		View actionBar = findViewById(R.id.include_mydiyactionbar);
		((TextView) actionBar.findViewById(R.id.tv_action_title)).setText("更多应用");
		ImageView img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		img_left.setOnClickListener(this);
		TextView tv_right = (TextView) actionBar.findViewById(R.id.tv_action_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("自定义");
		tv_right.setOnClickListener(this);
		diy_custom_draggrid = (GridView) findViewById(R.id.diy_custom_draggrid);
		diy_custom_draggrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 最后一项为完成
				if (position == otherAppList.size() - 1) {
					finish();
				}
			}
		});
		initData();
	}

	/** 读取保存的应用：宫格上的为appsList，其余显示在这里 */
	private void initData() {
		// 首次读取时得到的是AppManage的默认列表本身，这里改动的是它的副本
		appsList = new ArrayList<App>(AppManage.getManage(
				YbbApplication.getInstance(getApplication()).getSQLHelper(), this).getUserChannel());
		// Unlike appsList this list is not copied, so the adapter works directly on the list
		// AppManage returned.
		otherAppList = AppManage.getManage(
				YbbApplication.getInstance(getApplication()).getSQLHelper(), this).getOtherChannel();
		mDragAdapter = new DragAdapter(this, otherAppList, appsList, 1);
		mDragAdapter.setIsCancel(true);
		diy_custom_draggrid.setAdapter(mDragAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 自定义菜单可能改了宫格
		isDelete = true;
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			finish();
			// Called after finish so the closing uses the slide-right animation instead of the
			// default one.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		case R.id.tv_action_right:
			// Request code 0 is not checked in onActivityResult; any result from here triggers the
			// reload.
			startActivityForResult(new Intent(this, DIYMenuActivity.class), 0);
			break;
		}
	}
}
