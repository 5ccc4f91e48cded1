/*
 * Turns pager events on the photo viewer into messages for the activity's handler. A page
 * selection sends message 0 with the new index in arg1, and every scroll callback or scroll-state
 * change sends message 2.
 */
package com.lorrinia.sport.activity;

import android.os.Message;
import android.support.v4.view.ViewPager;

import com.meltelin.un.tool.util.UNLog;

class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {

    final SCShowPhotosActivity activity;

    PhotoPageChangeListener(SCShowPhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        UNLog.debug_print(0, "SCShowPhotosActivity", "onPageSelected(" + position + ")");
        Message msg = activity.handler.obtainMessage();
        msg.what = 0;
        msg.arg1 = position;
        activity.handler.sendMessage(msg);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        UNLog.debug_print(0, "SCShowPhotosActivity", "ompageScrolled");
        // onPageScrolled fires repeatedly during a drag, so message 2 can be queued many times per
        // swipe.
        activity.handler.sendEmptyMessage(2);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        activity.handler.sendEmptyMessage(2);
    }
}
