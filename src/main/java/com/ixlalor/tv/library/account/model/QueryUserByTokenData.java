/*
 * Holds the account record from a token lookup as ResponseData. Every column is kept as a String,
 * and getters exist only for email, user id, name, avatar and token.
 */
package com.ixlalor.tv.library.account.model;

import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;

/**
 * Account record looked up by the user token; each field is a column of the provider's account table.
 */
public class QueryUserByTokenData implements ResponseData {
    /**
     * There are no setters or constructor, so these fields can only be set by reflection, for
     * example by a JSON mapper matching field names.
     */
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

    public String getEmail() {
        return email;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getToken() {
        return token;
    }
}
