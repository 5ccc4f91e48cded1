package com.lorrinia.sport.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Plain holder for one photo: thumbnail, label, file path and pixel size. Every field can be
 * changed after construction and none is checked for null. The thumbnail is not serialised.
 */
public class PhotoItem implements Serializable {
    private transient Bitmap thumbnail;
    private String label;
    private String path;
    private int width;
    private int height;


    /**
     * Arguments come in the order label, width, height, path, bitmap, which is not the field
     * order.
     */
    public PhotoItem(String label, int width,int height, String path,Bitmap bitmap) {
        this.label = label;
        this.width = width;
        this.height = height;
        this.path = path;
        this.thumbnail = bitmap;

    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
