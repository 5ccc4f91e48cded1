package com.lorrinia.sport.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.ao;
import android.support.v4.app.av;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager和Fragment相关的PagerAdapter
 */
public class PagerFragmentAdapter extends av {
	private ao fragmentManager;
	
	private ArrayList<Fragment> fragments;
	
	public PagerFragmentAdapter(ao fm) {
		super(fm);
		this.fragmentManager = fm;
	}
	
	public PagerFragmentAdapter(ao fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragmentManager = fm;
		this.fragments = fragments;
	}
	
	/**
	 * The list must come from the two-argument constructor; with the one-argument one it stays
	 * null. position indexes it directly.
	 */
	@Override
	public Fragment a(int position) {
		return fragments.get(position);
	}

	@Override
	public int b() {
		return fragments.size();
	}

	@Override
	public void b(ViewGroup container, int position, Object object) {
		super.b(container, position, object);
	}
}
