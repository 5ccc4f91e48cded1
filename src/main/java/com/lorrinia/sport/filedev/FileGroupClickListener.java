/*
 * Group click handler that returns true, so every group click counts as handled and
 * ExpandableListView never expands or collapses the group itself.
 */
package com.lorrinia.sport.filedev;

import android.view.View;
import android.widget.ExpandableListView;

class FileGroupClickListener
        implements android.widget.ExpandableListView.OnGroupClickListener {
    final FileDevFragment fragment;

    FileGroupClickListener(FileDevFragment filedevfragment) {
        fragment = filedevfragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        return true;
    }
}
