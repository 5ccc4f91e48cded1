/*
 * Shows a file action panel in a window sized from CCGlobal and anchored to the top centre. For a
 * local file it offers delete and share, and for one on the device it offers download and delete.
 * Both groups sit in one layout, and setDeviceMode shows exactly one of them, local by default.
 * Clicks on the top and bottom areas cancel the dialog, while the caller's listeners decide what
 * each action button does. Every view is looked up in onCreate, so setDeviceMode and the button
 * setters must run after the dialog is created, e.g. after show().
 */
package com.lorrinia.sport.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorrinia.sport.R;
import com.meltelin.un.tool.util.CCGlobal;

/**
 * 文件操作的dialog，对文件进行删除、分享和下载
 */
public class FileOptDialog extends Dialog {
	private Context context;
	private RelativeLayout topLayout;
	private RelativeLayout bottomLayout;
	private Button localDeleteButton;
	private Button localShareButton;
	private Button deviceDownloadButton;
	private Button deviceDeleteButton;
	private LinearLayout localLayout;
	private LinearLayout deviceLayout;
	private static final int DEFAULT_HEIGHT = 180;
	
	public FileOptDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public FileOptDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.file_opt_dialog);
		
		topLayout = (RelativeLayout) findViewById(R.id.top);
		// Tapping the areas above and below the buttons cancels the dialog, each area through its
		// own listener.
		topLayout.setOnClickListener(new FileOptTopClickListener(this));
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom);
		bottomLayout.setOnClickListener(new FileOptBottomClickListener(this));
		
		localDeleteButton = (Button) findViewById(R.id.file_opt_loc_delete);
		localShareButton = (Button) findViewById(R.id.file_opt_loc_share);
		deviceDownloadButton = (Button) findViewById(R.id.file_opt_dev_download);
		deviceDeleteButton = (Button) findViewById(R.id.file_opt_dev_delete);
		
		localLayout = (LinearLayout) findViewById(R.id.file_opt_local);
		deviceLayout = (LinearLayout) findViewById(R.id.file_opt_device);
		
		// Local mode is the starting state, so a caller that never calls setDeviceMode gets the
		// delete and share buttons.
		localLayout.setVisibility(View.VISIBLE);
		deviceLayout.setVisibility(View.GONE);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = CCGlobal.WIDTH_PORTRAIT;
		lp.height = CCGlobal.HEIGHT_PORTRAIT;
		dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		this.onWindowAttributesChanged(lp);
	}
	
	/**
	 * 设置是否是设备上的视频，设备上的视频只能下载和删除
	 * @param deviceMode 设置是远端视频还是本地视频的显示选项
	 */
	public void setDeviceMode(boolean deviceMode) {
		// The two groups are always toggled together, so one is VISIBLE and the other GONE, and
		// GONE also frees the hidden group's space.
		if (deviceMode) {
			localLayout.setVisibility(View.GONE);
			deviceLayout.setVisibility(View.VISIBLE);
		} else {
			localLayout.setVisibility(View.VISIBLE);
			deviceLayout.setVisibility(View.GONE);
		}
	}
	
	public void setLocalDeleteClickListener(View.OnClickListener l) {
		localDeleteButton.setOnClickListener(l);
	}
	
	public void setLocalShareClickListener(View.OnClickListener l) {
		localShareButton.setOnClickListener(l);
	}
	
	public void setDeviceDeleteClickListener(View.OnClickListener l) {
		deviceDeleteButton.setOnClickListener(l);
	}
	
	public void setDeviceDownloadClickListener(View.OnClickListener l) {
		deviceDownloadButton.setOnClickListener(l);
	}
}
