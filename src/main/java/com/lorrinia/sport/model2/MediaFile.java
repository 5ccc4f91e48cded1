/*
 * Describes one image or video file by name, full path, size, URL and title, plus checked and
 * editing flags. The path constructor derives the name and type from the path string, with image
 * as the fallback type. The no-argument constructor leaves every field at its Java default for
 * callers to fill through setters.
 */
package com.lorrinia.sport.model2;

import com.meltelin.un.tool.util.CCGlobal;

import java.io.Serializable;

public class MediaFile implements Serializable {
    public static final int TYPE_IMAGE = 0; // image file
    public static final int TYPE_VIDEO = 1; // video file
    /**
     * Searched with String.contains, so an extension matches if it occurs anywhere in the string;
     * for example 'PG' counts as an image extension.
     */
    public static final String IMAGE_EXTENSIONS = "jpg/JPG/jpeg/JPEG/png/PNG";
    public static final String VIDEO_EXTENSIONS = "mp4/MP4";
    public static final String SOS_TAG = "SOS";
    public static final int MAX_PHOTOS = 100;
    public static final int MAX_VIDEOS = 100;

    public static final String PARAM_NAMES = "param_names";
    public static final String PARAM_URLS = "param_urls";
    public static final String PARAM_INDEX = "param_index";

    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_SIZE = 1;
    public static final int SORT_BY_TIME = 2;

    private String name;
    private long size;

    /**
     * The full path given to the constructor; name holds only its last segment.
     */
    private String location;
    private String url;

    private String title;

    /**
     * type of the file, currently, we assume only image and video are included.
     */
    private int type;
    private String parentDir;
    private boolean editing;
    private boolean checked;

    public boolean isEditing() {
        return editing;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getParentDir() {
        return parentDir;
    }

    public void setParentDir(String parentDir) {
        this.parentDir = parentDir;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Example: 'DCIM/clip.MP4' gives name 'clip.MP4', location the whole string, and TYPE_VIDEO if
     * the extension comes back as 'MP4'. Size starts at 0 and url as empty, and a null argument
     * throws NullPointerException in split.
     */
    public MediaFile(String filename) {
        name = extractFileName(filename);
        type = detectType(name);
        size = 0;
        location = filename;
        url = "";
        editing = false;
    }

    /**
     * Leaves strings null, size 0, type 0 (TYPE_IMAGE) and both flags false.
     */
    public MediaFile() {
    }

    /**
     * Returns the piece after the last '/'. 'a/b/' gives 'b' because split drops trailing empty
     * strings, and input such as '/' splits to no pieces, so the whole string is returned.
     */
    private String extractFileName(String filename) {
        String[] tmp = filename.split("/");

        return tmp.length > 0 ? tmp[tmp.length - 1] : filename;
    }

    /**
     * Image is tested before video, so a string found in both lists counts as an image; only a
     * missing, empty or unmatched extension falls through to the final image default.
     */
    private int detectType(String filename) {
        String extension = CCGlobal.getExtensionName(filename);
        if (extension == null || "".equals(extension)) return TYPE_IMAGE;
        if (IMAGE_EXTENSIONS.contains(extension)) {
            return TYPE_IMAGE;
        }
        if (VIDEO_EXTENSIONS.contains(extension)) {
            return TYPE_VIDEO;
        }

        return TYPE_IMAGE;
    }

    @Override
    public String toString() {
        // Labelled CCFile; title, parentDir and checked are not printed.
        return "CCFile [name=" + name + ", size=" + size + ", location=" + location + ", url="
                + url + ", type=" + type + ", isEditing=" + editing + "]";
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }
}
