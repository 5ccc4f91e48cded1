/*
 * Closes SettingFragment's retry dialog and then reruns its refresh, without touching the Wi-Fi
 * state.
 */
package com.lorrinia.sport.filedev;

import android.view.View;

class DialogCancelListener implements View.OnClickListener {
    final SettingFragment owner;
    DialogCancelListener(SettingFragment f){
        owner=f;
    }
    @Override
    public void onClick(View v) {
        owner.retryDialog.dismiss();
        owner.refresh();
    }
}
