package com.lorrinia.sport.activity;

import android.view.View;

class WifiDismissAndRefreshClickListener implements View.OnClickListener {
    final SCWiFiSelectActivity activity;

    WifiDismissAndRefreshClickListener(SCWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.tipDialog.dismiss();
        activity.openLocationSettings();
    }
}
