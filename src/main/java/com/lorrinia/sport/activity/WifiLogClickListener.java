package com.lorrinia.sport.activity;

import android.util.Log;
import android.view.View;

class WifiLogClickListener implements View.OnClickListener {
    final SCWiFiSelectActivity activity;

    WifiLogClickListener(SCWiFiSelectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.tipDialog.dismiss();
        Log.e("wifiTAG", "我是wifiOnclickListener");
        activity.openWifiState();
    }
}
