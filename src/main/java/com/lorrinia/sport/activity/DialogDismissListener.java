/*
 * Click handler on the settings screen that closes the reset-success dialog and then finishes the
 * screen through finishWithResult.
 */
package com.lorrinia.sport.activity;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    final SCSettingActivity activity;

    DialogDismissListener(SCSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetSuccessDialog.dismiss();
        activity.finishWithResult();
    }
}
