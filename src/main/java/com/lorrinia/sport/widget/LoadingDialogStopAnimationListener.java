/*
 * Cancel listener that reaches into its LoadingDialog's package-private animation field and
 * cancels a running animation.
 */
package com.lorrinia.sport.widget;

import android.content.DialogInterface;

class LoadingDialogStopAnimationListener implements DialogInterface.OnCancelListener {
	final LoadingDialog dialog;
	
	LoadingDialogStopAnimationListener(LoadingDialog dialog) {
		this.dialog = dialog;	
	}

	/**
	 * Called on cancel only, not on a plain dismiss(). It stops the animation if one has started.
	 */
	public void onCancel(DialogInterface dialog) {
		// The parameter shadows the field, so this.dialog is what names the LoadingDialog.
		if(this.dialog.animation != null && this.dialog.animation.hasStarted()){
			this.dialog.animation.cancel();
		}
	}		
}
