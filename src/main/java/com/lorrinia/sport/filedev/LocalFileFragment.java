/*
 * Lists the media files found in CCGlobal.MEDIA_DIR as a video group and a photo group in an
 * expandable pull-to-refresh list, under a bar showing external storage usage. A tap opens the
 * whole list of the tapped file's kind in a photo or video viewer, starting at the tapped index.
 * In checkable mode a tap instead toggles the file in selectedFiles, and the selection is reported
 * to a FileDevListener. The confirmed selection can then be deleted or shared. Refreshes and
 * deletions are queued as messages on a Handler, and the helper classes in this package call back
 * into the fragment's package-visible members.
 */
package com.lorrinia.sport.filedev;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lorrinia.sport.R;
import com.lorrinia.sport.activity.SCPlayMp4Activity;
import com.lorrinia.sport.activity.SCShowPhotosActivity;
import com.lorrinia.sport.adapter.FileExpandableListAdapter;
import com.lorrinia.sport.model2.MediaFile;
import com.lorrinia.sport.widget.LoadingDialog;
import com.lorrinia.sport.widget.Toaster;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalFileFragment extends Fragment {

	private static final String LOG_TAG = "SCFileLocalFragment";

	private TextView emptyView;
	private ProgressBar sizeProgress;
	private TextView sizeLeftView;
	private TextView sizeTotalView;
	private PullToRefreshExpandableListView listView;
	private ExpandableListView expandableListView;		
	/**
	 * The video and photo lists are created once and then only cleared and refilled, so they stay
	 * the same objects that were handed to the adapter.
	 */
	private List<MediaFile> videoFiles;
	private List<MediaFile> photoFiles;

	/**
	 * Counts the non-temporary entries found by the last directory scan; handleChildClick compares
	 * the selection size against it.
	 */
	private int fileCount;
	private List<MediaFile> selectedFiles;
	private FileDevListener selectionListener;
	
	/**
	 * Package-visible so ChildClickListener can read the tapped child and the checkable state.
	 */
	FileExpandableListAdapter adapter;
	private LoadingDialog deleteDialog;

	/**
	 * Set as a side effect of getTotalSizeText and read by refreshSizeBar.
	 */
	private long totalBytes;
	/**
	 * All refresh, delete and delete-finished steps are queued on this handler using the
	 * OPERATION_ codes below.
	 */
	private Handler	handler = new MainHandler(this);

	private static final int OPERATION_REFRESH = 0x00;
	private static final int OPERATION_DELETE = 0x01;
	private static final int OPERATION_DELETE_FINISH = 0x02;
	/**
	 * Shared by every instance and -1 until getAvailableSizeText has run once.
	 */
	public static long availableBytes = -1;
	
	public void setSelectionListener(FileDevListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UNLog.debug_print(0, LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UNLog.debug_print(0, LOG_TAG, "onCreateView");
		View root = inflater.inflate(R.layout.fragment_filelocal, null);

		sizeProgress = (ProgressBar)root.findViewById(R.id.local_size_progress);
		sizeLeftView = (TextView)root.findViewById(R.id.local_size_left);
		sizeTotalView = (TextView)root.findViewById(R.id.local_size_total);
		
		emptyView = (TextView)root.findViewById(R.id.local_empty_view);
		
		listView = (PullToRefreshExpandableListView) root.findViewById(R.id.local_listbg);
		listView.setOnRefreshListener(new RefreshListener(this));
		expandableListView = listView.getRefreshableView();
		
		// Must run before the adapter is built, because the adapter is constructed with these two
		// list objects.
		initFileList();
		
		adapter = new FileExpandableListAdapter(getActivity(), videoFiles, photoFiles);
		expandableListView.setAdapter(adapter);
		expandableListView.setGroupIndicator(null);
		expandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        expandableListView.setOnChildClickListener(new ChildClickListener(this));
        
        // Outside offline mode the list starts empty and is filled only by a later refresh
        // request.
        if (CCGlobal.isOffLineMode)
        	refreshListView();
        
		return root;
	}
	
	@Override
	public void onResume() {
		UNLog.debug_print(0, LOG_TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onStop() {
		UNLog.debug_print(0, LOG_TAG, "onStop");
        super.onStop();
    }

	@Override
	public void onDestroy() {
		UNLog.debug_print(0, LOG_TAG, "onDestroy");
        super.onDestroy();
    }
	
	/**
	 * Clears in place instead of allocating when the lists already exist, so the adapter's
	 * references stay valid.
	 */
	private void initFileList() {
		UNLog.debug_print(0, LOG_TAG, "initFileList()");
		if (videoFiles == null) {
			videoFiles = new ArrayList<MediaFile>();
		} else {
			videoFiles.clear();
		}
		
		if (photoFiles == null) {
			photoFiles = new ArrayList<MediaFile>();
		} else {
			photoFiles.clear();
		}
	}
	
	private void refreshSizeBar() {
		UNLog.debug_print(0, LOG_TAG, "refreshSizeBar()");
		sizeLeftView.setText(getAvailableSizeText());
		sizeTotalView.setText(getTotalSizeText());
		
		// Both text calls above refresh totalBytes and availableBytes, so the percentage must come
		// after them. For example, 32 GB total and 8 GB free give (int)(100.0 × 24 / 32) = 75.
		int progress = (int) (100.0 * (totalBytes - availableBytes) / totalBytes);
		sizeProgress.setProgress(progress);
	}
	
	/**
	 * Size is block size times block count. For example, 4096-byte blocks × 1,000,000 blocks =
	 * 4,096,000,000 bytes, which is then formatted for display.
	 */
	private String getTotalSizeText() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		// Stored for refreshSizeBar's percentage.
		totalBytes = blockSize * totalBlocks;
		return Formatter.formatFileSize(getActivity(), totalBlocks * blockSize);
	}

	/**
	 * Also publishes the raw free byte count in the static availableBytes field.
	 */
	public String getAvailableSizeText() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		availableBytes = blockSize * availableBlocks;
		return Formatter.formatFileSize(getActivity(), availableBlocks * blockSize);
	}
	
	/**
	 * Backs the pull-to-refresh gesture: it queues a refresh and then keeps the pull indicator
	 * visible until the task completes.
	 */
	class UpdateDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			finishRefresh(result);
		}

		protected String loadInBackground(Void... params) {
			UNLog.debug_print(0, LOG_TAG, "UpdateDataTask doInBackground");
			try {
                handler.sendEmptyMessage(OPERATION_REFRESH);
				// Sleeps on the background thread, so onPostExecute and onRefreshComplete run
				// about 1.5 s later. An interrupt only shortens the wait.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				// do nothing
			}
			return "";
		}

		protected void finishRefresh(String result) {
			// Runs on the UI thread from onPostExecute and hides the pull indicator.
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Posts a message instead of rebuilding the list directly, so the rebuild runs when the
	 * handler processes it.
	 */
	public void requestListRefresh() {
		UNLog.debug_print(0, LOG_TAG, "handlerRefreshListView()");
		handler.sendEmptyMessage(OPERATION_REFRESH);
	}
	
	public void refreshListView() {
		UNLog.debug_print(0, LOG_TAG, "refreshListView()");
		
		// The lists are emptied and the adapter is notified before any scan, so the old rows
		// disappear even if no device is present yet.
		initFileList();
		adapter.notifyDataSetChanged();
		refreshSizeBar();
		// With no device, nothing is scanned and another refresh is queued in 1000 ms. This
		// repeats until CCGlobal.device is set, and the lists stay empty in the meantime.
		if (CCGlobal.device == null) {
			handler.sendEmptyMessageDelayed(OPERATION_REFRESH, 1000);
		} else {
			CCGlobal.checkDir(CCGlobal.MEDIA_DIR);
			File mediaDir = null;
			File[] files = null;
			mediaDir = new File(CCGlobal.MEDIA_DIR);
			if (mediaDir.exists()) {
				files = mediaDir.listFiles();
			}
			fileCount = 0;
			UNLog.debug_print(0, LOG_TAG, "refreshListView() size = " + (files != null ? files.length : 0));

			// The empty view is hidden as soon as the directory has any entries. It is shown again
			// below if none of them counted, for example when the directory holds only temporary
			// files.
			if (files != null && files.length > 0) {
				if (emptyView.getVisibility() != View.GONE) emptyView.setVisibility(View.GONE);
				
				final List<File> newFiles = new ArrayList<File>();
				int length = files.length;
				for (int i=0;  i<length; i++) {
					newFiles.add(files[i]);
				}
				// Sorting puts directories first and then names in descending order, so each
				// group's rows appear in that order.
				Collections.sort(newFiles, new FileSortComparator(this));
				length = files.length;
				for (int i=0; i<length; i++) {
					File item = newFiles.get(i);
					// leftover temporary download files are removed unless a download is running
					if (item.getPath().contains("_DLTMP")) {
						if (!FileDevFragment.downloading) {
							item.delete();
						}
						UNLog.debug_print(0, LOG_TAG, "Find Tmp File in local!");
					}
					else {
						MediaFile mf = new MediaFile(item.getPath());
						mf.setSize(item.length());
						mf.setEditing(false);
						
						// Only type 1 (video) and type 0 (photo) enter a list. Videos get a title
						// pointing at a .bmp path under CCGlobal.THUMB_DIR built from the file
						// name.
						if (mf.getType() == 1) { // video
							mf.setTitle(CCGlobal.THUMB_DIR + File.separator + CCGlobal.getFileNameNoEx(mf.getName()) + ".bmp");
							videoFiles.add(mf);
						} else if (mf.getType() == 0) { // photo
							photoFiles.add(mf);
						}
						// Every non-temporary entry is counted, including entries of other types
						// that neither list receives.
						fileCount++;
					}
				}
			}

			// The emptiness check uses fileCount, not the list sizes.
			if (fileCount <= 0) {
				if (emptyView.getVisibility() != View.VISIBLE) emptyView.setVisibility(View.VISIBLE);
			}
			
			UNLog.debug_print(0, LOG_TAG, " videoFiles:" + videoFiles.size() + " photoFiles:" + photoFiles.size());
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				
				// Every group is expanded again after each refresh, and the group click listener
				// is set again each time.
				for (int i=0; i<adapter.getGroupCount(); i++){
					expandableListView.expandGroup(i);
				}
				expandableListView.setOnGroupClickListener(new GroupClickConsumer(this));
			}
		}
	}

	/**
	 * Leaving edit mode also clears each selected file's editing flag and empties the selection,
	 * so the next edit session starts with nothing checked.
	 */
	public void setEditMode(boolean isEdit) {
		if (isEdit) {
			adapter.setCheckable(isEdit);
		} else {
			adapter.setCheckable(isEdit);
			if (selectedFiles != null && selectedFiles.size() > 0) {
				UNLog.debug_print(3, LOG_TAG, "setEditMode() selectedFiles = " + selectedFiles);
				int size = selectedFiles.size();
				for (int i=0; i<size; i++) {
					MediaFile mf = selectedFiles.get(i);
					mf.setEditing(false);
				}	
				selectedFiles.clear();
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * childPosition is passed on as the start index within the clicked file's own list.
	 * Anything not of type 0 opens in the video player.
	 */
	void handleChildClick(boolean checkable, MediaFile file, int childPosition) {
		UNLog.debug_print(0, LOG_TAG, "onChildClickOpt --- isEditMode is " + checkable);

		// Outside checkable mode the tap opens a viewer. In checkable mode it toggles the file in
		// the selection.
		if (!checkable) {
			Intent intent = null;
			List<MediaFile> files = null;
			boolean showPic = true;
			if (file.getType() == 0) { // photo
				intent = new Intent(getActivity(), SCShowPhotosActivity.class);
				files = photoFiles;
			} else {
				intent = new Intent(getActivity(), SCPlayMp4Activity.class);
				files = videoFiles;
				showPic = false;
			}

			// The viewer receives the names and paths of the whole list of the tapped file's kind,
			// in the same order as the rows, so childPosition indexes the tapped file.
			int size = files.size();
			String[] paths = new String[size];
			String[] names = new String[size];
			for (int j = 0; j < size; j++) {
				MediaFile item = files.get(j);
				names[j] = item.getName();
				if (showPic) {
					paths[j] = "file:///" + item.getLocation();
				} else {
					paths[j] = item.getLocation();
				}
			}

			// The viewer is started only when the list has at least one file.
			if (paths != null && paths.length > 0) {
				intent.putExtra("param_names", names);
				intent.putExtra("param_urls", paths);
				intent.putExtra("param_index", childPosition);
				startActivity(intent);
			}
		} else {
			// selectedFiles is created lazily on the first selection.
			if (selectedFiles == null) {
				selectedFiles = new ArrayList<MediaFile>();
			}
			
			if (file.isEditing()) {
				file.setEditing(false);
				selectedFiles.remove(file);
			} else {
				file.setEditing(true);
				selectedFiles.add(file);
			}
			
			// "All selected" is reported only when the selection size equals fileCount. For
			// example, with fileCount = 5, the fifth checked file reports true and unchecking one
			// reports false.
			if (fileCount == selectedFiles.size())
				selectionListener.onSelectionChanged(selectedFiles.size(), true);
			else
				selectionListener.onSelectionChanged(selectedFiles.size(), false);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Checkable mode is left before acting. Code 0 deletes and code 1 shares; any other code only
	 * leaves checkable mode. The selection itself is still intact at this point.
	 */
	public void onChildClickConfirm(int opt) {
		UNLog.debug_print(0, LOG_TAG, "onChildClickConfirm("+opt+")");
		adapter.setCheckable(false);
		adapter.notifyDataSetChanged();
		switch (opt) {
		case 0: // delete
			deleteSelected();
			break;
		case 1: // share
			shareSelected();
			break;
		}
	}

	/**
	 * With an empty or missing selection, only a log line is written and no dialog is shown.
	 */
	private void deleteSelected() {
		UNLog.debug_print(0, LOG_TAG, "deleteOpt()");
		if (selectedFiles != null && selectedFiles.size() > 0) {
			showDeleteLoadingView();
			handler.sendEmptyMessage(OPERATION_DELETE);
		} else {
			UNLog.debug_print(0, LOG_TAG, "deleteOpt() count == 0");
		}
	}
	
	/**
	 * Removes each selected file from disk. A missing file or a failed delete is only logged, and
	 * the loop continues with the next one.
	 */
	final void deleteSelectedFiles() {
		UNLog.debug_print(0, LOG_TAG, "handleDeleteFiles()");
		int size = selectedFiles.size();
		UNLog.debug_print(0, LOG_TAG, "handleDeleteFiles() size = " + size);
		for(int i=0; i<size; i++) {
			MediaFile mf = selectedFiles.get(i);
			File file = null;
			file = new File(mf.getLocation());
			if (file != null && file.exists()) {
				if(file.delete()){
					UNLog.debug_print(0, LOG_TAG, file.getName() + " delete success!");
				}else{
					UNLog.debug_print(3, LOG_TAG, file.getName() + " delete fail!");
				}				
			} else {
				UNLog.debug_print(3, LOG_TAG, file.getName() + " file not exist!");
			}
		}
		// OPERATION_DELETE_FINISH is queued whether or not any individual deletion succeeded.
		handler.sendEmptyMessage(OPERATION_DELETE_FINISH);
	}

	/**
	 * Dismisses the progress dialog, shows a confirmation, and schedules a rescan of the
	 * directory.
	 */
	final void onDeleteFinished() {
		UNLog.debug_print(0, LOG_TAG, "deleteOptEnd()");
		dismissDeleteLoadingView();
		Toaster.show(getActivity(), getResources().getString(R.string.file_delete_ok), true);
		// The 1000 ms delay defers the list rebuild after the deletions.
		handler.sendEmptyMessageDelayed(OPERATION_REFRESH, 1000);
		selectionListener.onFilesDeleted();
    }

	/**
	 * Shares the selection through a chooser and then clears the selection.
	 */
	private void shareSelected() {
		UNLog.debug_print(0, LOG_TAG, "shareOpt()");
		int size = selectedFiles != null ? selectedFiles.size() : 0;
		if (selectedFiles != null && size > 0) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			String type = "*/*";
			for (int i=0; i<size; i++) {
				MediaFile mf = selectedFiles.get(i);
				String location = mf.getLocation();
				File file = new File(location);
				// Files of different types go out together under */*.
				String fileType = getMimeType(file);
				type = i == 0 || type.equals(fileType) ? fileType : "*/*";
				uris.add(Uri.fromFile(file));
			}
	        // One file goes out as ACTION_SEND with a single stream. More than one goes out as
	        // ACTION_SEND_MULTIPLE with a list of streams.
	        boolean multiple = uris.size() > 1;
	        Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
	        if (multiple) {
	            intent.setType(type);
	            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	        } else {
	            intent.setType(type);
	            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
	        }
	        startActivity(Intent.createChooser(intent, getResources().getString(R.string.file_opt_share)));
	        // The selection is cleared as soon as the chooser has been launched, without waiting
	        // for the share to finish.
	        clearShareSelection();
		} else {
			UNLog.debug_print(0, LOG_TAG, "shareOpt() size = 0");
		}
	}

	private String getMimeType(File file) {
		String mime = "*";
		String path = file.getName();
		String ext = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
		if (ext.equals("m4a") || ext.equals("mp3") || ext.equals("mid") || ext.equals("xmf") || ext.equals("ogg") || ext.equals("wav")) {
			mime = "audio";
		} else if (ext.equals("3gp") || ext.equals("mp4")) {
			mime = "video";
		} else if (ext.equals("jpg") || ext.equals("gif") || ext.equals("png") || ext.equals("jpeg") || ext.equals("bmp")) {
			mime = "image";
		} else if(ext.equals("apk")) {
			mime = "application/vnd.android.package-archive";
		} else {
			mime = "*";
		}
		if(ext.equals("apk") == false) {
			mime += "/*";
		}
		return mime;
	}

	/**
	 * Resets the editing flag of each selected file and empties the list.
	 */
	private void clearShareSelection() {
		UNLog.debug_print(0, LOG_TAG, "shareOptEnd()");
		int size = selectedFiles.size();
		for (int i=0; i<size; i++) {
			MediaFile mf = selectedFiles.get(i);
			mf.setEditing(false);
		}
		selectedFiles.clear();
	}

	/**
	 * Selects every file in both lists and reports the new selection size.
	 */
	public void chooseAll() {
		UNLog.debug_print(0, LOG_TAG, "chooseAllRtn()");
		if (selectedFiles == null) {
			selectedFiles = new ArrayList<MediaFile>();
		} else {
			// Clearing first keeps a repeated chooseAll from adding files twice. The count
			// reported afterwards equals the video count plus the photo count.
			selectedFiles.clear();
		}
		setAllChoose(true);
		selectionListener.onChooseAllChanged(selectedFiles.size());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Unchecks every listed file and reports a selection size of 0.
	 */
	public void chooseNone() {
		UNLog.debug_print(0, LOG_TAG, "disChooseAllRtn()");
		if (selectedFiles == null) {
			selectedFiles = new ArrayList<MediaFile>();
		} else {
			selectedFiles.clear();
		}
		setAllChoose(false);
		selectionListener.onChooseAllChanged(0);
		adapter.notifyDataSetChanged();
	}

	private void setAllChoose(boolean isCheck) {
		UNLog.debug_print(0, LOG_TAG, "setAllFileListChoose("+isCheck+")");
		setListChoose(isCheck, videoFiles);
		setListChoose(isCheck, photoFiles);
	}

	/**
	 * When isCheck is true, selectedFiles must already exist; chooseAll and chooseNone create it
	 * before calling here.
	 */
	private void setListChoose(boolean isCheck, List<MediaFile> files) {
		UNLog.debug_print(0, LOG_TAG, "setListChoose()");
					
		if (files != null && files.size() > 0) {
			int size = files.size();
			for (int i=0; i<size; i++) {
				MediaFile mf = files.get(i);
				mf.setEditing(isCheck);
				if (isCheck) {
					selectedFiles.add(mf);
				}
			}
		} else {
			UNLog.debug_print(0, LOG_TAG, "setListChoose() list = null || size <=0");
		}
	}

	private void showDeleteLoadingView() {
		UNLog.debug_print(0, LOG_TAG, "showDeleteLoadingView()");
		// The dialog is created on first use and reused by later deletions.
		if (deleteDialog == null) {
			deleteDialog = new LoadingDialog(getActivity(), R.style.confirm_dialog);
		}
		deleteDialog.show();
		deleteDialog.setLoading(true);
		deleteDialog.setContent(getResources().getString(R.string.file_deleting));
	}
	
	private void dismissDeleteLoadingView() {
		UNLog.debug_print(0, LOG_TAG, "dismissDeleteLoadingView()");
		if (deleteDialog != null && deleteDialog.isShowing()) {
			deleteDialog.dismiss();
		}
	}
}
