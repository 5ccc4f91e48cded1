/*
 * Describes one download job: where it comes from, where it goes, the name it lands under and its
 * expected size. It also carries the job's progress, which UNDLTool reads when it posts a progress
 * event.
 */
package com.meltelin.un.tool.download;

/**
 * A file to download: name (the name it lands under), url, target folder and the expected size
 * (0 when unknown; used when the server gives no Content-Length).
 */
public class UNDLFile {

    private String name;
    private String url;
    private String path;
    /**
     * 0 is the unknown value that the three-argument constructor passes on.
     */
    private long file_size;
    /**
     * Starts at 0. UNDLTool copies it at each progress event, so a later change does not alter an
     * event already posted.
     */
    private float progress;

    public UNDLFile(String name, String url, String path) {
        this(name, url, path, 0);
    }

    public UNDLFile(String name, String url, String path, long size) {
        this.name = name;
        this.url = url;
        this.path = path;
        this.file_size = size;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public long getFile_size() {
        return file_size;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
