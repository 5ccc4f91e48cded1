/*
 * Tap handler for a photo page: a tap on the image asks the pager adapter's activity to show its
 * tips view, and the tap coordinates are not used.
 */
package com.lorrinia.sport.activity;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;
import com.meltelin.un.tool.util.UNLog;

class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

    final SCShowPhotosActivity.PhotoPagerAdapter adapter;

    PhotoTapListener(SCShowPhotosActivity.PhotoPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        UNLog.debug_print(0, "SCShowPhotosActivity", "onPhotoTap()");
        adapter.activity.showTipsView();
    }
}
