/*
 * Bundles one media item's kind, name, path, URLs, MIME type, tag, size and modification time into
 * a Serializable record with public fields. The constructor stores each argument as given, with no
 * checks, and callers then read or change the fields directly.
 */
package com.lorrinia.sport.model2;

import java.io.Serializable;

public class TransferRecord implements Serializable {
    public static final long VERSION_UID = -7920222595800367956L;
    public int kind;
    public String name;
    public String path;
    public String url;
    public String thumbUrl;
    public String mimeType;
    public String tag;
    public long size;
    public long modified;

    public TransferRecord(int kind, String name, String path, String url, String thumbUrl,
            String mimeType, String tag, long size, long modified) {
        super();
        this.kind = kind;
        this.name = name;
        this.path = path;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.mimeType = mimeType;
        this.tag = tag;
        this.size = size;
        this.modified = modified;
    }
}
