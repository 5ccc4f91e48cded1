/*
 * Backs a two-level list of media files with at most two groups: recordings first, then photos,
 * and each group exists only while its list is non-empty. Group count, titles, child counts and
 * child lookup all walk the two lists in that same order, so positions shift: with no recordings,
 * photos become group 0. Each child row shows name, size, a video tag, an optional check mark, a
 * download marker while FileDevFragment.downloading is set, and a status line and thumbnail chosen
 * by where a local copy of the file exists. The setters only store values; nothing here calls
 * notifyDataSetChanged, so changes show once rows are rebound.
 */
package com.lorrinia.sport.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lorrinia.sport.R;
import com.lorrinia.sport.filedev.FileDevFragment;
import com.lorrinia.sport.model2.MediaFile;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

import java.io.File;
import java.util.List;

public class FileExpandableListAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "FileExpendableListAdapter";
	private Context context;
	private LayoutInflater inflater;
	public List<MediaFile> recordFiles;
	public List<MediaFile> photoFiles;
	/**
	 * Name of the file whose row shows the in-progress text instead of its usual status line; null
	 * matches no row.
	 */
	private String downloadingName;
	/**
	 * Fraction of the download done; it is multiplied by 100 before formatting, so 0.25 is passed
	 * as 25.0.
	 */
	private float downloadProgress;
	/**
	 * Static, so every adapter instance shares one value; each constructor resets it to false, and
	 * setEditMode changes it for all instances.
	 */
	private static boolean editMode = false;
	private boolean checkable = false;
	/**
	 * Rebound on every getChildView or getGroupView call; it only means anything during that call.
	 */
	private ChildViewHolder childHolder;
	private GroupViewHolder groupHolder;
	private MediaFile currentFile;
	public static class ChildViewHolder {
		private RelativeLayout background;
		private ImageView icon;
		private ImageView videoTag;
		private TextView nameView;
		private TextView sizeView;
		private TextView progressView;
		private ImageView checkView;
		private ImageView downloadOpt;
	}
	public static class GroupViewHolder {
		private TextView titleView;
	}
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	public FileExpandableListAdapter(Context context,List<MediaFile> recordFiles,List<MediaFile> photoFiles){
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.recordFiles = recordFiles;
		this.photoFiles = photoFiles;
		editMode = false;
		
		this.imageLoader = ImageLoader.getInstance();
		// Every missing, loading or failed thumbnail shows default_icon. Images are cached in
		// memory and on disk, and a corner radius of 0 leaves them square.
		this.displayOptions = new DisplayImageOptions.Builder()
									.showImageOnLoading(R.drawable.default_icon)
									.showImageForEmptyUri(R.drawable.default_icon)
									.showImageOnFail(R.drawable.default_icon)
									.cacheInMemory(true)
									.cacheOnDisk(true)
									.displayer(new RoundedBitmapDisplayer(0))
									.build();
	}

	public String getDownloadingName() {
		return downloadingName;
	}
	public void setDownloadingName(String downloadingName) {
		this.downloadingName = downloadingName;
	}
	public float getDownloadProgress() {
		return downloadProgress;
	}
	public void setDownloadProgress(float downloadProgress) {
		this.downloadProgress = downloadProgress;
	}
	public boolean isCheckable() {
		return checkable;
	}
	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}
	//===========================SUPER METHODS==================
	@Override
	public Object getChild(int groupPosition, int childPosition) {		
		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0, which fits hasStableIds returning false.
		return 0;
	}

	
	@SuppressLint("NewApi")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row inflates its views once and stores the holder as the tag; a recycled row
		// reuses that holder instead of calling findViewById again.
		childHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.file_child_item, null);
			childHolder = new ChildViewHolder();
			childHolder.background = (RelativeLayout)convertView.findViewById(R.id.file_child_bg);
			childHolder.icon = (ImageView)convertView.findViewById(R.id.file_child_icon);
			childHolder.videoTag = (ImageView)convertView.findViewById(R.id.file_child_videotag);
			childHolder.nameView = (TextView)convertView.findViewById(R.id.file_child_name);
			childHolder.sizeView = (TextView)convertView.findViewById(R.id.file_child_size);
			childHolder.progressView = (TextView)convertView.findViewById(R.id.file_child_progress);
			childHolder.checkView = (ImageView)convertView.findViewById(R.id.file_child_check);
			childHolder.downloadOpt = (ImageView)convertView.findViewById(R.id.file_down_opt);
			convertView.setTag(childHolder);
		}else{
			childHolder = (ChildViewHolder)convertView.getTag();
		}
		// The last child of a group gets its own background selector; every other row gets the
		// standard one.
		if(isLastChild){
			childHolder.background.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.file_last_item_bg_selector));
		}else{
			childHolder.background.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.file_item_bg_selector));
		}
		// May be null when the group position matches no list; such a row is returned without
		// being rebound.
		currentFile = getChildItem(groupPosition, childPosition);
		if(currentFile != null){
			childHolder.nameView.setText(currentFile.getName());
			childHolder.sizeView.setText(CCGlobal.getFileSizeInByte2M(currentFile.getSize()));
			childHolder.videoTag.setVisibility(View.VISIBLE);
			// Type 0 rows hide the video tag and are the only rows given a thumbnail below.
			if(currentFile.getType() == 0){
				childHolder.videoTag.setVisibility(View.GONE);
			}
			// In checkable mode the mark shows item_checked for files whose isEditing is true and
			// item_check otherwise.
			if(checkable){
				childHolder.checkView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_check));
				if (currentFile.isEditing()) {
					childHolder.checkView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_checked));
				}else{
					childHolder.checkView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_check));
				}
				childHolder.checkView.setVisibility(View.VISIBLE);
			}else{
				childHolder.checkView.setVisibility(View.GONE);
			}
			// The download marker needs both the global downloading flag and the file's isChecked
			// flag; otherwise it is hidden.
			if (FileDevFragment.downloading) {
				UNLog.debug_print(0, TAG, "in downLoading ...");
				if (currentFile.isChecked()) {
					childHolder.downloadOpt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.download_press));
					childHolder.downloadOpt.setVisibility(View.VISIBLE);
				}else{
					childHolder.downloadOpt.setVisibility(View.GONE);
				}
			}else{
				childHolder.downloadOpt.setVisibility(View.GONE);
			}
			String downloadUrl = "";
			childHolder.progressView.setText("");
			File nativeFile = new File(CCGlobal.MEDIA_DIR + File.separator + currentFile.getName());
			File downloadFile = new File(CCGlobal.DOWNLOAD_DIR + File.separator + currentFile.getName());
			// The MEDIA_DIR check runs second, so it wins: a file in both folders gets type 2, not
			// 1.
			int type = 0;//设置记录本地文件存在的状态，0.不存在本地文件；1.存在到下载列表中；2，存在到本地列表中
			if(downloadFile.exists()){
				type = 1;
			}
			if(nativeFile.exists()){
				type = 2;
			}
			// A copy in MEDIA_DIR shows the downloaded text and loads its thumbnail from that
			// file, unless this file is the one being downloaded, in which case the progress text
			// replaces it.
			if (type == 2) {//if file is downloaded already.
				childHolder.progressView.setText(context.getString(R.string.file_has_downloaded));
				downloadUrl = "file:///"+CCGlobal.MEDIA_DIR + File.separator + currentFile.getName();
				if (currentFile.getName().equals(downloadingName)) {
					String extraInfo = String.format(context.getResources().getString(R.string.file_downloading_in_progress), downloadProgress*100);
					childHolder.progressView.setText(extraInfo);
				}
			}else if (type == 0) {
				childHolder.progressView.setText("");
				if (currentFile.getName().equals(downloadingName)) {
					String extraInfo = String.format(context.getResources().getString(R.string.file_downloading_in_progress), downloadProgress*100);
					childHolder.progressView.setText(extraInfo);
				}
				downloadUrl = currentFile.getUrl();
			}else if (type == 1){
				childHolder.progressView.setText(context.getString(R.string.file_has_cached));
				downloadUrl = "file:///"+CCGlobal.DOWNLOAD_DIR + File.separator + currentFile.getName();
			}
			
			// Resetting the icon first stops a recycled row from showing the previous file's
			// thumbnail while the new one loads, or when no load starts.
			childHolder.icon.setImageResource(R.drawable.default_icon);
			if (downloadUrl != null && !"".equals(downloadUrl)) {
				if (currentFile.getType() == 0) {
					imageLoader.displayImage(downloadUrl, childHolder.icon, displayOptions);
				}
			}

			
			
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return countChildren(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null; group titles come from setGroupName instead.
		return null;
	}

	@Override
	public int getGroupCount() {
		// 获取组数

        return  computeGroupCount();
	}

    /**
     * Must follow the same order as setGroupName, countChildren and getChildItem, or titles and
     * rows will not match.
     */
    private int computeGroupCount() {
        // Example: recordFiles empty and photoFiles holding 3 items gives 1 group.
        int n = 0;

        if (!isListEmpty(recordFiles)) {
            n++;
        }

        if (!isListEmpty(photoFiles)) {
            n++;
        }

        return n;
    }

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		groupHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.file_group_item, null);
			groupHolder = new GroupViewHolder();
			groupHolder.titleView = (TextView)convertView.findViewById(R.id.file_group_name);
			convertView.setTag(groupHolder);
		}else{
			groupHolder = (GroupViewHolder)convertView.getTag();
		}
		setGroupName(groupPosition, groupHolder.titleView);
		return convertView;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	//=======PRIVATE METHODS====
	private void setGroupName(int groupPosition, TextView groupView) {
		UNLog.debug_print(0, TAG, "setGroupName()");
        // Counts the non-empty lists passed so far. With no recordings, position 0 gets the photo
        // title. A position matching no group leaves the recycled title unchanged.
        int index = 0;
		if (!isListEmpty(recordFiles)) {
			if (index == groupPosition){
				groupView.setText(context.getResources().getString(R.string.file_record));
                return;
			}
            index++;
		}
        if (!isListEmpty(photoFiles)){
            if (index == groupPosition) {
                groupView.setText(context.getResources().getString(R.string.file_photo));
            }
        }

	}
	
	/**
	 * Returns 0 for any position past the existing groups.
	 */
	private int countChildren(int groupPosition) {
		UNLog.debug_print(0, TAG, "getChildCount()");
        int index = 0;
		if (!isListEmpty(recordFiles)) {
			if (groupPosition == index) {
				return recordFiles.size();
			} else {
                index++;
            }
		}
        if (!isListEmpty(photoFiles) && index == groupPosition) {
            return photoFiles.size();
        }
        UNLog.debug_print(0, TAG, "getChildCount = "+0);
    	return 0;
	}


	private boolean isListEmpty(List<MediaFile> list) {
		return list == null || list.size() <= 0;
	}

	/**
	 * Gives null when the group position matches no list. childPosition is not checked, so
	 * List.get throws IndexOutOfBoundsException when it is out of range.
	 */
	private MediaFile getChildItem(int groupPosition, int childPosition) {
		MediaFile ret = null;
        int index = 0;
		if (!isListEmpty(recordFiles)) {
			if (groupPosition == index) {
				return recordFiles.get(childPosition);
			} else {
                index++;
            }
        }

        if (!isListEmpty(photoFiles) && groupPosition == index) {
            return photoFiles.get(childPosition);
        }

		return ret;
	}

	/**
	 * Reads the static flag, so it reflects the last setEditMode call on any instance.
	 */
	public boolean isEditMode() {
		return editMode;
	}
	public void setEditMode(boolean editMode) {
		FileExpandableListAdapter.editMode = editMode;
	}
}
