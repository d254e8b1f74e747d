package com.ixlalor.tv.sharealbum.bean;

/**
 * One shared photo: its file-server id and bucket, name, size in bytes, pixel size, rotation in
 * degrees, place and creation time (ms).
 */
public class AlbumTvItem {
    private String fileId;
    private String bucket;
    private String fileName;
    private long fileSize;
    private int width;
    private int height;
    private int orientation;
    private double latitude;
    private double longitude;
    private long createTime;

    public String getFileId() {
        return fileId;
    }

    public String getBucket() {
        return bucket;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOrientation() {
        return orientation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getCreateTime() {
        return createTime;
    }
}
