/*
 * Cancels the loading dialog's animation when the dialog is cancelled, so an animation that has
 * begun does not keep running after the dialog is gone.
 */
package com.lorrinia.sport.widget;

import android.content.DialogInterface;

class SimpleLoadingDialogStopAnimationListener implements DialogInterface.OnCancelListener {
	final SimpleLoadingDialog dialog;
	
	SimpleLoadingDialogStopAnimationListener(SimpleLoadingDialog dialog) {
		this.dialog = dialog;	
	}

	/**
	 * Runs on cancel only, not on a plain dismiss(). It stops an animation that has started.
	 */
	public void onCancel(DialogInterface dlg) {
		if(dialog.animation != null && dialog.animation.hasStarted()){
			dialog.animation.cancel();
		}
	}		
}
