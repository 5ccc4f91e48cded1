/*
 * The events UNDLTool posts to its one listener. Each download ends with at most one of success,
 * cancel or fail; fail comes only when neither of the others was reported, and downloadallSuccess
 * follows only a success.
 */
package com.meltelin.un.tool.download;

/**
 * Download events of UNDLTool, delivered on the main thread. The name is UNDLFile.getName().
 */
public interface UNDLToolCallbackListener {

    void downloadStartRtn(String fileName);

    void downloadProgressRtn(String fileName, float progress);

    void downloadSuccessRtn(String fileName);

    /** After a success, when no other download is waiting. */
    void downloadallSuccess(String fileName);

    void downloadFailRtn(String fileName);

    void downloadCancelRtn(String fileName);
}
