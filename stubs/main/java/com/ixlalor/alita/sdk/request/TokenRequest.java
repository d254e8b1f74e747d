package com.ixlalor.alita.sdk.request;

import com.ixlalor.alita.sdk.enums.GrantType;

/**
 * Stands in for the account gateway client SDK (not to be had from a registry): an OAuth token request.
 */
public class TokenRequest {
    private GrantType grantType;
    private String code;

    public GrantType getGrantType() {
        return grantType;
    }

    public void setGrantType(GrantType grantType) {
        this.grantType = grantType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
