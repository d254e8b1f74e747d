/*
 * Process-wide singleton for state that one screen stores and another reads: an album item list, a
 * month count record, a day item, a position and a boolean flag. The setters store the given
 * references as they are and the getters return them. Every caller therefore shares the same
 * objects, and the latest write wins for all readers.
 */
package com.ixlalor.tv.sharealbum.utils;

import com.ixlalor.tv.sharealbum.bean.AlbumDayItem;
import com.ixlalor.tv.sharealbum.bean.AlbumTvItem;
import com.ixlalor.tv.sharealbum.bean.MonthCountInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareAlbumData {
    private static ShareAlbumData instance;
    /**
     * Starts as an empty list rather than null, but setList can replace it with anything, null
     * included.
     */
    private List<AlbumTvItem> list=new ArrayList<>();
    private MonthCountInfo monthCountInfo;
    private AlbumDayItem albumDayItem;
    /**
     * Stays 0 until setPosition is called.
     */
    private int position;
    private boolean isImageViewActivityBack=false;

    private ShareAlbumData() {

    }
    /**
     * Double-checked locking, so the first caller creates the only instance and later calls skip
     * the lock.
     */
    public static ShareAlbumData getInstance(){
        if (instance==null){
            synchronized (ShareAlbumData.class){
                if (instance==null){
                    instance=new ShareAlbumData();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every other
     * reader.
     */
    public List<AlbumTvItem> getList() {
        return list;
    }

    public void setList(List<AlbumTvItem> list) {
        this.list = list;
    }

    public MonthCountInfo getMonthCountInfo() {
        return monthCountInfo;
    }

    public void setMonthCountInfo(MonthCountInfo monthCountInfo) {
        this.monthCountInfo = monthCountInfo;
    }

    public AlbumDayItem getAlbumDayItem() {
        return albumDayItem;
    }

    public void setAlbumDayItem(AlbumDayItem albumDayItem) {
        this.albumDayItem = albumDayItem;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isImageViewActivityBack() {
        return isImageViewActivityBack;
    }

    public void setImageViewActivityBack(boolean imageViewActivityBack) {
        isImageViewActivityBack = imageViewActivityBack;
    }
}
