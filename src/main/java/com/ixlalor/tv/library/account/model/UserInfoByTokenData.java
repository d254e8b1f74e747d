/*
 * Adds the user profile fields to the inherited api-router result fields; they are meaningful only
 * when ret is "1".
 */
package com.ixlalor.tv.library.account.model;

/**
 * The user record of gateway method user.get.intenal.tvsdk.
 */
public class UserInfoByTokenData extends AbstractRPCApiRouterData {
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
