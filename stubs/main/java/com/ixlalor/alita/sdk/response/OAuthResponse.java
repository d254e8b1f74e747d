package com.ixlalor.alita.sdk.response;

/**
 * Stands in for the account gateway client SDK (not to be had from a registry): the OAuth error
 * fields every OAuth reply may carry.
 */
public class OAuthResponse {
    private String error;
    private String error_description;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError_description() {
        return error_description;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }
}
