package com.ixlalor.tv.library.account.model;

import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;
import java.util.List;

/**
 * A renewed user token with its expiry and the packages authorised for HT sign-in.
 */
public class AuthTokenData implements ResponseData {
    private String token;
    private String expireTime;
    private List<String> authApp;

    public String getToken() {
        return token;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public List<String> getAuthApp() {
        return authApp;
    }
}
