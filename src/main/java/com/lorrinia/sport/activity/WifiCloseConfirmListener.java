/*
 * Confirm handler of the close-Wi-Fi dialog. It dismisses wifiCloseDialog on SCSettingActivity,
 * then has the activity show its close-Wi-Fi loading dialog.
 */
package com.lorrinia.sport.activity;

import android.view.View;

/**
 * Confirms closing Wi-Fi; the loading dialog stays up until handler message 2 finishes the screen.
 */
class WifiCloseConfirmListener implements View.OnClickListener {

    final SCSettingActivity activity;

    WifiCloseConfirmListener(SCSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 关闭对话框
        activity.wifiCloseDialog.dismiss();

        // 显示loading
        activity.showLoadingCloseWiFiDialog();
    }
}
