/*
 * Click handler that cancels the MidTipsDialog it holds; it is the default handler for the cancel
 * button.
 */
package com.lorrinia.sport.widget;

import android.view.View;

class MidTipsDialogClickListener implements View.OnClickListener {
	final MidTipsDialog dialog;
	
	MidTipsDialogClickListener(MidTipsDialog dialog) {
		this.dialog = dialog;	
	}

	public void onClick(View view) {
		dialog.cancel();	
	}		
}
