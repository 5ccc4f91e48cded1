/*
 * Click handler that cancels the FileOptDialog it holds; it is attached to that dialog's bottom
 * area.
 */
package com.lorrinia.sport.widget;

import android.view.View;

class FileOptBottomClickListener implements View.OnClickListener {
	final FileOptDialog dialog;
	
	FileOptBottomClickListener(FileOptDialog dialog) {
		this.dialog = dialog;	
	}

	public void onClick(View view) {
		dialog.cancel();	
	}		
}
