/*
 * Opens ShowMediaPhotoActivity for the photo path captured when the listener was created for a
 * media list item.
 */
package com.lorrinia.sport.activity;

import android.content.Intent;
import android.view.View;

class ShowPhotoClickListener implements View.OnClickListener {
    final MediaActivity.MediaAdapter adapter;
    final String photoPath;

    ShowPhotoClickListener(MediaActivity.MediaAdapter adapter, String photoPath) {
        this.adapter = adapter;
        this.photoPath = photoPath;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, ShowMediaPhotoActivity.class);
        // The receiving activity must read the path under this exact key, which the video listener
        // uses too.
        intent.putExtra("videaPath", photoPath);
        adapter.activity.startActivity(intent);
    }
}
