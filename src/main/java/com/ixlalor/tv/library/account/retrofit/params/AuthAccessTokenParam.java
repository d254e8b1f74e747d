/*
 * Builds the form for exchanging an OAuth authorization code: toParam fixes grant_type to
 * authorization_code and sends client id, secret, code and scope. The private key is kept only for
 * callers, through getPrivateKey, and never goes into the map. The inherited accessToken is never
 * set by this class.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Exchange of an OAuth authorization code for an access token (grant authorization_code).
 */
public class AuthAccessTokenParam extends AbsParam {
    private String clientId;
    private String clientSecret;
    private String code;
    private String scope;
    private String privateKey;

    public AuthAccessTokenParam(String clientId, String clientSecret, String code, String scope, String privateKey) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.code = code;
        this.scope = scope;
        this.privateKey = privateKey;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getCode() {
        return code;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    @Override
    public Map<String, Object> toParam() {
        // A new map on each call; nulls become empty strings so every key is present, for example
        // a null scope still sends scope "".
        Map<String, Object> map = new HashMap<>();
        map.put("grant_type", "authorization_code");
        map.put("client_id", clientId == null ? "" : clientId);
        map.put("client_secret", clientSecret == null ? "" : clientSecret);
        map.put("code", code == null ? "" : code);
        map.put("scope", scope == null ? "" : scope);
        return map;
    }
}
