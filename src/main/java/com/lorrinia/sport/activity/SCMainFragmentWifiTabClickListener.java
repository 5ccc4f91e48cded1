/*
 * Opens the Wi-Fi page (page 2) when nothing is recording, capturing or syncing; otherwise it
 * shows the busy tip.
 */
package com.lorrinia.sport.activity;

import android.view.View;

import com.lorrinia.sport.filedev.AppState;

class SCMainFragmentWifiTabClickListener implements View.OnClickListener {
    final SCMainFragmentActivity activity;

    SCMainFragmentWifiTabClickListener(SCMainFragmentActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if(!AppState.isRecording && !AppState.isCapturing && !AppState.isSyncing) {
            activity.viewPager.setCurrentItem(2);
            activity.currentPage = 2;
            activity.topBar.setVisibility(View.GONE);
            // Unlike the device tab, the overlay is only hidden here and not reset through
            // ViewHelper.
            activity.overlayView.setVisibility(View.GONE);
        } else {
            activity.statusHelper.showBusyTip();
        }

    }
}
