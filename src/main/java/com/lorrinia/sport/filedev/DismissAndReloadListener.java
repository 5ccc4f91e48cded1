/*
 * Closes SettingFragment's reload dialog, then calls handleReload so the reload starts after the
 * dialog is gone.
 */
package com.lorrinia.sport.filedev;

import android.view.View;

class DismissAndReloadListener implements View.OnClickListener {
    final SettingFragment owner;
    DismissAndReloadListener(SettingFragment f){
        owner=f;
    }
    @Override
    public void onClick(View v) {
        owner.reloadDialog.dismiss();
        owner.handleReload();
    }
}
