/*
 * Picks the screen orientation for SCMainFragmentActivity from device tilt once the device is
 * initialised. orientationMode 1 forces portrait. Mode 2 allows landscape only on page 0 and
 * always hides the top bar.
 */
package com.lorrinia.sport.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;
import android.view.View;

import com.meltelin.un.tool.util.CCGlobal;

class SCMainFragmentOrientationListener extends OrientationEventListener {
    final SCMainFragmentActivity activity;

    SCMainFragmentOrientationListener(SCMainFragmentActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    public void onOrientationChanged(int orientation) {
        // Until CCGlobal.isInitDevice is set, every tilt is ignored and the current orientation
        // stays.
        if(CCGlobal.isInitDevice) {
            if(activity.orientationMode == 1) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if(activity.currentPage == 0) {
                    activity.topBar.setVisibility(View.VISIBLE);
                }
            }

            if(activity.orientationMode == 2) {
                // Landscape is only allowed on the first page; other pages stay portrait
                if(orientation >= 230 && orientation <= 310) {
                    if(activity.currentPage != 0) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else if(orientation < 100 && orientation > 80) {
                    if(activity.currentPage != 0) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }

                // In mode 2 this runs on every callback, including tilts outside both ranges.
                activity.topBar.setVisibility(View.GONE);
            }

        }
    }
}
