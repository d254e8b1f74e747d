package com.ixlalor.alita.sdk.response;

/**
 * Stands in for the account gateway client SDK (not to be had from a registry): an authorization
 * code reply {code, state, scope} or an OAuth error.
 */
public class SdkAuthorizeResponse extends OAuthResponse {
    private String code;
    private String state;
    private String scope;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
