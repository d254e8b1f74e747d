package com.ixlalor.tv.library.account.model;

/**
 * A refreshed OAuth access token (fields named as on the wire).
 */
public class RefreshTokenData extends AbstractAuthResultData {
    private String access_token;
    private String token_type;
    private Long expires_in;
    private String refresh_token;
    private String scope;

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }
}
