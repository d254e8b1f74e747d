package com.ixlalor.tv.sharealbum.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a month's media list: its items, whether it is the last page and the cursor of the
 * next one.
 */
public class AlbumDayItem {
    private List<AlbumTvItem> info;
    @SerializedName("final")
    private boolean isFinal;
    private int last;

    public List<AlbumTvItem> getInfo() {
        return info;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public int getLast() {
        return last;
    }
}
