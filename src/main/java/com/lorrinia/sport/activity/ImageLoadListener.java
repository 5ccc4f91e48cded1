/*
 * Image-loading callbacks for one page of the photo pager. They show that page's progress spinner
 * when a load starts and hide it on failure or completion, and a cancelled load leaves it as it
 * is. A failure is also reported as a short toast, using the pager adapter's activity as context.
 */
package com.lorrinia.sport.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.meltelin.un.tool.util.UNLog;

class ImageLoadListener implements ImageLoadingListener {

    final SCShowPhotosActivity.PhotoPagerAdapter adapter;

    final ProgressBar progressBar;

    /**
     * Each instance is bound to one page's ProgressBar, so loads on different pages update their
     * own spinners.
     */
    ImageLoadListener(SCShowPhotosActivity.PhotoPagerAdapter adapter, ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        UNLog.debug_print(0, "SCShowPhotosActivity", "onLoadingStarted()");
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        UNLog.debug_print(0, "SCShowPhotosActivity", "onLoadingFailed()");
        String message = null;
        // Each FailReason type maps to a fixed English message shown in the toast.
        switch (failReason.getType()) {
            case IO_ERROR:
                message = "Input/Output error";
                break;
            case DECODING_ERROR:
                message = "Image can't be decoded";
                break;
            case NETWORK_DENIED:
                message = "Downloads are denied";
                break;
            case OUT_OF_MEMORY:
                message = "Out Of Memory error";
                break;
            case UNKNOWN:
                message = "Unknown error";
                break;
        }
        Toast.makeText(adapter.activity, message, Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        UNLog.debug_print(0, "SCShowPhotosActivity", "onLoadingComplete(" + imageUri + ")");
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
