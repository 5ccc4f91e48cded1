/*
 * Downloads one file over HTTP into a temporary "<name>_DLTMP" file in the target directory and
 * renames it to the final name when the transfer ends without a cancel. run checks the UNDLFile,
 * prepares the directory and temp file, reports code 103 to the listener and then calls
 * connectAndDownLoad, which streams 4 KB chunks, reports 104 at most about once a second and
 * reports 100 on completion. Read timeouts and non-IO exceptions call connectAndDownLoad again
 * with a Range header starting at the bytes already received. A cancel, seen through the shared
 * static flag, deletes the temp file and reports 102.
 */
package com.meltelin.un.tool.download;

import com.meltelin.un.tool.util.UNLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 文件下载线程 <br>
 */

public class UNDLRunnable implements Runnable {

    private static final String TAG = "UNDLRunnable";
    private UNDLFile dlFile;
    /**
     * Stays null until run builds the temp path, which is why cancelDownloadOpt checks it for
     * null.
     */
    private File cacheFile;
    /**
     * Optional: every callback is skipped when it is null.
     */
    private UNDLRunnableListener runnableListener;
    /**
     * Static, so one flag is shared by every instance: cancelling or resuming any download sets it
     * for all of them. Volatile, so the download thread sees a cancel set on another thread.
     */
    public static volatile boolean isCancelDownload = false;
    /** Attempts after a timeout or error, in a row with no new bytes, before the download fails. */
    private static final int MAX_RETRY = 3;
    /**
     * Counts the retries made since the last chunk arrived; each written chunk resets it to 0.
     */
    private int retries;

    /**
     * Listeners get this runnable in every downloadRtn call and can use this to tell which file
     * the code refers to.
     */
    public UNDLFile getDlFile() {
        return dlFile;
    }

    public UNDLRunnable(UNDLFile dlFile, UNDLRunnableListener runnableListener) {
        this.dlFile = dlFile;
        this.runnableListener = runnableListener;
    }

    /**
     * The flag is only polled before the read loop and after each chunk, so a read that is blocked
     * notices the cancel only after data arrives or the 3000 ms read timeout fires and
     * retryDownLoad sees the flag.
     */
    public void cancelDownload() {
        UNDLLog.debug_print(0, TAG, "cancelDownload() name = " + dlFile.getName());
        if(!isCancelDownload()){
            setCancelDownload(true);
        }

    }
    /**
     * Clears the shared flag, so this also lifts a cancel for every other instance.
     */
    public void clearCancel() {
        UNDLLog.debug_print(0, TAG, "clearCancel() name = " + dlFile.getName());

        if (isCancelDownload()) {
            setCancelDownload(false);
        }
    }

    @Override
    public void run() {
        // A cancel set before the thread starts ends the run with code 102 before anything is
        // checked or created.
        if (isCancelDownload()) {
            cancelDownloadOpt(cacheFile);
            return;
        }
        UNLog.debug_print(0, TAG, "download  ===================++++++++  file url is"
                + dlFile.getUrl());
        UNLog.debug_print(0, TAG, "is downLoad ===================++++++++ " + isCancelDownload());

        UNLog.debug_print(3, TAG, "the download Thread is  ===" + Thread.currentThread());
 
        // An invalid file ends the run silently: no listener callback is made, so the listener is
        // never told.
        if (dlFile == null) {
            UNDLLog.debug_print(0, TAG, "run() dlFile == null!");
            return;
        } else {
            if (dlFile.getPath() == null || "".equals(dlFile.getPath())) {
                UNDLLog.debug_print(3, TAG, "run() dlFile path is null!");
                return;
            }
            if (dlFile.getUrl() == null || "".equals(dlFile.getUrl())) {
                UNDLLog.debug_print(3, TAG, "run() dlFile url is null!");
                return;
            }
            if (dlFile.getName() == null || "".equals(dlFile.getName())) {
                UNDLLog.debug_print(3, TAG, "run() dlFile name is null!");
                return;
            }
        }
        String dirPath = dlFile.getPath();
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // For example, path "/sd/dl" and name "a.apk" give "/sd/dl/a.apk_DLTMP".
        String cacheFilePath = dirPath + File.separator + dlFile.getName() + "_DLTMP";
        cacheFile = new File(cacheFilePath);
        long dlSizeReaded = 0;
        if (!cacheFile.exists()) {
            if (!cacheFile.getParentFile().exists()) {
                cacheFile.getParentFile().mkdirs();
            }

            try {
                cacheFile.createNewFile();
            } catch (IOException e) {
                UNDLLog.debug_print(3, TAG, "run() create tmp file null!");
                e.printStackTrace();
                return;
            }
        } else {
            // An old temp file is deleted and not reused, so each run starts again from byte 0;
            // the FileOutputStream opened in append mode creates the file again.
            cacheFile.delete();
        }
        if (runnableListener != null) {

            runnableListener.downloadRtn(103, this);

        }

        // Starts at offset 0 with no earlier progress report.
        connectAndDownLoad(dlSizeReaded, 0L);
    }

    /**
     * Makes one HTTP attempt from offset dlSizeReaded; on a read timeout or a non-IO exception,
     * retryDownLoad calls this method again, so retries nest inside the catch block of the failed
     * attempt.
     */
    public void connectAndDownLoad(long dlSizeReaded, Long dlSizeAtLastReport) {

        URL urlNet = null;
        FileOutputStream fileOS = null;
        InputStream is = null;
        byte[] b;
        HttpURLConnection httpConnection = null;
        long fileSize = 0;
        long ts = 0, te = 0;
        // total size at the last progress report, handed on when retrying
        long dlSizePrev = dlSizeAtLastReport;
        // Every attempt clears the shared flag on entry; a retry starts only while no cancel is
        // pending (retryDownLoad).
        setCancelDownload(false);
        try {
            urlNet = new URL(dlFile.getUrl());
            httpConnection = (HttpURLConnection) urlNet.openConnection();

            // Append mode is what lets a retry add the new range to the bytes already written.
            fileOS = new FileOutputStream(cacheFile, true);

            httpConnection.setRequestProperty("User-Agent", "NetFox");
            // Requests everything from the first byte not yet received, so a retry after 4,000
            // bytes asks for "bytes=4000-".
            httpConnection.setRequestProperty("RANGE", "bytes=" + dlSizeReaded + "-");
            // Both timeouts are 3000 ms; a read timeout lands in the SocketTimeoutException
            // handler and is retried.
            httpConnection.setConnectTimeout(3000);
            httpConnection.setReadTimeout(3000);
            try {
                httpConnection.connect();
            } catch (SocketTimeoutException e) {
                // HttpURLConnection reports a connect timeout as a socket timeout
                throw new ConnectTimeoutException(e.getMessage());
            }

            is = httpConnection.getInputStream();

            // HttpURLConnection gives -1 when the server sends no length.
            fileSize = httpConnection.getContentLength();
            // A range answer (206) gives only the length of the bytes still to come.
            if (fileSize > 0 && httpConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                // For example, 4,000 bytes already held plus a 206 body of 6,000 gives a fileSize
                // of 10,000.
                fileSize += dlSizeReaded;
            }

            // fileSize is the whole file's size from this response, falling back to the stored
            // size. If both are ≤ 0, it returns without any listener callback.
            if (fileSize <= 0) {
                UNDLLog.debug_print(3, TAG,
                        "httpConnection.getContentLength() fileSize = " + fileSize + "  filename = " + dlFile.getName());
                fileSize = dlFile.getFile_size();
                UNDLLog.debug_print(3, TAG, "dlFile.getFile_Size = " + dlFile.getFile_size()
                        + "  filename = " + dlFile.getName());
                if (fileSize <= 0) {
                    return;
                }
            }
            b = new byte[1024 * 4]; // 4 KB buffer
            if (b == null || b.length <= 0) {
                UNDLLog.debug_print(3, TAG, "run() new buf error！");

                return;
            }
            ts = System.currentTimeMillis();
            int buflen;

            UNDLLog.debug_print(0, TAG, "start download : " + dlFile.getUrl());
            if (isCancelDownload()) {
                cancelDownloadOpt(cacheFile);
                return;
            }
            // The loop stops at end of stream, on a zero-length read, after a cancel, or once
            // exactly fileSize bytes are held.
            while ((buflen = is.read(b)) != -1) {
                if (buflen == 0) {
                    UNLog.debug_print(3, TAG, "dlSizePreTm = 0++++++++");
                    break;
                }
                fileOS.write(b, 0, buflen);
                dlSizeReaded = dlSizeReaded + buflen;
                // Any new data resets the retry budget, so only failures in a row with no bytes
                // between them use up MAX_RETRY.
                retries = 0;
                te = System.currentTimeMillis();
                // For example, with 2,500 of 10,000 bytes held, progress is 0.25, and dlSizePerTm
                // is the number of bytes received since the last report.
                if ((te - ts) > 1000) {
                    ts = te;
                    long dlSizePerTm = dlSizeReaded - dlSizePrev;
                    float progress = (float) dlSizeReaded / fileSize;
                    dlSizePrev = dlSizeReaded;
                    dlFile.setProgress(progress);

                    UNDLLog.debug_print(0, TAG, "name: " + dlFile.getName() + "\n" + "[fileSize     = "
                            + fileSize + "]\n" + "[dlSizeReaded = " + dlSizeReaded + "]\n" + "[dlSizeInSec  = "
                            + dlSizePerTm + "]\n" + "[dlProgress   = " + progress + "]");
                    if (runnableListener != null) {
                        runnableListener.downloadRtn(104, this);
                    }
                }
                // Checked after each chunk is written; cancelDownloadOpt deletes the partial file
                // before the loop stops.
                if (isCancelDownload()) {
                    cancelDownloadOpt(cacheFile);
                    break;
                }
                if (fileSize == dlSizeReaded) {
                    UNLog.debug_print(0, TAG, "fileSize == dlSizeReaded");
                    break;
                }
            }
            // Runs whenever no cancel is pending, so the temp file is renamed and 100 is reported
            // whichever of the other loop exits was taken.
            if (!isCancelDownload()) {
                String filePath = dlFile.getPath() + File.separator + dlFile.getName();
                File newFile = new File(filePath);

                cacheFile.renameTo(newFile);
                if (runnableListener != null) {
                    runnableListener.downloadRtn(100, this);
                }
            }

        } catch (SocketTimeoutException e) {
            // Resumes from dlSizeReaded through retryDownLoad, passing dlSizePrev so the next
            // progress report measures from the last one.
            UNDLLog.debug_print(3, TAG,
                    "SocketTimeoutException() name = " + dlFile.getName() + "the Error MSg is " + e.getMessage());
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            closeInputStream(is);
            closeFileOutputStream(fileOS);
            retryDownLoad(dlSizeReaded, dlSizePrev);

        } catch (ConnectTimeoutException e) {
            // This catch has to come before the IOException one because ConnectTimeoutException is
            // an IOException; a connect timeout is not retried and ends as a cancel with code 102.
            UNDLLog.debug_print(3, TAG, "ConnectTimeoutException() name = " + dlFile.getName());
            cancelDownloadOpt(cacheFile);

        } catch (IOException ioException) {
            // Other IO errors, including a malformed URL or an HTTP error when getting the stream,
            // are not retried.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            closeInputStream(is);
            closeFileOutputStream(fileOS);
            UNDLLog.debug_print(3, TAG, "ioException() name = " + dlFile.getName() + "   and the mssage : "+ioException.getMessage()+">>>"+ioException.getLocalizedMessage());
            // The download fails (no code: UNDLTool reports it), and leaves no temp file.
            cacheFile.delete();
             String fileName = dlFile.getName();
            if (fileName.contains("bmp")) {
                return;
            }
        } catch (Exception e) {
            // Non-IO exceptions, for example a runtime exception thrown from a listener callback,
            // are retried the same way as a read timeout.
            UNDLLog.debug_print(3, TAG, "other Exception() msg = " + e.getMessage());
            UNDLLog.debug_print(3, TAG, "other Exception() name = " + dlFile.getName());
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            closeInputStream(is);
            closeFileOutputStream(fileOS);
            retryDownLoad(dlSizeReaded, dlSizePrev);
        } finally {
            // Also runs after the catch blocks, so closing happens a second time there; both close
            // helpers swallow IOException.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            closeInputStream(is);
            closeFileOutputStream(fileOS);
        }
    }

    /** Another attempt, unless cancelled (code 102) or MAX_RETRY attempts in a row brought no bytes. */
    private void retryDownLoad(long dlSizeReaded, long dlSizePrev) {
        // The flag is checked first, so a cancel set during the failed attempt ends with 102 and
        // no new connection is made.
        if (isCancelDownload()) {
            cancelDownloadOpt(cacheFile);
        } else if (++retries <= MAX_RETRY) {
            connectAndDownLoad(dlSizeReaded, dlSizePrev);
        } else {
            // The download fails (no code: UNDLTool reports it), and leaves no temp file.
            cacheFile.delete();
        }
    }

    /**
     * Flushes before closing; close errors are dropped so that cleanup in the catch and finally
     * blocks cannot throw.
     */
    private void closeFileOutputStream(FileOutputStream fileOS) {
        if (fileOS != null) {
            try {
                fileOS.flush();
                fileOS.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    private void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Used for every cancel path and for connect timeouts: deletes the partial file and then
     * reports 102.
     */
    private void cancelDownloadOpt(File cacheFile) {
        UNDLLog.debug_print(0, TAG, "cancelDownloadOpt() name = " + dlFile.getName());
        if (cacheFile != null && cacheFile.exists()) {
            cacheFile.delete();
        }

        if (runnableListener != null) {
            runnableListener.downloadRtn(102, this);
        }
    }

	/**
	 * Reads the static flag, so the result is the same for every instance.
	 */
	public boolean isCancelDownload() {
		return isCancelDownload;
	}

	/**
	 * Writes the static field, not an instance field, so the value applies to all downloads.
	 */
	public void setCancelDownload(boolean isCancelDownload) {
		UNDLRunnable.isCancelDownload = isCancelDownload;
	}
}
