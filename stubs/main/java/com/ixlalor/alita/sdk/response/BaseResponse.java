package com.ixlalor.alita.sdk.response;

/**
 * Stands in for the account gateway client SDK (not to be had from a registry): the gateway's reply
 * {ret, errCode, errMsg, data}; ret "1" is success. body keeps the raw reply text.
 */
public class BaseResponse<T> {
    private String ret;
    private String errCode;
    private String errMsg;
    private T data;
    private transient String body;

    public boolean isSuccess() {
        return "1".equals(ret);
    }

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
