package com.lorrinia.sport.activity;

import android.content.Context;
import android.view.OrientationEventListener;

import com.meltelin.un.tool.util.CCGlobal;

class SCMainFragmentOrientationListener extends OrientationEventListener {
    final SCMainFragmentActivity activity;

    SCMainFragmentOrientationListener(SCMainFragmentActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    public void onOrientationChanged(int orientation) {
        if(CCGlobal.isInitDevice) {
            if(activity.orientationMode == 1) {
                activity.setRequestedOrientation(1);
                if(activity.currentPage == 0) {
                    activity.topBar.setVisibility(0);
                }
            }

            if(activity.orientationMode == 2) {
                // Landscape is only allowed on the first page; other pages stay portrait
                if(orientation >= 230 && orientation <= 310) {
                    if(activity.currentPage != 0) {
                        activity.setRequestedOrientation(1);
                    } else {
                        activity.setRequestedOrientation(0);
                    }
                } else if(orientation < 100 && orientation > 80) {
                    if(activity.currentPage != 0) {
                        activity.setRequestedOrientation(1);
                    } else {
                        activity.setRequestedOrientation(8);
                    }
                }

                activity.topBar.setVisibility(8);
            }

        }
    }
}
