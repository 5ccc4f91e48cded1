/*
 * Pull-to-refresh listener that, on each pull, creates a new UpdateDataTask bound to the fragment
 * and executes it with an empty argument array.
 */
package com.lorrinia.sport.filedev;

import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class FileRefreshListener
        implements PullToRefreshBase.OnRefreshListener<ExpandableListView> {
    final FileDevFragment fragment;

    FileRefreshListener(FileDevFragment filedevfragment) {
        fragment = filedevfragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        fragment.new UpdateDataTask().execute(new Void[0]);
    }
}
