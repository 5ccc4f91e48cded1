/*
 * Opens the device page (page 1) unless recording, capturing or syncing is in progress, in which
 * case a busy tip is shown instead.
 */
package com.lorrinia.sport.activity;

import android.view.View;

import com.lorrinia.sport.filedev.AppState;
import com.lorrinia.sport.device.ViewHelper;

class SCMainFragmentDeviceTabClickListener implements View.OnClickListener {
    final SCMainFragmentActivity activity;

    SCMainFragmentDeviceTabClickListener(SCMainFragmentActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if(!AppState.isRecording && !AppState.isCapturing && !AppState.isSyncing) {
            activity.topBar.setVisibility(View.GONE);
            activity.viewPager.setCurrentItem(1);
            ViewHelper.resetView(activity.overlayView);
            activity.overlayView.setVisibility(View.GONE);
            // currentPage has to match the pager because the orientation listener reads it to
            // decide whether landscape and the top bar are allowed.
            activity.currentPage = 1;
        } else {
            activity.statusHelper.showBusyTip();
        }

    }
}
