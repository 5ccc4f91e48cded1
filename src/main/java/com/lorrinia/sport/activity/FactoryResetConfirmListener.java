/*
 * Click handler for the reset confirmation dialog's confirm button. It dismisses resetDeviceDialog
 * on the shared SCSettingActivity, then asks that activity to show its factory-reset loading
 * dialog.
 */
package com.lorrinia.sport.activity;

import android.view.View;

/**
 * Closes the reset confirmation dialog and shows the factory-reset loading dialog.
 */
class FactoryResetConfirmListener implements View.OnClickListener {

    final SCSettingActivity activity;


    FactoryResetConfirmListener(SCSettingActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        activity.resetDeviceDialog.dismiss();
        activity.showLoadingFactoryResetDialog();
    }
}
