/*
 * Feeds a ViewPager from a fixed Fragment array: the page position indexes the array, and the page
 * count is the array's length.
 */
package com.allatia.showclass.FragmentPager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 主界面ViewPager的适配器：按数组顺序一页一个Fragment
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private Fragment[] fragments;

	public MyFragmentPagerAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		// The array is kept by reference, so changing it later changes the pages without notifying
		// the pager.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
