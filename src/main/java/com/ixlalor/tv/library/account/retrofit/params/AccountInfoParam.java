/*
 * Builds an account-info request map from two values. The token is kept in this class and the
 * access token in the inherited AbsParam field. They are written under "token" and "access_token".
 */
package com.ixlalor.tv.library.account.retrofit.params;

import java.util.HashMap;
import java.util.Map;

public class AccountInfoParam extends AbsParam {

    public static final String KEY_TOKEN = "token";

    private String token;

    public AccountInfoParam(String token, String accessToken) {
        this.token = token;
        this.accessToken = accessToken;
    }

    @Override
    public Map<String, Object> toParam() {
        // A new map on each call, holding only these two keys and no common device fields.
        Map<String, Object> map = new HashMap<>();

        map.put(KEY_TOKEN, getToken());
        map.put("access_token", getAccessToken());

        return map;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
