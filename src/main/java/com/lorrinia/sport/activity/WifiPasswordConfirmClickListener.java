/*
 * When the password passes checkPassword, starts a connection to the pending SSID and shows a
 * waiting dialog; a rejected password is only logged and the dialog stays open.
 */
package com.lorrinia.sport.activity;

import android.view.View;

import com.meltelin.un.tool.util.UNLog;

class WifiPasswordConfirmClickListener implements View.OnClickListener {
    final SCWiFiSelectActivity activity;

    WifiPasswordConfirmClickListener(SCWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(activity.passwordDialog.checkPassword()) {
            UNLog.debug_print(0, "SCWiFiSelectActivity", "enter password correct !");
            activity.passwordDialog.dismiss();
            // The receiver is registered before the connection attempt starts, so events from that
            // attempt can reach it.
            activity.registerWifiReceiver();
            // The password is kept in a static field before connecting.
            SCWiFiSelectActivity.connectingPassword = activity.passwordDialog.getPassword();
            activity.connectWifi(activity.pendingSsid, SCWiFiSelectActivity.connectingPassword);
            activity.showWaitingDialog(activity.pendingSsid);
        } else {
            UNLog.debug_print(0, "SCWiFiSelectActivity", "enter password error!");
        }
    }
}
