/*
 * Closes the upload dialog and finishes SCInfoActivity with result code 1003, so the calling
 * activity can react to that code.
 */
package com.lorrinia.sport.activity;

import android.view.View;

class SCInfoExitClickListener implements View.OnClickListener {
    final SCInfoActivity activity;

    SCInfoExitClickListener(SCInfoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.uploadDialog.dismiss();
        activity.setResult(1003);
        activity.finish();
    }
}
