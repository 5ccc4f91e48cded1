/*
 * Button of the offline dialog on SCWiFiSelectActivity. It dismisses offlineDialog and enters
 * offline mode for the SSID fixed when the listener was built.
 */
package com.lorrinia.sport.activity;

import android.view.View;

class WifiOfflineEnterClickListener implements View.OnClickListener {
    final SCWiFiSelectActivity activity;

    final String ssid;

    WifiOfflineEnterClickListener(SCWiFiSelectActivity activity, String ssid) {
        this.activity = activity;
        this.ssid = ssid;
    }

    @Override
    public void onClick(View view) {
        activity.offlineDialog.dismiss();
        activity.enterOfflineMode(ssid);
    }
}
