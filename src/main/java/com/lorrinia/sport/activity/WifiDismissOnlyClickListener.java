/*
 * Click handler that only dismisses the Wi-Fi screen's tipDialog.
 */
package com.lorrinia.sport.activity;

import android.view.View;

class WifiDismissOnlyClickListener implements View.OnClickListener {
    final SCWiFiSelectActivity activity;

    WifiDismissOnlyClickListener(SCWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.tipDialog.dismiss();
    }
}
