/*
 * Turns Wi-Fi on if it is off, closes the enable dialog and refreshes SettingFragment;
 * setWifiEnabled only requests the change, so refresh may run before Wi-Fi is up.
 */
package com.lorrinia.sport.filedev;

import android.view.View;

class WifiEnableDismissListener implements View.OnClickListener {
    final SettingFragment owner;
    WifiEnableDismissListener(SettingFragment f) {
        owner=f;
    }
    @Override
    public void onClick(View v) {
        if(!owner.wifiManager.isWifiEnabled()) {
            owner.wifiManager.setWifiEnabled(true);
        }
        owner.enableDialog.dismiss();
        owner.refresh();
    }
}
