package com.ixlalor.tv.library.account.model;

/**
 * OAuth error fields carried by every OAuth reply; error is empty on success.
 */
public class AbstractAuthResultData {
    private String error;
    private String error_description;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDescription() {
        return error_description;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }
}
