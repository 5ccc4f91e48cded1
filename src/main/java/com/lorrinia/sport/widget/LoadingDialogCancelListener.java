/*
 * Click handler that cancels the LoadingDialog it was built with, on any click.
 */
package com.lorrinia.sport.widget;

import android.view.View;

class LoadingDialogCancelListener implements View.OnClickListener {
	final LoadingDialog dialog;
	
	LoadingDialogCancelListener(LoadingDialog dialog) {
		this.dialog = dialog;	
	}

	public void onClick(View view) {
		dialog.cancel();	
	}		
}
