package com.ixlalor.tv.sharealbum.bean;

import java.util.List;

/**
 * Envelope of the album service answers whose data is a list.
 */
public class ListResult<T> {
    private int code;
    private String errMsg;
    private List<T> data;

    public int getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public List<T> getData() {
        return data;
    }
}
