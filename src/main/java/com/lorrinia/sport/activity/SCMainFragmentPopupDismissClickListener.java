/*
 * Runs the activity's popup action and then dismisses the popup window.
 */
package com.lorrinia.sport.activity;

import android.view.View;

class SCMainFragmentPopupDismissClickListener implements View.OnClickListener {
    final SCMainFragmentActivity activity;

    SCMainFragmentPopupDismissClickListener(SCMainFragmentActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The action runs before the dismiss, so it can still read the popup's state.
        activity.handlePopupAction();
        activity.popupWindow.dismiss();
    }
}
