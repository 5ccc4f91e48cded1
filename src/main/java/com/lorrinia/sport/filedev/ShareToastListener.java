/*
 * Share button handler that only shows the toast_text toast using AppState's context; nothing is
 * shared or started.
 */
package com.lorrinia.sport.filedev;

import android.view.View;

import com.lorrinia.sport.R;
import com.lorrinia.sport.device.MediaUtils;

class ShareToastListener implements View.OnClickListener{
    final AppState owner;
    ShareToastListener(AppState a){
        owner=a;
    }
    @Override
    public void onClick(View view) {
        MediaUtils.showToast(owner.getContext(), owner.getResources().getString(R.string.toast_text));
    }
}
