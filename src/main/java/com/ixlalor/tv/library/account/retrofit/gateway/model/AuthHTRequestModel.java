package com.ixlalor.tv.library.account.retrofit.gateway.model;

import com.ixlalor.tv.library.account.retrofit.CommonParams;
import com.ixlalor.tv.library.account.retrofit.gateway.PublicModel;

import java.util.Map;

/**
 * HT sign-in body: the PublicModel fields plus the user token, the asking package (as packageName), whether a user is signed in and the country.
 */
public class AuthHTRequestModel extends PublicModel implements CommonParams {
    private String token;
    private boolean isLogin;
    private String countryCode;

    public AuthHTRequestModel(String token, String packageName, boolean isLogin, String countryCode) {
        this.token = token;
        setPackageName(packageName);
        this.isLogin = isLogin;
        this.countryCode = countryCode;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> map = super.toParam();
        map.put("token", token);
        map.put("isLogin", isLogin);
        map.put("countryCode", countryCode);
        return map;
    }
}
