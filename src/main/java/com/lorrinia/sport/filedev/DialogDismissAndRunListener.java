/*
 * Closes the confirm dialog first, then lets SettingFragment.handleConfirm carry out the confirmed
 * action.
 */
package com.lorrinia.sport.filedev;

import android.view.View;

class DialogDismissAndRunListener implements View.OnClickListener {
    final SettingFragment owner;
    DialogDismissAndRunListener(SettingFragment f){
        owner=f;
    }
    @Override
    public void onClick(View v) {
        owner.confirmDialog.dismiss();
        owner.handleConfirm();
    }
}
