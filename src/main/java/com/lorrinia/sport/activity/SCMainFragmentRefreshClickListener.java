/*
 * Click handler that only calls refresh on SCMainFragmentActivity.
 */
package com.lorrinia.sport.activity;

import android.view.View;

class SCMainFragmentRefreshClickListener implements View.OnClickListener {
    final SCMainFragmentActivity activity;

    SCMainFragmentRefreshClickListener(SCMainFragmentActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.refresh();
    }
}
