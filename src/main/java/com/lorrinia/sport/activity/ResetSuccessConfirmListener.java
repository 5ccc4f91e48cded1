/*
 * Confirm handler of the reset-success dialog. It uses the activity's wifiManager to switch the
 * phone's Wi-Fi on only when it is off, dismisses resetSuccessDialog, then calls finishWithResult
 * on SCSettingActivity.
 */
package com.lorrinia.sport.activity;

import android.view.View;

/**
 * After a reset, turns the phone's Wi-Fi back on if it is off, then closes the dialog and returns
 * a result.
 */
class ResetSuccessConfirmListener implements View.OnClickListener {

    final SCSettingActivity activity;

    ResetSuccessConfirmListener(SCSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 打开手机WiFi
        if (!activity.wifiManager.isWifiEnabled()) {
            activity.wifiManager.setWifiEnabled(true);
        }
        activity.resetSuccessDialog.dismiss();
        activity.finishWithResult();
    }
}
