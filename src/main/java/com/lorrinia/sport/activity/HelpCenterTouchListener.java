/*
 * Touch listener for the help center screen that only logs each touch and returns false, so the
 * event is never consumed and goes on to the view.
 */
package com.lorrinia.sport.activity;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class HelpCenterTouchListener implements View.OnTouchListener{
	final HelpCenterActivity activity;

	HelpCenterTouchListener(HelpCenterActivity activity){
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("jdoe", "onTouch : ");
		return false;
	}


}
