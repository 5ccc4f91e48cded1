/*
 * Reloads the settings page after the full-exit confirm, reaching SettingFragment through the
 * child-click listener's owner field.
 */
package com.lorrinia.sport.filedev;

import android.view.View;

class SettingExitListener implements View.OnClickListener{//正常退出或完全退出点击确定退出按钮后，退回此页面时，需要刷新一下
    final SettingChildClickListener owner;
    SettingExitListener(SettingChildClickListener a) {
        owner=a;
    }
    @Override
    public void onClick(View v) {
        owner.owner.refresh();
    }
}
