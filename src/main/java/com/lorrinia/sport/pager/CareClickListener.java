/*
 * Handles a click on one care row by showing a short toast of "wo" plus that row's position, using
 * the context reached through the adapter's pager.
 */
package com.lorrinia.sport.pager;

import android.view.View;
import android.widget.Toast;

class CareClickListener implements View.OnClickListener {

    final CarePager.CareAdapter adapter;
    final int position;

    CareClickListener(CarePager.CareAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        Toast.makeText(adapter.pager.context, "wo" + position, Toast.LENGTH_SHORT).show();

    }

}
