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
    public boolean onChildClick(ExpandableListView expandablelistview, View view, int i, int j, long l) {
        UNLog.debug_print(3, "SCFileDevFragment", (new StringBuilder("the main Thread is ")).append(Thread.currentThread()).toString());
        // i is the group and j the child index. A null child is only logged, and nothing is
        // opened.
        MediaFile filelistinfo = (MediaFile) fragment.adapter.getChild(i, j);
        if (filelistinfo != null) {
            UNLog.debug_print(0, "SCFileDevFragment", (new StringBuilder("Local File onclick groupid = ")).append(i).append(" childid = ").append(j).append(" name = ").append(filelistinfo.getName()).toString());
            // The mode and the downloading flag are read at click time. The child index j is
            // passed, not a flat list position.
            fragment.onChildClickOpt(fragment.adapter.isCheckable(), FileDevFragment.downloading, filelistinfo, j);
        } else {
            UNLog.debug_print(3, "SCFileDevFragment", (new StringBuilder("onChildClick() return file == null!")).toString());
        }
        // Returning false leaves the click unconsumed by this listener.
        return false;
    }
}
