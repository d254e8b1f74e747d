/*
 * Holder of an OAuth token reply whose fields keep the snake_case wire keys, while the getters and
 * setters expose camel-case names. It inherits the error fields, so the token fields are only
 * meaningful when error is empty.
 */
package com.ixlalor.tv.library.account.model;

/**
 * An OAuth access token reply (fields named as on the wire).
 */
public class AccessTokenData extends AbstractAuthResultData {
    private String access_token;
    private String token_type;
    /**
     * Boxed Long, so an absent expires_in stays null rather than reading as 0.
     */
    private Long expires_in;
    private String refresh_token;
    private String scope;

    public String getAccessToken() {
        return access_token;
    }

    public void setAccessToken(String accessToken) {
        this.access_token = accessToken;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refresh_token = refreshToken;
    }

    public Long getExpiresIn() {
        return expires_in;
    }

    public void setExpiresIn(Long expiresIn) {
        this.expires_in = expiresIn;
    }

    public String getTokenType() {
        return token_type;
    }

    public void setTokenType(String tokenType) {
        this.token_type = tokenType;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
