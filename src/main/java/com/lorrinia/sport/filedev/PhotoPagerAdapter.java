package com.lorrinia.sport.filedev;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lorrinia.sport.pager.PhotoPager;
import com.lorrinia.sport.pager.VideoPager;

/**
 * Supplies the pages for PhotoFragment. The count and titles come from the fragment's titles
 * array.
 */
class PhotoPagerAdapter extends PagerAdapter {
    final PhotoFragment fragment;

    PhotoPagerAdapter(PhotoFragment photofragment) {
        super();
        fragment = photofragment;
    }

    @Override
    public int getCount() {
        // A null titles array yields zero pages instead of throwing.
        return ((fragment.titles == null) ? 0 : fragment.titles.length);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself as the key, so this is an identity
        // comparison.
        return view == obj;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return fragment.titles[i];
    }

    @Override
    public Object instantiateItem(ViewGroup viewgroup, int i) {
        // Position 0 is the photo page and every other position the video page. Only that page is
        // added, and destroyItem removes it.
        View page = i != 0 ? new VideoPager(viewgroup.getContext()).getRootView()
                : new PhotoPager(viewgroup.getContext()).getRootView();
        viewgroup.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup viewgroup, int i, Object obj) {
        viewgroup.removeView((View) obj);
    }
}
