/*
 * Walks the fragment's selected files and brings each one into the media directory. A file already
 * there is only reported, and a copy found in the download directory is copied over. Any other
 * file is queued with the download tool if enough storage would remain. Free space is tracked
 * locally while files are queued, and preview is stopped after the first queued download. At the
 * end the selection is cleared and the list is redrawn.
 */
package com.lorrinia.sport.filedev;

import com.lorrinia.sport.R;
import com.lorrinia.sport.model2.MediaFile;
import com.meltelin.un.tool.download.UNDLFile;
import com.meltelin.un.tool.download.UNDLTool;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

import java.io.File;
import java.io.IOException;

class DownloadRunnable
        implements Runnable {
    final FileDevFragment fragment;

    DownloadRunnable(FileDevFragment filedevfragment) {
        fragment = filedevfragment;
    }

    @Override
    public void run() {
        long freeBytes;
        int count;
        // 预览只在第一次开始下载时停止
        boolean previewStopped = false;
        count = fragment.selectedFiles.size();
        // A queued file's size stays taken off freeBytes for the files that follow.
        freeBytes = LocalFileFragment.availableBytes;
        for (int j = 0; j < count; j++) {
            MediaFile filelistinfo = fragment.selectedFiles.get(j);
            // Every file leaves edit state. Checked stays true only for files that reach the
            // free-space branch, queued or refused; all other outcomes reset it to false.
            filelistinfo.setEditing(false);
            // Both target paths are built from the name, so it must resolve inside both
            // directories. Otherwise the file is unchecked and skipped.
            if (!isInDir(CCGlobal.DOWNLOAD_DIR, filelistinfo.getName()) || !isInDir(CCGlobal.MEDIA_DIR, filelistinfo.getName())) {
                UNLog.debug_print(3, "SCFileDevFragment", (new StringBuilder("downloadfile: invalid name ")).append(filelistinfo.getName()).toString());
                filelistinfo.setChecked(false);
                continue;
            }
            filelistinfo.setChecked(true);
            String downloadPath = (new StringBuilder()).append(CCGlobal.DOWNLOAD_DIR).append("/").append(filelistinfo.getName()).toString();
            String mediaPath = (new StringBuilder()).append(CCGlobal.MEDIA_DIR).append("/").append(filelistinfo.getName()).toString();
            File file = new File(mediaPath);
            if (file.exists()) {
                UNLog.debug_print(0, "SCFileDevFragment", (new StringBuilder()).append(filelistinfo.getName()).append(" has downloaded in media path!").toString());
                filelistinfo.setEditing(false);
                String presentMessage = (new StringBuilder()).append(filelistinfo.getName()).append(fragment.getResources().getString(R.string.file_has_download)).toString();
                fragment.showMessage(presentMessage, true);
                filelistinfo.setChecked(false);
            } else {
                File downloadFile = new File(downloadPath);
                if (downloadFile.exists()) {
                    UNLog.debug_print(0, "SCFileDevFragment", (new StringBuilder()).append(filelistinfo.getName()).append(" has downloaded in download path!").toString());
                    // The result is shown per file. The redraw (code 8) and onDownloadFinished
                    // follow even when the copy fails.
                    boolean copied = CCGlobal.copyFile(downloadPath, mediaPath, true);
                    String resultMessage;
                    if (copied) {
                        UNLog.debug_print(0, "SCFileDevFragment", (new StringBuilder()).append(filelistinfo.getName()).append(" copy to media path successfully!").toString());
                    } else {
                        UNLog.debug_print(0, "SCFileDevFragment", (new StringBuilder()).append(filelistinfo.getName()).append(" copy to media path fail!").toString());
                    }
                    if (!copied) {
                        resultMessage = (new StringBuilder()).append(filelistinfo.getName()).append(fragment.getResources().getString(R.string.file_download_fail)).toString();
                    } else {
                        resultMessage = (new StringBuilder()).append(filelistinfo.getName()).append(fragment.getResources().getString(R.string.file_download_success)).toString();
                    }
                    fragment.showMessage(resultMessage, copied);
                    fragment.uiHandler.sendEmptyMessage(8);
                    fragment.listener.onDownloadFinished();
                    filelistinfo.setChecked(false);
                } else {
                    // The size is subtracted before the check, so the test is on what would be
                    // left after this file.
                    freeBytes -= filelistinfo.getSize();
                    // Example: 550 MiB free and a 50 MiB file leave 500 MiB, so freeMiB = 500 and the
                    // download proceeds. With 110 MiB free, freeMiB = 60 and the file is refused.
                    int freeMiB = (int) (freeBytes / 0x400L / 0x400L);
                    // A refused file gives its size back, so later, smaller files are tested
                    // against the real remainder.
                    if (freeMiB <= 100) {
                        UNLog.debug_print(3, "SCFileDevFragment", (new StringBuilder("downloadfile:")).append(filelistinfo.getName()).append(" TOO BIG!").toString());
                        freeBytes += filelistinfo.getSize();
                        String spaceMessage = fragment.getResources().getString(R.string.big_file_storage_notenougth_download_fail);
                        fragment.showMessage(spaceMessage, false);
                    } else {
                        // The download goes straight to MEDIA_DIR, using the file's URL and size,
                        // not to DOWNLOAD_DIR.
                        UNDLFile dlFile = new UNDLFile(filelistinfo.getName(), filelistinfo.getUrl(), CCGlobal.MEDIA_DIR, filelistinfo.getSize());
                        UNDLTool.getInstance().downloadFile(dlFile);
                        // The stop command follows the first downloadFile call rather than
                        // preceding it.
                        if (!previewStopped) {
                            fragment.sendCmdStopPreview();
                            previewStopped = true;
                        }
                    }
                }
            }
        }

        // Clearing here means the next pass starts from an empty selection. Code 8 then redraws
        // the list with the updated checked flags.
        fragment.selectedFiles.clear();
        fragment.uiHandler.sendEmptyMessage(8);
    }

    /**
     * Same containment test as in the delete runnable. A name like ../x resolves above dir and
     * gives false, as do a null name or an IOException.
     */
    private static boolean isInDir(String dir, String name) {
        if (name == null) {
            return false;
        }
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
            return target.getPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
