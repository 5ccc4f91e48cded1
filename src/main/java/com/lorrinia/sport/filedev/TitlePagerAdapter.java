/*
 * Backs the Ecosphere ViewPager: one page per title, each a new CarePager whose root view is both
 * the page and its key.
 */
package com.lorrinia.sport.filedev;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lorrinia.sport.pager.CarePager;

class TitlePagerAdapter extends PagerAdapter {
    final EcosphereFragment ecosphere;
    TitlePagerAdapter(EcosphereFragment context){
        ecosphere=context;
    }
    @Override
    public int getCount() {
        // A null titles array gives zero pages rather than an error.
        return  ecosphere.titles==null?0: ecosphere.titles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override//此方法，可根据option选择，决定是否重写。
    public CharSequence getPageTitle(int position) {
        return  ecosphere.titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every position gets a CarePager regardless of its title; returning the root view lets
        // isViewFromObject match by identity and destroyItem remove it directly.
        CarePager care = new CarePager(container.getContext());
        container.addView(care.getRootView());
        return care.getRootView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
