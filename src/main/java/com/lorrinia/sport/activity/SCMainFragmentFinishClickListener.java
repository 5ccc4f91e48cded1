/*
 * Click handler that only finishes SCMainFragmentActivity.
 */
package com.lorrinia.sport.activity;

import android.view.View;

class SCMainFragmentFinishClickListener implements View.OnClickListener {
    final SCMainFragmentActivity activity;

    SCMainFragmentFinishClickListener(SCMainFragmentActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
