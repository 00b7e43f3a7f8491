/*
 * Backs a ViewPager with a fixed list of fragments: page n is element n of fragmentList. Fragments
 * the pager has already created are kept by the given FragmentManager.
 */
package com.fenrarix.newybb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 记录页的ViewPager适配器：每页一个Fragment，顺序即页码
 */
public class RecordFragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentList;

	public RecordFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// Called only when the manager holds no fragment yet for this page.
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
