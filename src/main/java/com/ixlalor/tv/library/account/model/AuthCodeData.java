/*
 * Carries the authorization code, the state and the granted scope of an OAuth code reply, together
 * with the inherited error fields.
 */
package com.ixlalor.tv.library.account.model;

/**
 * An OAuth authorization code reply.
 */
public class AuthCodeData extends AbstractAuthResultData {
    private String code;
    private String state;
    private String scope;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
