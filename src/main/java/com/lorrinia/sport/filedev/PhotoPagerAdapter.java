/*
 * Pager adapter for PhotoFragment. Its page count and titles come from the fragment's titles
 * array, and it builds a fresh PhotoPager or VideoPager root view for each page the ViewPager
 * requests, removing it again on destroy.
 */
package com.lorrinia.sport.filedev;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lorrinia.sport.pager.PhotoPager;
import com.lorrinia.sport.pager.VideoPager;

class PhotoPagerAdapter extends PagerAdapter {
    final PhotoFragment fragment;

    PhotoPagerAdapter(PhotoFragment photofragment) {
        super();
        fragment = photofragment;
    }

    @Override
    public int getCount() {
        // A null array gives zero pages; getPageTitle has no such guard and indexes titles
        // directly.
        return ((fragment.titles == null) ? 0 : fragment.titles.length);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself as the key, so comparing identities is
        // enough.
        return view == obj;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragment.titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 0 is the photo page and every other position the video page. Only that page is
        // added, and destroyItem removes it.
        View page = position != 0 ? new VideoPager(container.getContext()).getRootView()
                : new PhotoPager(container.getContext()).getRootView();
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
