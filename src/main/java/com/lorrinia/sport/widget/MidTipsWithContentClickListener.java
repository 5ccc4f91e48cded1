/*
 * Click handler that cancels the MidTipsWithContentDialog it holds; it is the default handler for
 * the cancel button.
 */
package com.lorrinia.sport.widget;

import android.view.View;

class MidTipsWithContentClickListener implements View.OnClickListener {
	final MidTipsWithContentDialog dialog;
	
	MidTipsWithContentClickListener(MidTipsWithContentDialog dialog) {
		this.dialog = dialog;	
	}

	public void onClick(View view) {
		dialog.cancel();	
	}		
}
