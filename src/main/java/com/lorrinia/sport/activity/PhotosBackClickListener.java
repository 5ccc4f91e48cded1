/*
 * Click handler that closes the photo viewer screen by finishing its activity.
 */
package com.lorrinia.sport.activity;

import android.view.View;

class PhotosBackClickListener implements View.OnClickListener {
    final SCShowPhotosActivity activity;

    PhotosBackClickListener(SCShowPhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
