/*
 * Each pull-to-refresh gesture starts a new UpdateDataTask, an inner class bound to the activity.
 */
package com.lorrinia.sport.activity;

import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WifiRefreshListener implements PullToRefreshBase.OnRefreshListener<ExpandableListView> {
    final SCWiFiSelectActivity activity;

    WifiRefreshListener(SCWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> pullToRefreshBase) {
        activity.new UpdateDataTask().execute();
    }
}
