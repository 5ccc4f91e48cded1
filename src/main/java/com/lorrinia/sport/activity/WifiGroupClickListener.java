/*
 * Consumes every group click so the Wi-Fi list's group headers never expand or collapse.
 */
package com.lorrinia.sport.activity;

import android.view.View;
import android.widget.ExpandableListView;

class WifiGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final SCWiFiSelectActivity activity;

    WifiGroupClickListener(SCWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true tells ExpandableListView the click was handled, so its default toggle is
        // skipped.
        return true;
    }
}
