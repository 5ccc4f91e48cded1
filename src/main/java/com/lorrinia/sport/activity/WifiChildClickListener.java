/*
 * Handles a tap on a Wi-Fi child row by storing that row's SSID on the activity and then calling
 * handleChildClick.
 */
package com.lorrinia.sport.activity;

import android.view.View;
import android.widget.ExpandableListView;

import com.meltelin.un.tool.util.UNLog;

class WifiChildClickListener implements ExpandableListView.OnChildClickListener {
    final SCWiFiSelectActivity activity;

    WifiChildClickListener(SCWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The SSID is stored before handleChildClick runs, so that method can read it from
        // selectedSsid.
        activity.selectedSsid = (String)activity.wifiListAdapter.getChild(groupPosition, childPosition);
        UNLog.debug_print(0, "SCWiFiSelectActivity", "childSSID = " + activity.selectedSsid);
        activity.handleChildClick();
        // Returning false leaves the click unconsumed by this listener.
        return false;
    }
}
