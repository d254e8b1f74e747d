/*
 * Describes one browsable entry, such as a file, folder, disk or media item, through public
 * mutable fields and an int code from the TYPE_ constants, with helpers that classify it and name
 * its icon.
 */
package com.ixlalor.tv.sharealbum.bean;

import android.graphics.drawable.Drawable;

import com.ixlalor.tv.sharealbum.utils.Util;

public class FileInfo {
    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIR = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_AUDIO = 4;
    public static final int TYPE_APK = 5;
    public static final int TYPE_PDF = 6;
    public static final int TYPE_WORD = 7;
    public static final int TYPE_EXCEL = 8;
    public static final int TYPE_DISK = 9;

    public long dbId;
    public String fileName;
    public String filePath;
    public String storage;
    public long modifiedDate;
    public long fileSize;
    public int width;
    public int height;
    public boolean selected;
    public boolean canRead;
    public boolean canWrite;
    public boolean isHidden;
    public long duration;
    public float progress;
    public int count;
    public String amount;

    public Drawable iconSmall = null;
    public Drawable icon = null;
    public int type = TYPE_FILE;

    /**
     * Disks count as directories too.
     */
    public boolean isDir() {
        return type == TYPE_DIR || type == TYPE_DISK;
    }

    /**
     * Only the plain file code matches, so media, document and APK types are neither files nor
     * directories here.
     */
    public boolean isFile() {
        return type == TYPE_FILE;
    }

    /**
     * Path, name and size are joined before hashing, so a change in size yields a new name; a null
     * part enters as the text "null".
     */
    public String buildIconName() {
        return Util.getMd5(filePath + fileName + fileSize);
    }
}
