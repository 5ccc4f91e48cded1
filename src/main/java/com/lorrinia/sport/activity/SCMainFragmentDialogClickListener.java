/*
 * Closes the notice dialog if it is showing and then always refreshes the main activity.
 */
package com.lorrinia.sport.activity;

import android.view.View;

class SCMainFragmentDialogClickListener implements View.OnClickListener {
    final SCMainFragmentActivity activity;

    SCMainFragmentDialogClickListener(SCMainFragmentActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The null and isShowing checks let the click refresh even when no dialog was created.
        if(activity.noticeDialog != null && activity.noticeDialog.isShowing()) {
            activity.noticeDialog.dismiss();
        }

        activity.refresh();
    }
}
