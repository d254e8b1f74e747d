/*
 * Wraps one user token as the single "token" field of a request map.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Renewal of a user token (gateway account.tv.authtoken).
 */
public class AuthTokenParam extends AbsParam {
    private String token;

    public AuthTokenParam(String token) {
        this.token = token;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> map = new HashMap<>();
        // Unlike the refresh param, a null token goes in as null.
        map.put("token", token);
        return map;
    }
}
