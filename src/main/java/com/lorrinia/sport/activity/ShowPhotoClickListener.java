package com.lorrinia.sport.activity;

import android.content.Intent;
import android.view.View;

class ShowPhotoClickListener implements View.OnClickListener {
    final MediaActivity.MediaAdapter item;
    final String videoPath;

    ShowPhotoClickListener(MediaActivity.MediaAdapter item, String videoPath) {
        this.item = item;
        this.videoPath = videoPath;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(item.activity, ShowMediaPhotoActivity.class);
        intent.putExtra("videaPath", videoPath);
        item.activity.startActivity(intent);
    }
}
