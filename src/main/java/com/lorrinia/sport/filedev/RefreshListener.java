/*
 * Starts a new UpdateDataTask of the fragment for each pull-down gesture. The task later completes
 * the list's refresh indicator.
 */
package com.lorrinia.sport.filedev;

import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class RefreshListener implements PullToRefreshBase.OnRefreshListener<ExpandableListView> {
	
	private LocalFileFragment fragment;
	
	RefreshListener(LocalFileFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		fragment.new UpdateDataTask().execute();
	}
}
