/*
 * Feeds a ViewPager from a list of support fragments, one page per list entry, in list order.
 */
package com.lorrinia.sport.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager和Fragment相关的PagerAdapter
 */
public class PagerFragmentAdapter extends FragmentPagerAdapter {
	private FragmentManager fragmentManager;
	
	private ArrayList<Fragment> fragments;
	
	/**
	 * This constructor leaves the list null, but getItem and getCount both read it, so pages need
	 * the two-argument form.
	 */
	public PagerFragmentAdapter(FragmentManager fm) {
		super(fm);
		this.fragmentManager = fm;
	}
	
	public PagerFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragmentManager = fm;
		// The list is kept by reference, so later edits to it change what getItem and getCount
		// return.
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

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
}
