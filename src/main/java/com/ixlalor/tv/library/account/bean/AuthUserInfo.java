/*
 * Mutable holder of the signed-in user's profile, written through setters and read through getters
 * with no checks.
 */
package com.ixlalor.tv.library.account.bean;

/**
 * The signed-in user as handed to ISdkAuthUserInfoCallback.onUserInfo.
 */
public class AuthUserInfo {
    /**
     * Each field stays null until its setter runs, and the setters accept null, so readers must
     * allow for a missing value.
     */
    private String avatar;
    private String email;
    private String openId;
    private String userName;
    private String uid;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
