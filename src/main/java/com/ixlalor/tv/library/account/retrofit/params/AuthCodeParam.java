package com.ixlalor.tv.library.account.retrofit.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Request of an OAuth authorization code for a client app. The private key and secret are the
 * client's own, used by the SDK route (getAuthCode).
 */
public class AuthCodeParam extends AbsParam {
    private String clientId;
    private String scope;
    private String state;
    private String privateKey;
    private String clientSecret;

    public AuthCodeParam(String clientId, String scope, String state, String privateKey, String clientSecret) {
        this.clientId = clientId;
        this.scope = scope;
        this.state = state;
        this.privateKey = privateKey;
        this.clientSecret = clientSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> map = new HashMap<>();
        map.put("response_type", "code");
        map.put("client_id", clientId == null ? "" : clientId);
        map.put("scope", scope == null ? "" : scope);
        map.put("state", state == null ? "" : state);
        return map;
    }
}
