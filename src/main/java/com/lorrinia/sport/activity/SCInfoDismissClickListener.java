/*
 * Click handler that only dismisses SCInfoActivity's tipsDialog.
 */
package com.lorrinia.sport.activity;

import android.view.View;

class SCInfoDismissClickListener implements View.OnClickListener {
    final SCInfoActivity activity;

    SCInfoDismissClickListener(SCInfoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.tipsDialog.dismiss();
    }
}
