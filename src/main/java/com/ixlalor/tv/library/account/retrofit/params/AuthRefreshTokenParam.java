/*
 * Builds the form fields of an OAuth refresh_token grant from the client credentials and refresh
 * token given at construction.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Renewal of an OAuth access token by its refresh token (grant refresh_token).
 */
public class AuthRefreshTokenParam extends AbsParam {
    private String clientId;
    private String clientSecret;
    private String refreshToken;

    public AuthRefreshTokenParam(String clientId, String clientSecret, String refreshToken) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.refreshToken = refreshToken;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> map = new HashMap<>();
        // The grant type is fixed, so this object can only ask for a refresh; a null credential or
        // token is sent as an empty string rather than left out.
        map.put("grant_type", "refresh_token");
        map.put("client_id", clientId == null ? "" : clientId);
        map.put("client_secret", clientSecret == null ? "" : clientSecret);
        map.put("refresh_token", refreshToken == null ? "" : refreshToken);
        return map;
    }
}
