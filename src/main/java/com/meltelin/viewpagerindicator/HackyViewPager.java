/*
 * Extends ViewPager only to guard interception: when the intercept throws, it reports false, so
 * the touch stays with the child page and the pager starts no swipe for that event.
 */
package com.meltelin.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable photos (activity_showphotos): a pinch inside a page can make ViewPager's
 * onInterceptTouchEvent throw IllegalArgumentException ("pointerIndex out of range"); the event is
 * then not intercepted instead of crashing.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
