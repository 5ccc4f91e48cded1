/*
 * Handles a click on one video row by showing a short toast of "wo" plus that row's position,
 * using the context reached through the adapter's pager.
 */
package com.lorrinia.sport.pager;

import android.view.View;
import android.widget.Toast;

class VideoClickListener implements View.OnClickListener {

    final VideoPager.VideoAdapter adapter;
    final int position;

    VideoClickListener(VideoPager.VideoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        Toast.makeText(adapter.pager.context, "wo" + position, Toast.LENGTH_SHORT).show();

    }

}
