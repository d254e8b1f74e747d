/*
 * Holds the access token granted by an authorization, read and written through plain accessors.
 */
package com.ixlalor.tv.library.auth.gateway.model;

/**
 * 授权得到的 Access Token
 */
public class AccessTokenData {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
