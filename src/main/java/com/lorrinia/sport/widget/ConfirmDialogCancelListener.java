/*
 * Click handler that cancels the ConfirmDialog it was built with, whichever view was clicked.
 */
package com.lorrinia.sport.widget;

import android.view.View;

class ConfirmDialogCancelListener implements View.OnClickListener {
	final ConfirmDialog dialog;
	
	ConfirmDialogCancelListener(ConfirmDialog dialog) {
		this.dialog = dialog;	
	}

	public void onClick(View view) {
		dialog.cancel();	
	}		
}
