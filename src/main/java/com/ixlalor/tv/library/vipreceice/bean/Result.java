package com.ixlalor.tv.library.vipreceice.bean;

/**
 * The envelope the VIP server wraps every answer in: status 1 carries data, any other status an
 * error code and message.
 */
public class Result<T> {

    private int status;

    private int errCode;

    private String errMsg;

    private T data;

    public int getStatus() {
        return status;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Result{status=" + status + ", errCode=" + errCode + ", errMsg='" + errMsg + "', data=" + data + '}';
    }
}
