package com.ixlalor.tv.sharealbum.bean;

import java.io.Serializable;

/**
 * One month of the gallery: the label shown in the month strip and the category key of its media
 * list.
 */
public class MonthCountInfo implements Serializable {
    private String date;
    private String category;

    public String getDate() {
        return date;
    }

    public String getCategory() {
        return category;
    }
}
