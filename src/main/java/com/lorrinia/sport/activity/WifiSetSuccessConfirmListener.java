/*
 * Confirm button of the Wi-Fi-set-success dialog on SCSettingActivity. The activity's wifiManager
 * re-enables phone Wi-Fi when it is off, then the dialog closes and the activity finishes with its
 * result.
 */
package com.lorrinia.sport.activity;

import android.view.View;

class WifiSetSuccessConfirmListener implements View.OnClickListener {

    final SCSettingActivity activity;

    WifiSetSuccessConfirmListener(SCSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Turns on the phone's Wi-Fi only if it is off, then closes the dialog and returns a
        // result.
        if (!activity.wifiManager.isWifiEnabled()) { // 打开手机WiFi
            activity.wifiManager.setWifiEnabled(true);
        }
        activity.wifiSetSuccessDialog.dismiss();
        activity.finishWithResult();
    }
}
