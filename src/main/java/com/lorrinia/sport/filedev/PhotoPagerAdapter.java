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
        PhotoPager photopage = new PhotoPager(viewgroup.getContext());
        VideoPager videopage = new VideoPager(viewgroup.getContext());
        viewgroup.addView(videopage.getRootView());
        viewgroup.addView(photopage.getRootView());
        // Position 0 returns the photo page and every other position the video page. destroyItem
        // removes only the view returned here.
        return i != 0 ?  videopage.getRootView() : photopage.getRootView();
    }

    @Override
    public void destroyItem(ViewGroup viewgroup, int i, Object obj) {
        viewgroup.removeView((View) obj);
    }
}
