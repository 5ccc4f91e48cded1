/*
 * Click handler for a button in the settings screen's WiFi-close dialog: it redraws the settings
 * list from current data, then dismisses that dialog.
 */
package com.lorrinia.sport.activity;

import android.view.View;

class AdapterRefreshClickListener implements View.OnClickListener {

    final SCSettingActivity activity;

    AdapterRefreshClickListener(SCSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.adapter.notifyDataSetChanged();
        activity.wifiCloseDialog.dismiss();
    }
}
