/*
 * Group-click handler for the settings list that returns true for every group, marking each click
 * handled so groups neither expand nor collapse on tap.
 */
package com.lorrinia.sport.activity;

import android.view.View;
import android.widget.ExpandableListView;

class SettingGroupClickListener implements ExpandableListView.OnGroupClickListener {

    final SCSettingActivity activity;

    SettingGroupClickListener(SCSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}
