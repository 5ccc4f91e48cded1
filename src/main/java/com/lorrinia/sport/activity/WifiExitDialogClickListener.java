/*
 * On the exit dialog's positive button, stops Wi-Fi scanning and closes the Wi-Fi selection
 * screen; any other button does nothing.
 */
package com.lorrinia.sport.activity;

import android.content.DialogInterface;

class WifiExitDialogClickListener implements DialogInterface.OnClickListener {
    final SCWiFiSelectActivity activity;

    WifiExitDialogClickListener(SCWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Setting isScanDone stops WifiScanRunnable from scheduling another scan.
                activity.isScanDone = true;
                activity.finish();
                break;
        }
    }
}
