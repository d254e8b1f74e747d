package com.ixlalor.tv.sharealbum.bean;

/**
 * Envelope of the album service answers: a code (2xx is success), an error text and the data.
 */
public class Result<T> {
    private int code;
    private String errMsg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public T getData() {
        return data;
    }
}
