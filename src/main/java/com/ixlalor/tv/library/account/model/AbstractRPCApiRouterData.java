package com.ixlalor.tv.library.account.model;

/**
 * Result fields of an api-router reply: ret "1" is success, otherwise errCode and errMsg say why.
 */
public class AbstractRPCApiRouterData {
    private String ret;
    private String errCode;
    private String errMsg;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
