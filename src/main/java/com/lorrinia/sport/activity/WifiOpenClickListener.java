/*
 * Button of the tip dialog on SCWiFiSelectActivity. It dismisses tipDialog, writes an error-level
 * log line, then calls openWifiState on the activity.
 */
package com.lorrinia.sport.activity;

import android.util.Log;
import android.view.View;

class WifiOpenClickListener implements View.OnClickListener {
    final SCWiFiSelectActivity activity;

    WifiOpenClickListener(SCWiFiSelectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.tipDialog.dismiss();
        Log.e("wifiTAG", "我是wifiOnclickListener");
        activity.openWifiState();
    }
}
