/*
 * Same steps as the enable dialog's handler, but for the retry dialog: turn Wi-Fi on if off,
 * dismiss, then refresh.
 */
package com.lorrinia.sport.filedev;

import android.view.View;

class WifiEnableRetryListener implements View.OnClickListener {
    final SettingFragment owner;
    WifiEnableRetryListener(SettingFragment f){
        owner=f;
    }
    @Override
    public void onClick(View v) {
        if(!owner.wifiManager.isWifiEnabled()) {
            owner.wifiManager.setWifiEnabled(true);
        }
        owner.retryDialog.dismiss();
        owner.refresh();
    }
}
