package com.ixlalor.alita.sdk.enums;

/**
 * Stands in for the account gateway client SDK (not to be had from a registry): OAuth response types.
 */
public enum ResponseType {
    CODE("code");

    private final String value;

    ResponseType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
