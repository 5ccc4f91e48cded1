/*
 * Lets a UNDLRunnable report each status code along with itself.
 */
package com.meltelin.un.tool.download;

/**
 * Codes of UNDLRunnable: 103 temp file ready (start), 104 progress, 100 finished and renamed,
 * 102 cancelled.
 */
public interface UNDLRunnableListener {

    void downloadRtn(int code, UNDLRunnable runnable);
}
