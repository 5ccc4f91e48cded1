/*
 * Stops recording on AppState's recorder when clicked, without posting any event.
 */
package com.lorrinia.sport.filedev;

import android.view.View;

class RecordStopListener implements View.OnClickListener {
    final AppState owner;
    RecordStopListener(AppState a){
        owner=a;
    }
    @Override
    public void onClick(View v) {
        owner.recorder.stopRecord();
    }
}
