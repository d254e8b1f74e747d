/*
 * Carries the six values of a user-info lookup and puts them into a map under the server's field
 * names, one entry each.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup of the user an OAuth access token belongs to (sent as a JSON body).
 */
public class AuthUserInfoParam extends AbsParam {
    private String clientId;
    private String openId;
    private String state;
    private String scope;
    private String version;

    public AuthUserInfoParam(String clientId, String openId, String accessToken, String state, String scope, String version) {
        this.clientId = clientId;
        this.openId = openId;
        // accessToken is not declared in this class, so the field is inherited from AbsParam.
        this.accessToken = accessToken;
        this.state = state;
        this.scope = scope;
        this.version = version;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> map = new HashMap<>();
        map.put("client_id", clientId);
        // This key is camel case while the others use underscores; null values go into the map
        // unchanged.
        map.put("openId", openId);
        map.put("access_token", accessToken);
        map.put("state", state);
        map.put("scope", scope);
        map.put("version", version);
        return map;
    }
}
