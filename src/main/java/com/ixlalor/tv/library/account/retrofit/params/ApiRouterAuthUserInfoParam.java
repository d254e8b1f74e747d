package com.ixlalor.tv.library.account.retrofit.params;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup of a user through the api router with a client's OAuth access token: method
 * user.get.internal with the user token as its biz content.
 */
public class ApiRouterAuthUserInfoParam extends AbsParam {
    private String token;

    public ApiRouterAuthUserInfoParam(String accessToken, String token) {
        this.accessToken = accessToken;
        this.token = token;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> biz = new HashMap<>();
        biz.put("token", token == null ? "" : token);
        Map<String, Object> map = new HashMap<>();
        map.put("method", "user.get.internal");
        map.put("access_token", accessToken == null ? "" : accessToken);
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        map.put("biz_content", new Gson().toJson(biz));
        return map;
    }
}
