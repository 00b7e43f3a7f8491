/*
 * Hosts the trade-inquiry list and pushes the filter and detail fragments onto the back stack.
 * Fragments report events through onChange. The right header button runs the filter when tradeId
 * is null and opens photo upload when it is set. Every back-stack change resets tradeId and the
 * button. A successful upload reloads the detail that is currently shown.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.fragment.InvokeDetailFragment;
import com.fenrarix.newybb.fragment.InvokeListFragment;
import com.fenrarix.newybb.fragment.InvokeSearchFragment;

/**
 * 调单：先是调单列表，右上角"筛选"打开筛选页，点一笔看详情，详情里要资料时右上角"上传资料"
 */
public class InvokeActivity extends FragmentActivity implements OnFragmentChangeListener, View.OnClickListener {
	InvokeListFragment mListFragment = new InvokeListFragment();
	InvokeDetailFragment mDetailFragment;
	TextView tv_right;
	/** 详情里可上传资料的交易号，为null时右上角是"筛选" */
	String tradeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent);
		((TextView) findViewById(R.id.tv_action_title)).setText("调单");
		findViewById(R.id.img_action_left).setVisibility(View.VISIBLE);
		findViewById(R.id.img_action_left).setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_action_right);
		tv_right.setOnClickListener(this);
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// This also fires when the detail is pushed, which hides the button until the
				// detail reports Updata_invoke. At the root list (count 0) the button shows "筛选"
				// again.
				tradeId = null;
				tv_right.setText("筛选");
				tv_right.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
			}
		});
		// The list is added without the back stack, so it stays the root, and back at count 0
		// closes the Activity.
		getSupportFragmentManager().beginTransaction().add(R.id.layout_parent_fragmenthost, mListFragment).commit();
		tv_right.setText("筛选");
		tv_right.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_action_left) {
			// The header arrow goes through onBackPressed, so it pops fragments before closing the
			// Activity.
			onBackPressed();
		} else if (tradeId == null) {
			show(new InvokeSearchFragment());
		} else {
			Intent mIntent = new Intent(this, InvokPhotoActivity.class);
			mIntent.putExtra("pay_sign_trade", tradeId);
			// With trading=true, InvokPhotoActivity returns RESULT_OK instead of opening the
			// completion page.
			mIntent.putExtra("trading", true);
			startActivityForResult(mIntent, StaticArguments.Updata_invoke);
		}
	}

	private void show(android.support.v4.app.Fragment fragment) {
		// The fragment is replaced and added to the back stack, so back returns to the list.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_parent_fragmenthost, fragment)
				.addToBackStack(null).commit();
	}

	@Override
	public void onChange(Message message) {
		switch (message.what) {
		case StaticArguments.GET_Invoke_Detial:// 列表里点了一笔
			Bundle mBundle = new Bundle();
			// obj carries the trade id string of the row that was tapped.
			mBundle.putString("detail_tradeid", (String) message.obj);
			mDetailFragment = new InvokeDetailFragment();
			mDetailFragment.setArguments(mBundle);
			show(mDetailFragment);
			break;
		case StaticArguments.Updata_invoke:// 这笔要上传资料
			tradeId = (String) message.obj;
			tv_right.setText("上传资料");
			tv_right.setVisibility(View.VISIBLE);
			break;
		case StaticArguments.Updata_no_invoke:// 已回复，不用上传
			tradeId = null;
			tv_right.setVisibility(View.GONE);
			break;
		case StaticArguments.Invoke_search:// 筛选
			// The filter page is popped first, and then the list reloads with the criteria from
			// the message's data bundle.
			getSupportFragmentManager().popBackStack();
			Bundle b = message.getData();
			mListFragment.getList(b.getString("startTime"), b.getString("endTime"), b.getString("byTime"),
					b.getString("code"));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == StaticArguments.Updata_invoke && resultCode == RESULT_OK) {
			// This reloads the detail fragment that was shown when the upload started, using the
			// tradeId set by Updata_invoke.
			mDetailFragment.getinvokeDetials(tradeId);
		}
	}
}
