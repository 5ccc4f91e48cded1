/*
 * Handles a tap on a file row of the fragment's expandable list. It looks the tapped MediaFile up
 * in the fragment's adapter and passes it on together with the adapter's current checkable state,
 * so one handler covers both opening a file and toggling its selection.
 */
package com.lorrinia.sport.filedev;

import android.view.View;
import android.widget.ExpandableListView;

import com.lorrinia.sport.model2.MediaFile;
import com.meltelin.un.tool.util.UNLog;

class ChildClickListener implements ExpandableListView.OnChildClickListener {

	private LocalFileFragment fragment;
	
	
	ChildClickListener(LocalFileFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    	MediaFile file = (MediaFile) fragment.adapter.getChild(groupPosition, childPosition);
		if (file != null) {
			UNLog.debug_print(0, "SCFileLocalFragment", "Local File onclick groupid = " + groupPosition + " childid = " + childPosition + " name = " + file.getName());
			fragment.handleChildClick(fragment.adapter.isCheckable(), file, childPosition);
		} else {
			UNLog.debug_print(3, "SCFileLocalFragment", "onChildClick() return file == null!");
		}
        // Returning false tells the ExpandableListView that the click was not consumed, even when
        // the fragment acted on it.
        return false;
	}
	
}
