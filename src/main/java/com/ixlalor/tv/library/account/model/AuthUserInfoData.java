package com.ixlalor.tv.library.account.model;

/**
 * The user a client's access token belongs to, or an OAuth error.
 */
public class AuthUserInfoData extends AbstractAuthResultData {
    private String openId;
    private String userName;
    private String email;
    private String avatar;

    public String getOpenId() {
        return openId;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }
}
