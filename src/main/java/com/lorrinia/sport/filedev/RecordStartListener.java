/*
 * Click handler that drives AppState's recorder into recording and announces it on the default
 * EventBus.
 */
package com.lorrinia.sport.filedev;

import android.view.View;

import com.lorrinia.sport.model.ItemState;

class RecordStartListener implements View.OnClickListener{
    final AppState owner;
    RecordStartListener(AppState a){
        owner=a;
    }
    @Override
    public void onClick(View v) {
        // ItemState(1) is posted on EventBus before recording starts.
        org.greenrobot.eventbus.EventBus.getDefault().post(new ItemState(1));
        owner.recorder.startRecord();
    }
}
