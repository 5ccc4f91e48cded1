/*
 * Opens ShowMediaVideoActivity for the video path captured when the listener was created for a
 * media list item.
 */
package com.lorrinia.sport.activity;

import android.content.Intent;
import android.view.View;

class ShowVideoClickListener implements View.OnClickListener {
    final MediaActivity.MediaAdapter adapter;
    final String videoPath;

    ShowVideoClickListener(MediaActivity.MediaAdapter adapter, String videoPath) {
        this.adapter = adapter;
        this.videoPath = videoPath;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, ShowMediaVideoActivity.class);
        // The key must match what ShowMediaVideoActivity reads, and it is the same key the photo
        // listener uses.
        intent.putExtra("videaPath", videoPath);
        adapter.activity.startActivity(intent);
    }
}
