package com.lorrinia.sport.filedev;

import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.h;

class RefreshListener implements h.e<ExpandableListView> {
	
	private LocalFileFragment fragment;
	
	RefreshListener(LocalFileFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void a(h<ExpandableListView> refreshView) {
		// Each pull starts a new UpdateDataTask, since an AsyncTask instance can run only once.
		fragment.new UpdateDataTask().execute();
	}
}
