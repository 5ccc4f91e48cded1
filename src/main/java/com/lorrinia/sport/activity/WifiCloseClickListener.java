package com.lorrinia.sport.activity;

import android.view.View;

class WifiCloseClickListener implements View.OnClickListener {
    final SCWiFiSelectActivity activity;

    WifiCloseClickListener(SCWiFiSelectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.tipDialog.dismiss();
    }
}
