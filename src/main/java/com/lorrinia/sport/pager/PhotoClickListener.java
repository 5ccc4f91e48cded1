/*
 * Handles a click on one photo row by showing a short toast of "wo" plus that row's position,
 * using the context reached through the adapter's pager.
 */
package com.lorrinia.sport.pager;

import android.view.View;
import android.widget.Toast;

class PhotoClickListener implements View.OnClickListener {

    final PhotoPager.PhotoAdapter adapter;
    final int position;

    PhotoClickListener(PhotoPager.PhotoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        Toast.makeText(adapter.pager.context, "wo" + position, Toast.LENGTH_SHORT).show();

    }

}
