/*
 * Shows the media files on a connected device's TF card as a pull-to-refresh list with two groups,
 * and lets the user open, select, delete or download them. A refresh runs as a chain: a TF card
 * check command is queued through uiHandler, its capacity reply updates the size bar and, when a
 * card is present, asks for the file list. That list may arrive in several parts, which are joined
 * and parsed into the photo and video lists. Device replies arrive in onCtrlReturnMsg and are
 * re-posted to uiHandler before handleRefreshMsgCallBack dispatches them by IOCtrl type, and
 * outgoing commands are also queued to the handler rather than sent directly. Download events from
 * the UNDLTool singleton come back through the UNDLToolCallbackListener methods, which drive the
 * adapter's download display and the static downloading flag that makes refreshFileList return
 * early.
 */
package com.lorrinia.sport.filedev;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lorrinia.sport.R;
import com.lorrinia.sport.activity.SCPlayDevMp4Activity;
import com.lorrinia.sport.activity.SCSettingActivity;
import com.lorrinia.sport.activity.SCShowPhotosActivity;
import com.lorrinia.sport.adapter.FileExpandableListAdapter;
import com.lorrinia.sport.model2.MediaFile;
import com.lorrinia.sport.widget.ConfirmDialog;
import com.lorrinia.sport.widget.LoadingDialog;
import com.lorrinia.sport.widget.SimpleLoadingDialog;
import com.lorrinia.sport.widget.Toaster;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.download.UNDLFile;
import com.meltelin.un.tool.download.UNDLTool;
import com.meltelin.un.tool.download.UNDLToolCallbackListener;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class FileDevFragment extends Fragment implements UNDLToolCallbackListener{
	public final static int EDIT_MODE_REQUEST = 100;
	public final static int DOWNLOAD_MODE_REQUEST = 200;
	public final static String REFRESH_ACTION = "refresh_list_filter";
	private final static String TAG = "SCFileDevFragment";
	/**
	 * Static, so every instance shares it. Download start callbacks for non-thumbnail names and
	 * progress callbacks set it, while fail, cancel, finish-all, the cancel button and onStop
	 * clear it. refreshFileList returns without asking the device while it is true.
	 */
	public static Boolean downloading =false;
	
	private Resources resources;
	private TextView emptyView;
	private TextView sizeLeftView;
	private TextView sizeTotalView;
	private ProgressBar sizeProgressBar;

	private ExpandableListView expandableListView;
	private PullToRefreshExpandableListView refreshList;
	FileExpandableListAdapter adapter;

	private List<MediaFile> videoFiles;
	private List<MediaFile> photoFiles;
	/**
	 * Files picked in edit mode, which delete and download act on. It is created lazily, so it can
	 * be null until the first selection or choose-all.
	 */
	List<MediaFile> selectedFiles;
	/**
	 * Static list filled together with selectedFiles by edit-mode clicks in onChildClickOpt.
	 * setDownMode(false) clears the checked flag of each entry and empties it.
	 */
	private static List<MediaFile> selectedDownFiles;

	/**
	 * TF card capacity copied from CCGlobal.device by refreshTFCardResp. Both values are forced to
	 * 0 when no card is reported, and refreshSizeBar treats 0 as the empty state.
	 */
	private long tfTotalSize;
	private long tfRemainSize;
	/**
	 * Free bytes on external storage, overwritten by each getAvailableSize call.
	 */
	private long availableBytes;
	/**
	 * Running total of the selected files' sizes in bytes, reset at the start of each
	 * downloadSelected.
	 */
	private long downloadBytes;
	private boolean paused = false;// Whether the fragment is stopped
	/**
	 * Makes checkFileListState post its refresh only once, since nothing in this class sets it
	 * back to false.
	 */
	private boolean fileListRequested = false;
	/**
	 * Only while this is true is a returned file URL taken as the new baseUrl. A usable reply sets
	 * it false again.
	 */
	private boolean waitingBaseUrl = false;
	/**
	 * Set by loadLatestFile. Cleared when the refresh chain ends with no card or an empty list,
	 * when requestBaseUrl hands the request to the handler, or when handleLatestFile runs.
	 */
	private boolean latestPending = false;

	private SimpleLoadingDialog latestLoadingDialog;// loading while the latest file is opened.
	private LoadingDialog deleteLoadingDialog;// loading for deleting.
	ConfirmDialog wifiChangeDialog;
	private BroadcastReceiver refreshReceiver;// receiver for refresh list broadcasts.
	FileDevListener listener; 
	/**
	 * Count of parsed file-list entries whatever their type. onChildClickOpt compares it with the
	 * selection size to report whether everything is selected.
	 */
	private int fileCount;
	/**
	 * Prefix joined to each file's location to form its URL. Set by requestBaseUrl or
	 * handleBaseUrlResp, and the thumbnail code uses it too.
	 */
	private String baseUrl;
	/**
	 * Parts of a file list too long for one AW_cdr_get_file_list reply, joined when the last arrives
	 */
	private ArrayList<UNIOCtrlDefs.AW_cdr_get_file_list> fileListParts;
	/**
	 * The listener must be set before selection, download or dialog paths run, because they call
	 * it without a null check.
	 */
	public void setListener(FileDevListener lis){
		this.listener = lis;
	}
	
	/**
	 * Handler for the UI messages of this fragment.
	 */
	Handler uiHandler = new FileHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UNLog.debug_print(0, TAG, "onCreate");

		super.onCreate(savedInstanceState);
	}

	/**
	 * Registers this fragment as the UNDLTool callback listener each time the view is built, then
	 * binds the adapter to videoFiles and photoFiles and expands every group.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UNLog.debug_print(0, TAG, "onCreateView");
		UNDLTool.getInstance().setCallbackListener(this);

		// Inflated without a parent; the fragment framework attaches the returned view.
		View sceneView = inflater.inflate(R.layout.fragment_filedev, null);

		sizeProgressBar = (ProgressBar) sceneView.findViewById(R.id.cdr_size_progress);
		sizeLeftView = (TextView) sceneView.findViewById(R.id.cdr_size_left);
		sizeTotalView = (TextView) sceneView.findViewById(R.id.cdr_size_total);
		emptyView = (TextView) sceneView.findViewById(R.id.cdr_empty_view);

		refreshList = (PullToRefreshExpandableListView) sceneView.findViewById(R.id.local_listbg);
		refreshList.setOnRefreshListener(new FileRefreshListener(this));
		expandableListView = refreshList.getRefreshableView();
		
		resetFileLists();
		adapter = new FileExpandableListAdapter(getActivity(), videoFiles, photoFiles);
		expandableListView.setAdapter(adapter);
		expandableListView.setGroupIndicator(null);
		expandableListView.setOnChildClickListener(new FileChildClickListener(this));

		for (int i = 0; i < adapter.getGroupCount(); i++) {// expand the child list
			expandableListView.expandGroup(i);
		}
		expandableListView.setOverScrollMode(ExpandableListView.OVER_SCROLL_NEVER);

		// This is paired with unregRefreshReceiver in onDestroy, so a recreated view keeps the
		// one receiver.
		if (refreshReceiver == null) {
			registerRefreshReceiver();
		}
		return sceneView;
	}

	/**
	 * Creates the two lists on first use and afterwards clears them in place, so the list objects
	 * handed to the adapter in onCreateView stay the same.
	 */
	void resetFileLists() {
		if(videoFiles == null){
			videoFiles = new ArrayList<MediaFile>();
		}else{
			videoFiles.clear();
		}
		
		if(photoFiles == null){
			photoFiles = new ArrayList<MediaFile>();
		}else{
			photoFiles.clear();
		}
	}
	/**
	 * Clearing paused lets showMessage post again, and UNDLTool is told to resume downloading.
	 */
	@Override
	public void onResume() {
		UNLog.debug_print(0, TAG, "onResume");
		super.onResume();

		paused = false;
		UNDLTool.getInstance().onResumeDownload();
	}

	/**
	 * Setting paused silences showMessage, and clearing the shared downloading flag keeps a later
	 * refresh from being skipped.
	 */
	@Override
	public void onStop() {
		UNLog.debug_print(0, TAG, "onStop");
		super.onStop();
		paused = true;
		downloading = false;
	}

	@Override
	public void onDestroy() {
		UNLog.debug_print(0, TAG, "onDestroy");
		unregRefreshReceiver();
		super.onDestroy();
	}

	private boolean isListEmpty(List<MediaFile> list) {
		return list == null || list.size() <= 0;
	}

	/**
	 * Starts the first file-list refresh by posting message 0. Later calls do nothing because
	 * fileListRequested stays set.
	 */
	public void checkFileListState() {
		if (!fileListRequested) {
			UNLog.debug_print(0, TAG, "checkFileListState()");
			fileListRequested = true;
			uiHandler.sendEmptyMessage(0);// refresh file list
		}
	}

	/**
	 * Posts the refresh message on every call, unlike checkFileListState.
	 */
	public void handleRefreshFileList() {
		UNLog.debug_print(0, TAG, "handleRefreshFileList()");
		uiHandler.sendEmptyMessage(0);
	}

	/**
	 * Entry point of the refresh chain. With no device it posts message 0 again after 1 s, so it
	 * keeps retrying until CCGlobal.device is set. During a download it returns with no retry.
	 */
	public void refreshFileList() {
		UNLog.debug_print(0, TAG, "refreshFileList()");

		// check dev state
		if (CCGlobal.device == null) {
			UNLog.debug_print(3, TAG, "refreshFileLise() device == null");
			uiHandler.sendEmptyMessageDelayed(0, 1000);
			return;
		}
		if(downloading){
			UNLog.debug_print(0, TAG, "can not refresh");
			return ;
		}
		sendCmdCheckTFCard();
	}

	/**
	 * The capacity reply is parsed as AW_cdr_tf_capacity in handleRefreshMsgCallBack, and the
	 * chain continues in refreshTFCardResp.
	 */
	private void sendCmdCheckTFCard() {
		UNLog.debug_print(0, TAG, "sendCmdCheckTFCard()");
		sendIOCtrlCmd(41002, 1);
	}
	final void sendCmdStopPreview() {
		UNLog.debug_print(0, TAG, "sendCmdStopPreView ()");
		sendIOCtrlCmd(41052, 1);
	}

	/**
	 * Sent after a download fails, is cancelled or finishes, and for the reply type that also
	 * leaves download mode.
	 */
	void sendCmdStartPreview() {
		UNLog.debug_print(0, TAG, "sendCmdStartPerView ()");
		sendIOCtrlCmd(41054, 1);
	}
	/**
	 * Reads the capacity that handleRefreshMsgCallBack stored on CCGlobal.device just before. A
	 * total of zero or less means no card: lists and adapter are cleared, the empty view is shown
	 * and a pending latest-file request ends. Otherwise the file list is requested. The size bar
	 * is updated in both cases.
	 */
	private void refreshTFCardResp() {
		UNLog.debug_print(0, TAG, "refreshTFCardResp()");
		tfRemainSize = CCGlobal.device.getTfRemain();
		tfTotalSize = CCGlobal.device.getTfTotal();

		// The size of TFCard is 0, shows 0GB
		if (tfTotalSize <= 0L) {
			UNLog.debug_print(0, TAG, "refreshTFCardResp() has no tfcard");
			tfRemainSize = 0L;
			tfTotalSize = 0L;

			resetFileLists();
			adapter.notifyDataSetChanged();
			if (emptyView.getVisibility() != View.VISIBLE) {
				emptyView.setVisibility(View.VISIBLE);
			}

			if (latestPending) {// update failed! end the latest request.
				finishLatestLoad();
			}
		} else {
			if (emptyView.getVisibility() != View.GONE) {
				emptyView.setVisibility(View.GONE);
			}

			sendCmdGetFileList();// a TF card is in: the file list is refreshed
		}

		refreshSizeBar();
	}

	/**
	 * The bar shows the used share. Example: total 32000 and remain 8000 give 100.0 * 24000 /
	 * 32000 = 75, and the int cast truncates a value like 99.9 to 99. The zero check above keeps
	 * the division from running without a card.
	 */
	private void refreshSizeBar() {
		UNLog.debug_print(0, TAG, "refreshSizeBar()");
		if (tfTotalSize == 0L) {
			sizeLeftView.setText("0GB");
			sizeTotalView.setText("0GB");
			sizeProgressBar.setProgress(0);
			return;
		}

		sizeLeftView.setText(CCGlobal.getFileSizeInM2G(tfRemainSize));
		sizeTotalView.setText(CCGlobal.getFileSizeInM2G(tfTotalSize));
		sizeProgressBar.setProgress((int) (100.0 * (tfTotalSize - tfRemainSize) / tfTotalSize));
	}

	/**
	 * The reply comes back as one or more AW_cdr_get_file_list parts, which handleFileListRtn
	 * collects.
	 */
	private void sendCmdGetFileList() {
		UNLog.debug_print(0, TAG, "sendCmdGetFileList()");
		sendIOCtrlCmd(40997, 1);
	}

	/**
	 * Asks the device for a file's transfer URL. The location is encoded as UTF-8 and packed by
	 * AW_cdr_file_trans.combindContent. Unlike sendIOCtrlCmd, it reads CCGlobal.device.getSid()
	 * without a null check, so a device must be set.
	 */
	void sendCmdGetDlUrl(MediaFile file) {
		UNLog.debug_print(0, TAG, "sendCmdGetDlUrl(" + file + ")");
		String location = file.getLocation();
		byte[] location_byte = null;
		try {
			location_byte = location.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			UNLog.debug_print(3, TAG, "sendCmdGetDlUrl() error!");
			e.printStackTrace();
		}
		byte[] url_need =  UNIOCtrlDefs.AW_cdr_file_trans.combindContent(location_byte);
		// request file
		IOCtrlMessage msg = new IOCtrlMessage(CCGlobal.device.getSid(), 40999, url_need, UNIOCtrlDefs.AW_cdr_file_trans.getTotalSize());

		queueIOCtrlMessage(msg);
	}

	/**
	 * Packs the single int value with AW_cdr_set_cmd under the device session id. With no device
	 * the command is dropped after a log line, and nothing here retries it.
	 */
	private void sendIOCtrlCmd(int ioCmd, int value) {
		UNLog.debug_print(0, TAG, "sendIOCtrlMsgToDevs" + ioCmd + "," + value + ")");

		// check dev state
		if (CCGlobal.device == null) {
			UNLog.debug_print(3, TAG, "sendIOCtrlMsgToDevs() device == null");
			return;
		}
		IOCtrlMessage msg = new IOCtrlMessage(CCGlobal.device.getSid(), ioCmd, UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(value), UNIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
		queueIOCtrlMessage(msg);
	}

	/**
	 * Commands are not sent here. Each is wrapped as message 1 and handed to uiHandler, so they
	 * reach the handler in the order they were queued. A null msg is logged and dropped.
	 */
	void queueIOCtrlMessage(IOCtrlMessage msg) {
		UNLog.debug_print(0, TAG, "sendIOCtrlMsgToDevs() " + " the msg==" + msg);

		if (msg == null) {
			UNLog.debug_print(3, TAG, "sendIOCtrlMsgToDevs() error msg == null");
			return;
		}
		UNLog.debug_print(0, TAG, "sendIOCtrlMsgToDevs() type = " + msg.getIOCtrlType());
		Message message = uiHandler.obtainMessage();
		message.obj = msg;
		message.what = 1;// send the IOCtrl message
		uiHandler.sendMessage(message);
	}

	/**
	 * 0 not downloaded 1 downloading 2 downloaded
	 */
	private int getDownloadState(MediaFile file) {
		// The media directory is checked first, so a file present in both directories reports 2.
		// Only the file name is matched, not its size or content.
		int state = 0;
		String name = file.getName();
		String mediaFilePath = CCGlobal.MEDIA_DIR + "/" + name;
		File mediaFile = new File(mediaFilePath);
		if (mediaFile.exists()) {
			state = 2;
		} else {
			String downloadFilePath = CCGlobal.DOWNLOAD_DIR + "/" + name;
			File downloadFile = new File(downloadFilePath);
			if (downloadFile.exists()) {
				state = 1;
			}
		}
		return state;
	}

	/**
	 * Handle file list str.
	 * @param fileList
	 */
	private void handleFileListResp(String fileList) {
		// Rebuilds both lists from a string of ';'-separated 'name:size' entries. An entry without
		// ':' is skipped, and so is one like "A:", which splits to a single part. A size that is
		// not a decimal long makes Long.parseLong throw out of this method. Kept entries go to
		// photoFiles or videoFiles by MediaFile.getType (0 or 1); other types are left out of both
		// lists but still counted in fileCount.
		UNLog.debug_print(0, TAG, "refreshFileListResp()");
		UNLog.debug_print(0, TAG, "refreshFileListResp() filelist = \n" + fileList);

		//reset file lists
		resetFileLists();
		adapter.notifyDataSetChanged();

		//if it is null , do nothing and set empty view
		if(fileList == null || "".equals(fileList)){
			adapter.notifyDataSetChanged();
			if (emptyView.getVisibility() != View.VISIBLE) {
				emptyView.setVisibility(View.VISIBLE);
			}
			if (latestPending) {
				finishLatestLoad();
			}
			return;
		}
		
		//handle file list
		String[] files = fileList.split(";");
		fileCount = 0;
		// Reached when the string holds only separators: ";;".split(";") drops every trailing
		// empty string and returns an empty array.
		if (files.length <= 0) {
			adapter.notifyDataSetChanged();
			if (emptyView.getVisibility() != View.VISIBLE) {
				emptyView.setVisibility(View.VISIBLE);
			}

			if (latestPending) {// update failed! end the latest request.
				finishLatestLoad();
			}

			return;
		}

		if (emptyView.getVisibility() != View.GONE) {
			emptyView.setVisibility(View.GONE);
		}
		
		// Entries are walked from last to first, so the entry at the end of the device string
		// becomes index 0 of its list; handleLatestFile treats index 0 as the newest file and
		// depends on this order.
		for (int i = files.length - 1; i >= 0; i--) {
			String entry = files[i];
			if(!entry.contains(":") || "".equals(entry)){// the files[i] is not like "a.jpeg:456"
				continue;
			}
			String[] parts = entry.split(":");
			if(parts.length < 2){
				continue;
			}
			String name = parts[0];
			long size = Long.parseLong(parts[1]);
			MediaFile file = new MediaFile(name);
			file.setSize(size);
			
			switch (file.getType()) {
				case 0:// capture
					photoFiles.add(file);
					break;
				case 1:// video
					videoFiles.add(file);
					break;
				default:
					break;
			}
			fileCount++;
		}
		
		// Groups are expanded again after refilling, and the group click listener is installed on
		// every parse.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}
		expandableListView.setOnGroupClickListener(new FileGroupClickListener(this));

		adapter.notifyDataSetChanged();
		uiHandler.sendEmptyMessageDelayed(6, 500);
	}

	/**
	 * Set the baseUrl which is used to download the files.
	 */
	final void requestBaseUrl() {
		// Does not ask the device: the base URL is built from CCGlobal.DEVICE_ADDRESS with an http
		// scheme, and every list URL is rebuilt from it at once. When a latest-file request is
		// pending, it is handed to uiHandler as message 10 after 1.5 s. latestPending is then
		// cleared so the request is scheduled only once.
		UNLog.debug_print(0, TAG, "getBaseUrl()");
		
		baseUrl = "http://" + CCGlobal.DEVICE_ADDRESS;
		refreshListUrl();
		if (latestPending) {
			uiHandler.sendEmptyMessageDelayed(10, 1500);
			latestPending = false;
		}
	}

	/**
	 * Take the base url from the returned file url.
	 * 
	 * @param fileUrl
	 */
	private void handleBaseUrlResp(String fileUrl) {
		// Keeps everything before the last '/'; for example "host/dir/f.mp4" gives "host/dir". A
		// reply without '/' falls back to requestBaseUrl, which builds the base from the device
		// address instead, and waitingBaseUrl keeps its value in that case.
		UNLog.debug_print(0, TAG, "getBaseUrlRtn(" + fileUrl + ")");
		if ("".equals(fileUrl) || !fileUrl.contains("/")) {
			UNLog.debug_print(3, TAG, "getBaseUrlRtn() error " + " url error : " + fileUrl);
			requestBaseUrl();// The URL may not be correct, request again.
			return;
		}
		waitingBaseUrl = false;
		this.baseUrl = fileUrl.substring(0, fileUrl.lastIndexOf("/"));
		UNLog.debug_print(0, TAG, "getBaseUrlRtn() baseUrl = " +  this.baseUrl);
		refreshListUrl();
	}

	/**
	 * Sets each file's URL from baseUrl and its location, so it must run after requestBaseUrl().
	 */
	private void refreshListUrl() {
		UNLog.debug_print(0, TAG, "refreshListUrl()");

		refreshListUrlInList(videoFiles);
		refreshListUrlInList(photoFiles);
		uiHandler.sendEmptyMessage(8);
	}

	/**
	 * Each file's URL is baseUrl followed directly by its location. Videos also get a local
	 * thumbnail path in the title (THUMB_DIR, then the name as returned by
	 * CCGlobal.getFileNameNoEx, then .bmp) and a remote thumbnail URL in parentDir, and a
	 * thumbnail request is sent for each. Photos only get a URL.
	 */
	private void refreshListUrlInList(List<MediaFile> list) {
		UNLog.debug_print(0, TAG, "refreshListUrlInList  list = " +list);
		if (isListEmpty(list)){
			return;
		}
		
		int count = list.size();
		String url;
		String name;
		MediaFile mediaFile;
		for (int i = 0; i < count; i++) {
			mediaFile = list.get(i);
			name = mediaFile.getName();
			url = buildFileUrl(mediaFile.getLocation());
			mediaFile.setUrl(url);
			
			if(mediaFile.getType() == 1){
				//"http://192.168.100.1:80//mnt/extsd/video/.thumb/000686.mp4.bmp"
				String thumbUrl = baseUrl+File.separator+"/mnt/extsd/video/.thumb/"+CCGlobal.getFileNameNoEx(name)+".bmp";
				mediaFile.setTitle(CCGlobal.THUMB_DIR+File.separator+CCGlobal.getFileNameNoEx(name)+".bmp");
				mediaFile.setParentDir(thumbUrl);
				sendGetThumbnail(mediaFile);
			}
			UNLog.debug_print(0, TAG, "url = " + mediaFile.getUrl());
		}
		UNLog.debug_print(0, TAG, " the list has listed");
	}
	
	/**
	 * Skips the request when the local thumbnail file named by the title already exists, so the
	 * device is asked only for thumbnails not yet on the phone. The reply is parsed as
	 * AW_cdr_get_thumbnail in handleRefreshMsgCallBack, which starts the download. CCGlobal.device
	 * must be set here as well.
	 */
	private void sendGetThumbnail(MediaFile mediaFile) {
		UNLog.debug_print(0, TAG, "handleSendGetThumbNail() file = " + mediaFile.getName());
		File file = new File(mediaFile.getTitle());
		if(file.exists()){
			return ;
		}
		byte[] path_byte = null;
		try {
			path_byte = mediaFile.getLocation().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			UNLog.debug_print(3, TAG, "handleSendGetThumbNail() path 2 byte[] error!");
			e.printStackTrace();
		}
		byte[] path_need = UNIOCtrlDefs.AW_cdr_get_thumbnail.combindContent(path_byte);
		// get thumbnail
		IOCtrlMessage msg = new IOCtrlMessage(CCGlobal.device.getSid(), 41032, path_need, UNIOCtrlDefs.AW_cdr_get_thumbnail.getTotalSize());
		queueIOCtrlMessage(msg);
	}

	/**
	 * Plain concatenation with no separator added: base "b" and location "/x.mp4" give "b/x.mp4",
	 * while a location without a leading slash is joined straight onto the base.
	 */
	private String buildFileUrl(String name) {
		UNLog.debug_print(0, TAG, "setFileName2Base64 name = " + name);
		return baseUrl + name;
	}

	/**
	 * Callback methods
	 **/
	public void onCtrlReturnMsg(IOCtrlReturnMsg rtnMsg) {
		// Replies are ignored when no device is set, because several of the reply handlers read
		// CCGlobal.device.
		UNLog.debug_print(0, TAG, "refreshMsgCallBack() rtnMsg = " + rtnMsg);
		if (CCGlobal.device == null) {
			UNLog.debug_print(3, TAG, "refreshMsgCallBack() device == null");
			return;
		}
		// The reply is handed to uiHandler as message 2, so handleRefreshMsgCallBack runs on the
		// handler's thread rather than the caller's.
		Message message = uiHandler.obtainMessage();
		message.what = 2;// handle the returned message
		message.obj = rtnMsg;
		uiHandler.sendMessage(message);
	}

	final void downloadSosFile() {
		UNLog.debug_print(0, TAG, "downloadSosFile()");
	}
	/**
	 * Collects file-list parts. A part with currentIndex 0 starts a new list and drops any earlier
	 * parts, and the part whose currentIndex is totalCnt - 1 triggers the join. Example: with
	 * totalCnt 3, parts 0, 1 and 2 arrive and are joined on 2; with totalCnt 1 the single part
	 * both resets and completes. Parts are kept in arrival order, not sorted by index.
	 */
	private void handleFileListRtn(UNIOCtrlDefs.AW_cdr_get_file_list filelist) {
		
		UNLog.debug_print(0, TAG, "handleFileListRtn = " + filelist);
		
		if(fileListParts == null){
			fileListParts = new ArrayList<UNIOCtrlDefs.AW_cdr_get_file_list>();
		}
		if(filelist.currentIndex == 0){
			UNLog.debug_print(0, TAG, "handleFileListRtn currentIndex = 0");
			if(fileListParts.size() > 0){
				fileListParts.clear();
			}
		}
		fileListParts.add(filelist);
		
		if(filelist.currentIndex == (filelist.totalCnt - 1)){
			UNLog.debug_print(0, TAG, "handleFileListRtn currentIndex = filelist.totalCnt - 1");
			combineFileList(fileListParts);
		}
	}
	/**
	 * Each part's bytes are decoded as UTF-8 and trimmed before appending, and String.trim drops
	 * every char up to U+0020 at both ends, NUL padding included. Parts are joined with no
	 * separator between them. The parts stay in fileListParts after the join until the next part 0
	 * clears them.
	 */
	private void combineFileList(
			ArrayList<UNIOCtrlDefs.AW_cdr_get_file_list> parts) {
		UNLog.debug_print(0, TAG, "combineFileList");
		if(parts == null){
			UNLog.debug_print(3, TAG, "combineFileList parts == null");
			return;
		}
		StringBuffer fileListStr = new StringBuffer();
		int size = parts.size();
		for(int i =0;i<size;i++){
			UNIOCtrlDefs.AW_cdr_get_file_list part = parts.get(i);
			try {
				fileListStr.append(new String(part.filelist,"UTF-8").trim());
			} catch (UnsupportedEncodingException e) {
				UNLog.debug_print(0, TAG, "combineFileList new String() error");
				e.printStackTrace();
			}
		}
		UNLog.debug_print(0, TAG, "combineFileList  fileListStr = " + fileListStr.toString());
		handleFileListResp(fileListStr.toString());
	}
	/**
	 * Branches on the reply's IOCtrl type, and types not listed are ignored. The capacity reply
	 * continues in refreshTFCardResp and file-list parts in handleFileListRtn; card inserted or
	 * removed shows a message and starts a new refresh.
	 */
	void handleRefreshMsgCallBack(IOCtrlReturnMsg msg) {
		UNLog.debug_print(0, TAG, "handleRefreshMsgCallBack()  type  == " + msg.getIOCTRLType());
		switch (msg.getIOCTRLType()) {
			case 841:// timeout reconnect response
				UNLog.debug_print(3, TAG, "AW_IOTYPE_USER_IPCAM_TIMEOUT_RECONNECT_RESP");
				sendIOCtrlCmd(41022, 1);
				break;
			case 12289:
				// Leaving download mode here also clears both selection lists through setDownMode.
				sendCmdStartPreview();
				setDownMode(false);
				break;
			case 40998:// file list response
				UNIOCtrlDefs.AW_cdr_get_file_list filelist = new UNIOCtrlDefs.AW_cdr_get_file_list(msg.getData());
				handleFileListRtn(filelist);
				break;
			case 41000:// response for request file
				UNLog.debug_print(0, TAG, "sendIOCtrlResp() NAT_CMD_REQUEST_FILE_RESP");
				UNIOCtrlDefs.AW_cdr_file_trans filetrans = new UNIOCtrlDefs.AW_cdr_file_trans(msg.getData());
				String fileUrl = "";
				try {
					fileUrl = new String(filetrans.url, "UTF-8").trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The reply is a file's URL; baseUrl is only taken from it by handleBaseUrlResp.
				if (!"".equals(fileUrl) && waitingBaseUrl) {
					handleBaseUrlResp(fileUrl);
				}
				UNLog.debug_print(0, TAG, "sendIOCtrlResp() NAT_CMD_REQUEST_FILE_RESP URL = " + fileUrl);
				break;
			case 41003:// check TF card response
				UNLog.debug_print(0, TAG, "sendIOCtrlResp() NAT_CMD_CHECK_TF_CARD_RESP");
				UNIOCtrlDefs.AW_cdr_tf_capacity tfcapacity = new UNIOCtrlDefs.AW_cdr_tf_capacity(msg.getData());
				UNLog.debug_print(0, TAG, "NAT_CMD_CHECK_TF_CARD_RESP capacity = " + tfcapacity);
				// The capacity is stored on the shared device object first, because
				// refreshTFCardResp reads it back from there.
				CCGlobal.device.setTfRemain(tfcapacity.remain);
				CCGlobal.device.setTfTotal(tfcapacity.total);
				refreshTFCardResp();
				break;
			case 41033:// get thumbnail response
				UNIOCtrlDefs.AW_cdr_get_thumbnail videothmb = new UNIOCtrlDefs.AW_cdr_get_thumbnail(msg.getData());
				String thumbnailpath="";
				try {
					thumbnailpath = new String(videothmb.path,"UTF-8").trim();
					UNLog.debug_print(0, TAG, "test get thumbnail ---------------! " + thumbnailpath);
				} catch (UnsupportedEncodingException e) {
					UNLog.debug_print(3, TAG, "NAT_CMD_GET_THUMBNAIL_RESP thumbnail error 2 string!");
					e.printStackTrace();
				}
				// The returned path is wrapped in a MediaFile only to take its name and location.
				// The file is downloaded from baseUrl plus '/' plus that location into THUMB_DIR
				// under that name.
				MediaFile mfile = new MediaFile(thumbnailpath);
				String url = baseUrl+"/"+mfile.getLocation();
				
				UNLog.debug_print(0, TAG," url == " +url);
				 
				String path = CCGlobal.THUMB_DIR;
				
				UNLog.debug_print(0, TAG," path  ==" +path);
				 
				UNDLFile  thumbFile = new UNDLFile(mfile.getName(),url,path,0);
				UNDLTool.getInstance().downloadFile(thumbFile);
				break;
			case 41050:// TF card inserted
				showMessage(getResources().getString(R.string.tfcard_inserted),true);
				uiHandler.sendEmptyMessage(0);// update TFCard
												// size bar.
				break;
			case 41051:// TF card removed
				showMessage(getResources().getString(R.string.tfcard_removed),false);
				uiHandler.sendEmptyMessage(0);// update TFCard
												// size bar.
				break;
			default:
				break;
		}
	}

	/**
	 * Set the mode of the FileListAdapter
	 */
	public void setEditMode(boolean isEdit) {
		// Turning edit mode off also clears the editing flag on each selected file and empties
		// selectedFiles. selectedDownFiles and the checked flags are left to setDownMode.
		UNLog.debug_print(0, TAG, "setEditMode() isEdit == " + isEdit);
		if (isEdit) {
			adapter.setCheckable(isEdit);
			
		} else {
			adapter.setCheckable(isEdit);
			if (selectedFiles != null && selectedFiles.size() > 0) {
				UNLog.debug_print(3, TAG, "setEditMode() selectedFiles = " + selectedFiles);
				int size = selectedFiles.size();
				for (int i = 0; i < size; i++) {
					selectedFiles.get(i).setEditing(false);
				}
				selectedFiles.clear();
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	public void setDownMode(boolean isEdit) {
		// Switches the adapter's edit mode, which the download callbacks also toggle.
		UNLog.debug_print(0, TAG, "setDownMode() isEdit == " + isEdit);
		if (isEdit) {
			adapter.setEditMode(isEdit);
		} else {
			adapter.setEditMode(isEdit);
			if (selectedDownFiles != null && selectedDownFiles.size() > 0) {
				int size = selectedDownFiles.size();
				for (int i = 0; i < size; i++) {
					selectedDownFiles.get(i).setChecked(false);
				}
				selectedDownFiles.clear();
				// selectedDownFiles is static and shared by all instances, and clearing it here
				// also empties this instance's selectedFiles (null while this instance selected nothing).
				if (selectedFiles != null)
					selectedFiles.clear();
					
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Opens the clicked file in its viewer, or in edit mode selects or deselects it.
	 */
	void onChildClickOpt(boolean adapterMode, Boolean downloading, MediaFile file, int childPosition) {
		// Outside edit mode the downloading argument shadows the static field. When it is true,
		// the call only shows the leave-download dialog for a checked file, or a busy message for
		// any other file. Otherwise photos open SCShowPhotosActivity and all other types
		// SCPlayDevMp4Activity, with the whole list's names and paths plus the clicked position.
		UNLog.debug_print(0, TAG, "onChildClickOpt  childPosition == " + childPosition);
		Intent intent;
		if (!adapterMode) {
			List<MediaFile> list;
			if (downloading) {
				if (file.isChecked()) {
					showWiFiChangeDialog();
				} else {
					showMessage(getResources().getString(R.string.file_downloading), false);
					UNLog.debug_print(0, TAG, " other file is loading.....");
				}
				return;
			}
			
			// Here type is 1 for photos and 0 for videos, and it only chooses how paths are built
			// below.
			int type;
			long file_size = file.getSize();
			if (file.getType() == 0) {
				intent = new Intent(getActivity(), SCShowPhotosActivity.class);
				list = photoFiles;
				
				UNLog.debug_print(0, TAG, " file_size = " + file_size + " photo  list" + list);
				
				type = 1;
			} else {
				intent = new Intent(getActivity(), SCPlayDevMp4Activity.class);
				list = videoFiles;
				type = 0;
			}

			//assemble the url array to play
			int count = list.size();
			String paths[] = new String[count];// the urls list
			String names[] = new String[count];// the name list
			MediaFile mfile;
			// Photos prefer a local copy: the partial copy in DOWNLOAD_DIR, then the finished copy
			// in MEDIA_DIR, else the device URL. Videos always use the device URL.
			for (int i = 0; i < count; i++) {
				mfile = list.get(i);
				names[i] = mfile.getName();
				if (type != 0) {// 0:nodownload 1:downloading 2:Downloaded
					if (getDownloadState(mfile) == 1) {
						paths[i] = "file:///" + CCGlobal.DOWNLOAD_DIR + "/" + mfile.getName();
					} else if (getDownloadState(mfile) == 2) {
						paths[i] = "file:///" + CCGlobal.MEDIA_DIR + "/" + mfile.getName();
					} else {
						paths[i] = mfile.getUrl();
					}
				} else {// play realtime
					paths[i] = mfile.getUrl();
				}
			}
			
			//nothing to open
			if(paths==null||paths.length<=0){
				return ;
			}
			//the viewer starts at the clicked file
			intent.putExtra("param_names", names);
			intent.putExtra("param_urls", paths);
			intent.putExtra("param_index", childPosition);
			
			// Only videos not yet on the phone are gated by size, with both sizes cut to whole MB
			// by integer division. Example: a 150 MB video with 240 MB free leaves 90, which is at
			// most 100, so it is refused. A 250 MB video is refused first by the 200 MB limit.
			int state = getDownloadState(file);
			// if the file is video,not downloaded
			if (file.getType() == 1 && state == 0) {
				int left_size = (int) (LocalFileFragment.availableBytes / 1024 / 1024);
				file_size = file_size / 1024 / 1024;
				left_size = left_size - (int) file_size;
				
				UNLog.debug_print(3, TAG, "file_size = " +  (int)file_size 
						+ " left-size = "
						+ (int)(LocalFileFragment.availableBytes / 1024 / 1024)
						+ "   cha = " + left_size);
				
				if (file_size > 200) {
					UNLog.debug_print(3, TAG, "over 200M file,please download first！");
					showMessage(getResources().getString(R.string.big_file_over_200M), false);
					return;
				}
				if (left_size <= 100) {
					UNLog.debug_print(3, TAG, "TOO BIG File！");
					showMessage(getResources().getString(R.string.big_file_storage_notenougth), false);
					return;
				}
			}
			
			// Any running download is stopped before the viewer starts.
			UNDLTool.getInstance().onStopDownload();
			startActivity(intent);
			return ;
		}
		
		//edit mode
		if (selectedFiles == null) {
			selectedFiles = new ArrayList<MediaFile>();
			selectedDownFiles = new ArrayList<MediaFile>();
		}
		
		if (file.isEditing()) {
			file.setEditing(false);
			file.setChecked(false);
			selectedFiles.remove(file);
			selectedDownFiles.remove(file);
			
		} else {
			file.setEditing(true);
			file.setChecked(true);
			selectedFiles.add(file);
			selectedDownFiles.add(file);
			
		}
		// Example: with fileCount 5, selecting the fifth file reports (5, true), and removing one
		// then reports (4, false).
		if (fileCount == selectedFiles.size()) {
			listener.onSelectionChanged(selectedFiles.size(), true);
		} else {
			listener.onSelectionChanged(selectedFiles.size(), false);
		}
		
		adapter.notifyDataSetChanged();
		return;
	}

	/**
	 * Get the photo url list
	 */
	private String[] getPhotoUrls() {// realtime
		// Returns null, not an empty array, when there are no photos.
		UNLog.debug_print(0, TAG, "getPhotoUrls()");

		String photoUrls[] = null;
		if (photoFiles != null && photoFiles.size() > 0) {
			int count = photoFiles.size();
			photoUrls = new String[count];
			for (int i = 0; i < count; i++) {
				photoUrls[i] = photoFiles.get(i).getUrl();
			}
		} else {
			UNLog.debug_print(0, TAG, "getPhotoUrls() photoFiles is NULL ! ");
		}

		return photoUrls;
	}

	/**
	 * Selects all files in edit mode.
	 */
	public void chooseAllRtn() {
		// Rebuilds selectedFiles from scratch with every video and photo, marks each as editing,
		// and reports the new count.
		UNLog.debug_print(0, TAG, "chooseAllRtn()");
		if (selectedFiles == null) {
			selectedFiles = new ArrayList<MediaFile>();
		} else {
			selectedFiles.clear();
		}
		setAllFileListChoose(true);
		listener.onChooseAllChanged(selectedFiles.size());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clears the editing flag on every file and empties selectedFiles. The checked flags are not
	 * touched.
	 */
	public void disChooseAllRtn() {
		UNLog.debug_print(0, TAG, "disChooseAllRtn()");
		if (selectedFiles == null) {
			selectedFiles = new ArrayList<MediaFile>();
		} else {
			selectedFiles.clear();
		}
		setAllFileListChoose(false);
		listener.onChooseAllChanged(0);
		adapter.notifyDataSetChanged();
	}

	private void setAllFileListChoose(boolean isChecked) {
		UNLog.debug_print(0, TAG, "setAllFileListChoose(" + isChecked + ")");
		setListChoose(isChecked, videoFiles);
		setListChoose(isChecked, photoFiles);
	}

	private void setListChoose(boolean isChecked, List<MediaFile> list) {
		UNLog.debug_print(0, TAG, "setListChoose()");
		if (list != null && list.size() > 0) {
			int size = list.size();
			MediaFile file;
			for (int i = 0; i < size; i++) {
				file = list.get(i);
				file.setEditing(isChecked);
				if (isChecked) {
					selectedFiles.add(file);
				}
			}
		} else {
			UNLog.debug_print(0, TAG, "setListChoose() list = null || size <=0");
		}
	}

	/**
	 * Leaves checkable mode before acting on selectedFiles. Before downloading, UNDLTool's cancel
	 * state and pending runnables are cleared; values other than 2 and 4 only leave checkable
	 * mode.
	 */
	public void onChildClickConfirm(int operate) {

		UNLog.debug_print(0, TAG, "onChildClickConfirm(" + operate + ")");
		adapter.setCheckable(false);
		adapter.notifyDataSetChanged();
		switch (operate) {
			case 4:// delete
				deleteSelected();
				break;
			case 2:// download
				UNDLTool.getInstance().clearCancel();
				UNDLTool.getInstance().cleanRunnables();
				downloadSelected();
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Free space of the external storage root, computed as available blocks times block size and
	 * also stored in availableBytes. Example: 1000 blocks of 4096 bytes give 4096000.
	 */
	public Long getAvailableSize(){
		
        //取得sdcard文件路径
        File path = Environment.getExternalStorageDirectory();  
        StatFs stat = new StatFs(path.getPath());
        //获取block的SIZE
        long blockSize = stat.getBlockSize();
         //获取BLOCK数量
        //availableBlocks可用Block数
        long availableBlocks = stat.getAvailableBlocks();
        //Byte
        availableBytes = availableBlocks * blockSize;
        return availableBytes ;
	}
	/**
	 * Download the selected files.
	 */
	private void downloadSelected() {
	    // The running total is checked after each file is added, against free space minus a fixed
	    // 204857600-byte margin, so the loop stops at the first file that pushes it over. Example:
	    // with 1000000000 bytes free the limit is 795142400. Past the limit nothing downloads and
	    // both modes are left; otherwise a DownloadRunnable runs on a new thread.
	    downloadBytes = 0;
		UNLog.debug_print(0, TAG, "downloadOpt()");
		if (selectedFiles != null && selectedFiles.size() > 0) {
			for(int i = 0; i < selectedFiles.size(); i++) {
				downloadBytes += selectedFiles.get(i).getSize();//Bytes
				
				UNLog.debug_print(0, TAG, "the files_size is ==== " + (downloadBytes/1024/1024)+"M");
				
				Long local_size_left = getAvailableSize();
				
				UNLog.debug_print(0, TAG, " the local_size_left==" + local_size_left/1024/1024 + "M");
				
				if (downloadBytes >= local_size_left - 204857600L) {
						UNLog.debug_print(3, TAG, "no more localsize");
						showMessage(getResources().getString(R.string.big_file_storage_notenougth_download_fail), false);
						setEditMode(false);
						setDownMode(false);
						return;
				}
			}
			new Thread(new DownloadRunnable(this)).start();
		} else {
			UNLog.debug_print(3, TAG, "downloadOpt() selectedFiles == null!");
		}

	}
	



	/**
	 * Delete files.
	 */
	private void deleteSelected() {
		// With a non-empty selection, the loading dialog is shown before message 4 is posted. The
		// delete work itself is started by handleDeleteFiles on its own thread.
		UNLog.debug_print(0, TAG, "deleteOpt()");

		if (selectedFiles == null || selectedFiles.size() <= 0) {
			UNLog.debug_print(0, TAG, "deleteOpt() count == 0");
			return;
		}

		showDeleteLoadingView();
		uiHandler.sendEmptyMessage(4);// handle delete files
	}

	final void handleDeleteFiles() {
		UNLog.debug_print(0, TAG, "handleDeleteFiles()");

		new Thread(new DeleteFilesRunnable(this)).start();
	}

	/**
	 * Reads the selection size before clearing it, then schedules a refresh after 1 s. When 10 or
	 * more files were deleted, a second refresh follows after 3 s.
	 */
	final void onDeleteFinished() {
		UNLog.debug_print(0, TAG, "deleteOptEnd()");
		dismissDeleteLoadingView();

		int size = selectedFiles.size();
		if (selectedFiles != null && selectedFiles.size() > 0) {
			selectedFiles.clear();
		}
		Toaster.show(getActivity(), getResources().getString(R.string.file_delete_ok), true);
		uiHandler.sendEmptyMessageDelayed(0, 1000);
		if (size >= 10) {
			uiHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	/**
	 * The dialog is created once and reused. It cannot be cancelled by the user, so it stays up
	 * until dismissDeleteLoadingView.
	 */
	private void showDeleteLoadingView() {
		UNLog.debug_print(0, TAG, "showDeleteLoadingView()");
		if (deleteLoadingDialog == null) {
			deleteLoadingDialog = new LoadingDialog(getActivity(), R.style.confirm_dialog);
		}
		deleteLoadingDialog.show();
		deleteLoadingDialog.setLoading(true);
		deleteLoadingDialog.setCancelable(false);
		deleteLoadingDialog.setContent(getResources().getString(R.string.file_deleting));
	}

	private void dismissDeleteLoadingView() {
		UNLog.debug_print(0, TAG, "dismissDeleteLoadingView()");
		if (deleteLoadingDialog != null && deleteLoadingDialog.isShowing()) {
			deleteLoadingDialog.dismiss();
		}
	}

	/**
	 * Load the file list, then show the latest file.
	 */
	public void loadLatestFile() {
		// Shows a non-cancelable loading dialog and schedules a refresh after 200 ms.
		// latestPending then travels with the refresh chain until the list is ready or found
		// empty.
		UNLog.debug_print(0, TAG, "loadinglatestFile");
		showLatestLoadingDialog();

		uiHandler.sendEmptyMessageDelayed(0, 200);

		latestPending = true;
	}

	private void showLatestLoadingDialog() {
		UNLog.debug_print(0, TAG, "showloadingLatestDialog()");
		if (latestLoadingDialog == null) {
			latestLoadingDialog = new SimpleLoadingDialog(getActivity(), R.style.confirm_dialog);
		}
		latestLoadingDialog.show();
		latestLoadingDialog.setLoading(true);
		latestLoadingDialog.setCancelable(false);
		latestLoadingDialog.setContent(getResources().getString(R.string.file_loading));
	}

	private void dismissLatestLoadingDialog() {
		UNLog.debug_print(0, TAG, "dismissloadingLatestDialog()");
		if (latestLoadingDialog != null && latestLoadingDialog.isShowing()) {
			latestLoadingDialog.dismiss();
		}
	}

	/**
	 * Enter photo view or video view for the latest file according to
	 * name
	 */
	final void handleLatestFile() {
		UNLog.debug_print(0, TAG, "handleLatestFile()");
		String firstCaptureName;
		String firstVideoName = "";
		if (videoFiles != null && videoFiles.size() > 0) {
			firstVideoName = videoFiles.get(0).getName();
			UNLog.debug_print(0, TAG, "handleLatestFile() firstVideoName2 = " + firstVideoName);
		}
		if (photoFiles != null && photoFiles.size() > 0) {
			firstCaptureName = photoFiles.get(0).getName();
			UNLog.debug_print(0, TAG, "handleLatestFile() firstCaptureName2 = " + firstCaptureName);
		} else {
			firstCaptureName = "";
		}
		// Names are compared as strings, and the greater name counts as the newest. On a tie, or
		// when there are no photos, the video list is used; with no video either, nothing opens.
		if (firstCaptureName.compareTo(firstVideoName) > 0) {
			UNLog.debug_print(0, TAG, "handleLatestFile() compared find latest capture file");
			// The dialog is dismissed and latestPending cleared before the viewer opens.
			// onChildClickOpt is then called as a normal, non-edit, non-downloading click on index
			// 0.
			resetLatestState();
			onChildClickOpt(false, false, photoFiles.get(0), 0);// the photo opens full screen
		} else if (isListEmpty(videoFiles)) {
			resetLatestState();
		} else {
			UNLog.debug_print(0, TAG, "handleLatestFile() compared find latest video file");
			resetLatestState();
			onChildClickOpt(false, false, videoFiles.get(0), 0);
		}
	}

	/**
	 * Shared end of a latest-file request; finishLatestLoad only calls this.
	 */
	private void resetLatestState() {
		latestPending = false;
		dismissLatestLoadingDialog();
	}

	private void finishLatestLoad() {
		resetLatestState();
	}

	/**
	 * Linear search that returns the first file whose name equals name, or null for a null or
	 * empty list or no match.
	 */
	private MediaFile findFileByName(List<MediaFile> list, String name) {
		if (list != null && list.size() > 0) {
			int count = list.size();
			MediaFile file;
			for (int i = 0; i < count; i++) {
				file = list.get(i);
				if (file.getName().equals(name)) {
					return file;
				}
			}

			return null;
		} else {
			return null;
		}
	}

	/**
	 * Post the msg to the UI handler to be shown
	 * @param message
	 * @param isSuccess
	 */
	void showMessage(String message, boolean isSuccess) {
		// Messages are dropped while AppState.active is false or this fragment is stopped.
		// Otherwise they go to uiHandler as message 7, with arg1 1 for success and 0 otherwise.
		if (!AppState.active || paused){
			return;
		}
		Message msg = uiHandler.obtainMessage();
		msg.what = 7;// show message
		msg.obj = message;
		msg.arg1 = isSuccess ? 1 : 0;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Task that requests a file list refresh.
	 */
	class UpdateDataTask extends AsyncTask<Void, Void, String> {
		/**
		 * In offline mode only the offline message is posted. Returning null still reaches
		 * onPostExecute, so refreshList.onRefreshComplete runs either way.
		 */
		@Override
		protected String doInBackground(Void... params) {
			UNLog.debug_print(0, TAG, "UpdateDataTask doInBackground");
			if (CCGlobal.isOffLineMode) {
				showMessage(getResources().getString(R.string.device_offline), false);
				return null;
			}

			try {
				uiHandler.sendEmptyMessage(0);
				// The 1.5 s pause delays onPostExecute, so refreshList.onRefreshComplete() runs only after the
				// refresh request has been queued.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			refreshList.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Register a receiver for the refresh file list action.
	 */
	private void registerRefreshReceiver() {
		// Listens for REFRESH_ACTION broadcasts through the host activity. The receiver object is
		// kept so unregRefreshReceiver can remove it.
		UNLog.debug_print(0, TAG, "registerRefreshReceiver()");
		refreshReceiver = new RefreshReceiver(this);
		IntentFilter filter  = new IntentFilter(REFRESH_ACTION);
		getActivity().registerReceiver(refreshReceiver, filter);
	}

	private void unregRefreshReceiver() {
		UNLog.debug_print(0, TAG, "unregRefreshReceiver()");
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
	}

	@Override
	public void downloadSuccessRtn(String filename) {
		// Closes the leave-download dialog if it is open, resets the adapter's download display
		// and tells the listener. The success message is skipped for names containing "bmp", which
		// are thumbnails.
		UNLog.debug_print(0, TAG, "downloadSuccessRtn():" + filename);
		if(wifiChangeDialog!=null && wifiChangeDialog.isShowing()){
			wifiChangeDialog.dismiss();
		}
		adapter.setEditMode(false);
		adapter.setDownloadingName("");
		adapter.setDownloadProgress(0);
		adapter.notifyDataSetChanged();
		listener.onDownloadFinished();
		if(!filename.contains("bmp"))
			showMessage(filename+ getResources().getString(R.string.file_download_success), true);
	}

	@Override
	public void downloadFailRtn(String filename) {
		// Fail and cancel share the same reset: the start-preview command, downloading cleared,
		// and the adapter's download display reset.
		UNLog.debug_print(0, TAG, "downloadFailRtn() filename ==" +filename);
		sendCmdStartPreview();
		if(downloading){
			downloading = false;
		}
		adapter.setEditMode(false);
		adapter.setDownloadingName("");
		adapter.setDownloadProgress(0);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void downloadCancelRtn(String filename) {
		UNLog.debug_print(0, TAG, "downloadCancelRtn() filename ==" + filename);
		sendCmdStartPreview();
		if(downloading){
			downloading = false;
		}
		adapter.setEditMode(false);
		adapter.setDownloadingName("");
		adapter.setDownloadProgress(0);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void downloadProgressRtn(String filename, float range) {
		// Every progress report marks downloading and passes the current name and progress value
		// to the adapter.
		UNLog.debug_print(0, TAG, "downloadProgressRtn() filename =="+filename);
		if(!downloading){
			downloading = true;
		}
		adapter.setDownloadingName(filename);
		adapter.setDownloadProgress(range);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void downloadStartRtn(String filename) {
		UNLog.debug_print(0, TAG, "downloadStartRtn() filename ==" +filename);
		// Names containing "bmp" are thumbnail downloads. They leave downloading false, so
		// fetching thumbnails never blocks refreshFileList.
		if(!filename.contains("bmp")){
			if(!downloading){
				downloading = true;
			}
		}else{
			downloading=false;
		}
		adapter.setEditMode(true);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void downloadallSuccess(String filename) {
		handleDownloadAllFile(filename);
	}
	
	private void handleDownloadAllFile(String filename) {
		// For non-thumbnail names, message 11 is posted after 1.5 s and the start-preview command
		// is sent; thumbnails skip both.
		UNLog.debug_print(0, TAG, "handleDownLoadAllfile");
		if(!filename.contains("bmp")){
			uiHandler.sendEmptyMessageDelayed(11, 1500);
			sendCmdStartPreview();
		}
		if(downloading){
			downloading = false;
		}
		// Leaving download mode also clears both selection lists through setDownMode.
		setDownMode(false);
	}
	public void showWiFiChangeDialog(){
		// Not shown while SCSettingActivity.factoryResetting is set. The dialog is built once on
		// the listener's activity, and its text and button listeners are set each time it opens
		// from hidden.
		UNLog.debug_print(0, TAG, "showWiFiChangeDialog()");
		if(SCSettingActivity.factoryResetting){
			return;
		}
		if(wifiChangeDialog==null){
			wifiChangeDialog = new ConfirmDialog(listener.getActivity(), R.style.confirm_dialog);
		}
		if(!wifiChangeDialog.isShowing()){
			wifiChangeDialog.show();
			wifiChangeDialog.setCancelable(false);
			wifiChangeDialog.setContent("文件正在下载 你确定要退出吗 ？");
			wifiChangeDialog.setConfirmClickListener(confirmDownloadListener);
			wifiChangeDialog.setCancelClickListener(cancelDownloadListener);
		}
	}
	
	/**
	 * Stops UNDLTool, drops its queued runnables, clears downloading, closes the dialog and tells
	 * the listener the download ended.
	 */
	private View.OnClickListener cancelDownloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UNLog.debug_print(0,TAG,"cancelDownloadListener-----onClick ");
			UNDLTool.getInstance().onStopDownload();
			UNDLTool.getInstance().cleanRunnables();
			downloading = false;
			wifiChangeDialog.dismiss();
			listener.onDownloadFinished();
		}
	};
	/**
	 * Also stops UNDLTool and drops its runnables, then only closes the dialog; downloading keeps
	 * its value and the listener is not called.
	 */
	private View.OnClickListener confirmDownloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UNLog.debug_print(0,TAG,"confirmDownloadListener-----onClick ");
			UNDLTool.getInstance().onStopDownload();
			UNDLTool.getInstance().cleanRunnables();
			wifiChangeDialog.dismiss();
		}
	};
}
