/*
 * Click handler that cancels the SimpleLoadingDialog it holds; it is bound to that dialog's cancel
 * button.
 */
package com.lorrinia.sport.widget;

import android.view.View;

class SimpleLoadingDialogCancelListener implements View.OnClickListener {
	final SimpleLoadingDialog dialog;
	
	SimpleLoadingDialogCancelListener(SimpleLoadingDialog dialog) {
		this.dialog = dialog;	
	}

	public void onClick(View view) {
		dialog.cancel();	
	}		
}
