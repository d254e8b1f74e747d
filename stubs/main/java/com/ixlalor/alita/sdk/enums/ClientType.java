package com.ixlalor.alita.sdk.enums;

/**
 * Stands in for the account gateway client SDK (not to be had from a registry): client types.
 */
public enum ClientType {
    TV_APP("tv_app");

    private final String value;

    ClientType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
