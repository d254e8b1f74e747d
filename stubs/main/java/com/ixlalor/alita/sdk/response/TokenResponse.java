package com.ixlalor.alita.sdk.response;

/**
 * Stands in for the account gateway client SDK (not to be had from a registry): an OAuth token
 * reply. Success is no error and a token present.
 */
public class TokenResponse extends OAuthResponse {
    private String access_token;
    private String token_type;
    private Long expires_in;
    private String refresh_token;
    private String scope;

    public boolean isSuccess() {
        return (getError() == null || getError().isEmpty()) && access_token != null && !access_token.isEmpty();
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public Long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(Long expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
