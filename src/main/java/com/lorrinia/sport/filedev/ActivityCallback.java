/*
 * Forwards the host activity's fragment callbacks to a FileDevListener. Refresh and the preview
 * start and stop calls pass straight through, while finishing an edit first handles the listener's
 * pending item, then leaves edit mode and broadcasts the new state.
 */
package com.lorrinia.sport.filedev;

import com.lorrinia.sport.activity.SCMainFragmentActivity;
import com.lorrinia.sport.model.ItemState;

import org.greenrobot.eventbus.EventBus;

class ActivityCallback
        implements SCMainFragmentActivity.FragmentCallback {
    final FileDevListener fragment;

    ActivityCallback(FileDevListener filedevlistener) {
        fragment = filedevlistener;
    }

    @Override
    public void onRefresh() {
        fragment.refresh();
    }

    @Override
    public void onEditFinished() {
        fragment.handleItem(fragment.pendingItem);
        fragment.editMode = false;
        // This is posted only after editMode is cleared, so subscribers always receive false here.
        EventBus.getDefault().post(new ItemState(fragment.editMode));
    }

    @Override
    public void onStopPreview() {
        fragment.stopPreview();
    }

    @Override
    public void onStartPreview() {
        fragment.startPreview();
    }
}
