/*
 * Button of the tip dialog on SCWiFiSelectActivity. It dismisses tipDialog, then sends the user to
 * location settings through openLocationSettings.
 */
package com.lorrinia.sport.activity;

import android.view.View;

class WifiLocationSettingsClickListener implements View.OnClickListener {
    final SCWiFiSelectActivity activity;

    WifiLocationSettingsClickListener(SCWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.tipDialog.dismiss();
        activity.openLocationSettings();
    }
}
