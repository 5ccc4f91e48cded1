/*
 * Click listener that starts the camera flow for a PrimaryFragment.
 */
package com.lorrinia.sport.filedev;

import android.view.View;

import com.lorrinia.sport.R;
import com.lorrinia.sport.device.CameraLauncher;

/**
 * 描述：相机按钮的点击监听器
 */
class CameraButtonListener implements View.OnClickListener {
    final PrimaryFragment owner;

    CameraButtonListener(PrimaryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Passes the camera_item layout, the clicked view and the owner's host activity to
        // CameraLauncher.launch.
        CameraLauncher.launch(R.layout.camera_item, v, owner.getHostActivity());

    }
}
