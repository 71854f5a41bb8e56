/*
 * Supplies ViewPager pages from a list of fragments, caching the count when the list is set; a
 * null list counts as zero pages. Because getItemPosition returns POSITION_NONE, the pager
 * rebuilds every page on notifyDataSetChanged.
 */
package com.pelralor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class CourseFragmentStateAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragmentLists;
	int size;

	public CourseFragmentStateAdapter(FragmentManager fm, ArrayList<Fragment> fragmentLists) {
		super(fm);
		this.fragmentLists = fragmentLists;
		this.size = (this.fragmentLists == null ? 0 : this.fragmentLists.size());
	}

	/**
	 * Swaps the list and its count, but the pager only shows the new pages after the caller
	 * invokes notifyDataSetChanged.
	 */
	public void setListViews(ArrayList<Fragment> lists) {
		this.fragmentLists = lists;
		this.size = (this.fragmentLists == null ? 0 : this.fragmentLists.size());
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentLists.get(position);
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
