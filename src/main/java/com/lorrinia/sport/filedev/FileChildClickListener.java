package com.lorrinia.sport.filedev;

import android.view.View;
import android.widget.ExpandableListView;

import com.lorrinia.sport.model2.MediaFile;
import com.meltelin.un.tool.util.UNLog;

class FileChildClickListener
        implements android.widget.ExpandableListView.OnChildClickListener {
    final FileDevFragment fragment;

    FileChildClickListener(FileDevFragment filedevfragment) {
        fragment = filedevfragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        UNLog.debug_print(3, "SCFileDevFragment", (new StringBuilder("the main Thread is ")).append(Thread.currentThread()).toString());
        // A null child is only logged, and nothing is opened.
        MediaFile file = (MediaFile) fragment.adapter.getChild(groupPosition, childPosition);
        if (file != null) {
            UNLog.debug_print(0, "SCFileDevFragment", (new StringBuilder("Local File onclick groupid = ")).append(groupPosition).append(" childid = ").append(childPosition).append(" name = ").append(file.getName()).toString());
            // The mode and the downloading flag are read at click time. The child position is
            // passed, not a flat list position.
            fragment.onChildClickOpt(fragment.adapter.isCheckable(), FileDevFragment.downloading, file, childPosition);
        } else {
            UNLog.debug_print(3, "SCFileDevFragment", "onChildClick() return file == null!");
        }
        // Returning false leaves the click unconsumed by this listener.
        return false;
    }
}
