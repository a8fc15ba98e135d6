/*
 * Supplies the main screen's ViewPager pages from a fixed list of fragments: a fragment's index in
 * the list is its page position, and the list size is the page count.
 */
package com.syrovik.happy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 主界面 ViewPager 的各个页面
 */
public class ContainerViewpagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public ContainerViewpagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
