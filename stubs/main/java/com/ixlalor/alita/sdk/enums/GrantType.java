package com.ixlalor.alita.sdk.enums;

/**
 * Stands in for the account gateway client SDK (not to be had from a registry): OAuth grant types.
 */
public enum GrantType {
    AUTHORIZATION_CODE("authorization_code"),
    CLIENT_CREDENTIALS("client_credentials");

    private final String value;

    GrantType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
