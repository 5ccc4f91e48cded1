/*
 * Shows a single loading dialog for MP4 playback, creating it only if none exists yet.
 */
package com.lorrinia.sport.activity;

import com.lorrinia.sport.R;
import com.lorrinia.sport.widget.LoadingDialog;

class SCPlayDevMp4LoadingRunnable implements Runnable {
    final SCPlayDevMp4Activity activity;

    SCPlayDevMp4LoadingRunnable(SCPlayDevMp4Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The null check means posting this runnable repeatedly never stacks a second dialog.
        if(activity.loadingDialog == null) {
            activity.loadingDialog = new LoadingDialog(activity, R.style.confirm_dialog);
            activity.loadingDialog.show();
            // The content text and loading state are set after show.
            activity.loadingDialog.setContent(activity.getResources().getString(R.string.playmp4_loading_title));
            activity.loadingDialog.setLoading(true);
        }
    }
}
