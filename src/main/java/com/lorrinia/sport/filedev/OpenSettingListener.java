/*
 * Opens SCSettingActivity from the AppState owner, building the Intent with the owner's context
 * and starting it through the owner.
 */
package com.lorrinia.sport.filedev;

import android.content.Intent;
import android.view.View;

import com.lorrinia.sport.activity.SCSettingActivity;

class OpenSettingListener implements View.OnClickListener {
    final AppState owner;
    OpenSettingListener(AppState a){
        owner=a;
    }
    @Override
    public void onClick(View v) {
        owner.startActivity(new Intent(owner.getContext(), SCSettingActivity.class));
    }
}
