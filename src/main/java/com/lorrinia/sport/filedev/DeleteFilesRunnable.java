/*
 * Deletes the fragment's selected files. For each file it queues a device command carrying the
 * file's location as UTF-8 bytes, then removes a local copy found only in the download directory.
 * After the loop it asks the fragment's UI handler to report completion. The selection list is
 * read here but not cleared.
 */
package com.lorrinia.sport.filedev;

import com.lorrinia.sport.model2.MediaFile;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

class DeleteFilesRunnable
        implements Runnable {
    final FileDevFragment fragment;

    DeleteFilesRunnable(FileDevFragment filedevfragment) {
        fragment = filedevfragment;
    }

    @Override
    public void run() {
        // The count is read once, so the list must not shrink while the loop runs, or get() fails.
        int count = fragment.selectedFiles.size();
        UNLog.debug_print(0, "SCFileDevFragment", (new StringBuilder("handleDeleteFiles() size = ")).append(count).toString());
        for (int j = 0; j < count; j++) {
            MediaFile filelistinfo = fragment.selectedFiles.get(j);
            try {
                byte location[] = filelistinfo.getLocation().getBytes("UTF-8");
                // The message carries the device session id, command code 41004 and the
                // handle-file payload built from the location bytes. It is handed to the
                // fragment's queue rather than sent from here.
                IOCtrlMessage message = new IOCtrlMessage(CCGlobal.device.getSid(), 41004, UNIOCtrlDefs.AW_cdr_handle_file.combindContent(location), UNIOCtrlDefs.AW_cdr_handle_file.getTotalSize());
                fragment.queueIOCtrlMessage(message);
                try {
                    // A 50 ms pause spaces the commands out, so ten files add about half a second.
                    // An interrupt is only printed, and the loop goes on.
                    Thread.sleep(50L);
                } catch (InterruptedException interruptedexception) {
                    interruptedexception.printStackTrace();
                }
            } catch (UnsupportedEncodingException unsupportedencodingexception) {
                unsupportedencodingexception.printStackTrace();
                UNLog.debug_print(3, "SCFileDevFragment", (new StringBuilder("handleDeleteFiles() filename = ")).append(filelistinfo.getLocation()).append(" getbytes error!").toString());
                // A location that cannot be encoded skips the whole file, so its local copy is not
                // deleted either.
                continue;
            }
            String mediaPath = (new StringBuilder()).append(CCGlobal.MEDIA_DIR).append("/").append(filelistinfo.getName()).toString();
            File file = new File(mediaPath);
            // A copy in the media directory is left in place. The download directory is checked
            // only when no media copy exists.
            if (!file.exists()) {
                String downloadPath = (new StringBuilder()).append(CCGlobal.DOWNLOAD_DIR).append("/").append(filelistinfo.getName()).toString();
                file = new File(downloadPath);
                // The containment test keeps a name that resolves outside the download directory
                // from ever being deleted.
                if (file.exists() && isInDir(CCGlobal.DOWNLOAD_DIR, filelistinfo.getName()))
                    file.delete();
            }
        }

        // Code 5 is posted one second after the loop, so onDeleteFinished runs once for the whole
        // batch.
        fragment.uiHandler.sendEmptyMessageDelayed(5, 1000L);
    }

    /**
     * True only when the name resolves canonically to a path below dir. For example, dir /d with
     * a.mp4 gives /d/a.mp4, which starts with /d/, so the result is true. With ../x it gives /x,
     * so the result is false. The trailing separator keeps /dd from matching /d. A null name or a
     * canonicalisation error gives false.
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
