/*
 * Click handler that only dismisses the Wi-Fi screen's tipDialog.
 */
package com.lorrinia.sport.activity;

import android.view.View;

class WifiDismissClickListener implements View.OnClickListener {
    final SCWiFiSelectActivity activity;

    WifiDismissClickListener(SCWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.tipDialog.dismiss();
    }
}
