/*
 * Confirm-button listener for the factory-reset dialog: it dismisses SettingFragment's
 * resetDialog, then starts handleReset on that same fragment.
 */
package com.lorrinia.sport.filedev;

import android.view.View;

class DismissAndResetListener implements View.OnClickListener {
    final SettingFragment owner;
    DismissAndResetListener(SettingFragment f){
        owner=f;
    }
    @Override
    public void onClick(View v) {
        // Closes the reset dialog first, then runs the reset.
        owner.resetDialog.dismiss();
        owner.handleReset();
    }
}
