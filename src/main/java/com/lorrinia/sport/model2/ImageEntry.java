/*
 * Serializable record of one image: only the picked flag can change after construction, and the
 * name is derived from the url once, in the constructor.
 */
package com.lorrinia.sport.model2;

import java.io.Serializable;

/**
 * SelectionList中的一张图片：地址、文件名（地址最后一个'/'之后的部分）、修改时间、大小和选中标志。
 */
public class ImageEntry implements Serializable {
    public final String url;
    public final String name;
    public final long modified;
    public final long size;
    public boolean picked;

    public ImageEntry(String url, boolean picked, long modified, long size) {
        this.url = url;
        // For "/sd/a/b.jpg" lastIndexOf gives 5, so name is "b.jpg"; a url with no slash gives -1,
        // so name is the whole url.
        this.name = url.substring(url.lastIndexOf('/') + 1);
        this.picked = picked;
        this.modified = modified;
        this.size = size;
    }

    /**
     * @return 文件名与filename完全相同（区分大小写）
     */
    public boolean matches(String filename) {
        return name.equals(filename);
    }
}
