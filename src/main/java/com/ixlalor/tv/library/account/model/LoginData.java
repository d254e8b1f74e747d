package com.ixlalor.tv.library.account.model;

import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;

/**
 * Account record returned by the gateway sign-in; each field is a column of the provider's account table (ticket is dropped when stored).
 */
public class LoginData implements ResponseData {
    private String userId;
    private String openId;
    private String token;
    private String tokenValidTime;
    private String expireTime;
    private String refreshToken;
    private String email;
    private String userName;
    private String avatar;
    private String encodeMobile;
    private String mobileVerified;
    private String emailVerified;
    private String securityLevel;
    private String createTime;
    private String modifyTime;
    private String ticket;

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public String getTicket() {
        return ticket;
    }

    public String getUserId() {
        return userId;
    }
}
