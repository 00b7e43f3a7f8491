/*
 * Reuses the search form of RecordsMearchSearchActivity, but when the form reports its results
 * they are shown in a MyFenRunDetailFragment.
 */
package com.fenrarix.newybb.activity;

import android.os.Message;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.newybb.fragment.MyFenRunDetailFragment;

/**
 * 分润查询：同下线查询的表单，查出的是该成员交易的分润
 */
public class MearcherSearchActivity extends RecordsMearchSearchActivity {

	@Override
	public void onChange(Message message) {
		// Other message codes are ignored; the fragment takes the message bundle as its arguments
		// and replaces whatever the host held, and commitAllowingStateLoss lets the swap run even
		// after state has been saved.
		if (message.what == StaticArguments.Records_Search_List) {
			MyFenRunDetailFragment fenRunFragment = new MyFenRunDetailFragment();
			fenRunFragment.setArguments(message.getData());
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_parent_fragmenthost, fenRunFragment)
					.commitAllowingStateLoss();
		}
	}
}
