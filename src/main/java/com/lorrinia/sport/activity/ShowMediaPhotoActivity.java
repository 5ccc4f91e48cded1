/*
 * Shows one image file in a zoomable PhotoView. onCreate reads the file path from the "videaPath"
 * intent extra, the same key the video screen uses, and has Picasso load that file into the view.
 */
package com.lorrinia.sport.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorrinia.sport.R;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * 用来展示大图的Activity
 */
public class ShowMediaPhotoActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_media_photo);
        String mPath = null;//传递过来的文件路径

        PhotoView mImager = (PhotoView) findViewById(R.id.imager_photo);
        Intent intent = getIntent();
        if (intent != null) {
            mPath = intent.getStringExtra("videaPath");
            com.squareup.picasso.Picasso.with(this).load(new File(mPath)).into(mImager);
        }


    }

}
