/*
 * Pairs a media file path with its time, as returned by MediaDao.findMedia.
 */
package com.lorrinia.sport.model;

public class MediaEntry {
    private String path; //路径
    private long time;    //时间

    /**
     * Leaves path null and time 0. Because the setters are private, neither value can be changed
     * from outside afterwards.
     */
    public MediaEntry(){}

    public MediaEntry(String path, long time) {
        this.path = path;
        this.time = time;
    }

    private void setPath(String path) {
        this.path = path;
    }

    private void setTime(long time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }
}
