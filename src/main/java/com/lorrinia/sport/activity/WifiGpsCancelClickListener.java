/*
 * Cancel button of the tip dialog on SCWiFiSelectActivity. It only dismisses tipDialog and changes
 * nothing else.
 */
package com.lorrinia.sport.activity;

import android.view.View;

class WifiGpsCancelClickListener implements View.OnClickListener {
    final SCWiFiSelectActivity activity;

    WifiGpsCancelClickListener(SCWiFiSelectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.tipDialog.dismiss();
    }
}
