/*
 * Sign-in request body that adds "account" and "password" keys to the PublicModel map.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.model;

import com.ixlalor.tv.library.account.retrofit.CommonParams;
import com.ixlalor.tv.library.account.retrofit.gateway.PublicModel;

import java.util.Map;

/**
 * Sign-in body: the PublicModel fields plus the account and its RSA-encrypted password.
 */
public class LoginModel extends PublicModel implements CommonParams {
    private String account;
    private String password;

    /**
     * The password is stored and sent exactly as passed, with no encryption in this class, so
     * callers must pass it already encrypted.
     */
    public LoginModel(String account, String password) {
        this.account = account;
        this.password = password;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> map = super.toParam();
        map.put("account", account);
        map.put("password", password);
        return map;
    }
}
