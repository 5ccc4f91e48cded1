package com.lorrinia.sport.activity;

import android.content.Intent;
import android.view.View;

class ShowVideoClickListener implements View.OnClickListener {
    final MediaActivity.MediaAdapter item;
    final String videoPath;

    ShowVideoClickListener(MediaActivity.MediaAdapter item, String videoPath) {
        this.item = item;
        this.videoPath = videoPath;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(item.activity, ShowMediaVideoActivity.class);
        intent.putExtra("videaPath", videoPath);
        item.activity.startActivity(intent);
    }
}
