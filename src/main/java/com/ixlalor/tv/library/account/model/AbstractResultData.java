package com.ixlalor.tv.library.account.model;

/**
 * Envelope of the account REST replies: {ret, errCode, errMsg, data}; ret "1" is success.
 */
public class AbstractResultData<T> {
    private String ret;
    private String errCode;
    private String errMsg;
    private T data;

    public String getRet() {
        return ret;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public T getData() {
        return data;
    }
}
