/*
 * Token renewal request body: toParam takes the PublicModel map and adds the user token under
 * "token".
 */
package com.ixlalor.tv.library.account.retrofit.gateway.model;

import com.ixlalor.tv.library.account.retrofit.CommonParams;
import com.ixlalor.tv.library.account.retrofit.gateway.PublicModel;

import java.util.Map;

/**
 * Token renewal body: the PublicModel fields plus the user token.
 */
public class AuthTokenModel extends PublicModel implements CommonParams {
    private String token;

    /**
     * The implicit super() fills the app and device fields first, so a context must already be
     * available.
     */
    public AuthTokenModel(String token) {
        this.token = token;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> map = super.toParam();
        map.put("token", token);
        return map;
    }
}
