/*
 * Feeds a view pager with fragments built from an array of classes: each page is a new instance of
 * the class at its index, made by reflection, and the page count is the array length.
 */
package com.lorrinia.sport.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class FragmentClassPagerAdapter extends FragmentPagerAdapter {
    private Class<?>[] fragmentClasses;

    public FragmentClassPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public FragmentClassPagerAdapter(FragmentManager fm, Class<?>[] classes) {
        super(fm);
        this.fragmentClasses = classes;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            // When reflection fails, the stack trace is printed and null is returned for that
            // page.
            return (Fragment) fragmentClasses[position].newInstance();
        } catch (Fragment.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getCount() {
        return fragmentClasses == null ? 0 : fragmentClasses.length;
    }
}
