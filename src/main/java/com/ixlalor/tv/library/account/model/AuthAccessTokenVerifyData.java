package com.ixlalor.tv.library.account.model;

/**
 * Reply of the token check: the client and scope the token was issued for and its expiry (epoch
 * seconds), or an OAuth error.
 */
public class AuthAccessTokenVerifyData extends AbstractAuthResultData {
    private String client_id;
    private String scope;
    private Long exp;

    public String getClientId() {
        return client_id;
    }

    public Long getExp() {
        return exp;
    }
}
