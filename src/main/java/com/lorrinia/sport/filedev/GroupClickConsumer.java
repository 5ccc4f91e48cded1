/*
 * Keeps expandable list groups in their current state when a header is tapped.
 */
package com.lorrinia.sport.filedev;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * 描述：拦截分组点击，不让分组折叠
 */
class GroupClickConsumer implements ExpandableListView.OnGroupClickListener {
    final LocalFileFragment owner;

    GroupClickConsumer(LocalFileFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true marks the click as handled, so ExpandableListView skips its default
        // expand or collapse toggle.
        return true;
    }
}
