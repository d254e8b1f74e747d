/*
 * Wraps the account for a registration-code request, adding it under "account" to the common
 * parameters returned by PublicModel.toParam.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.model;

import com.ixlalor.tv.library.account.retrofit.CommonParams;
import com.ixlalor.tv.library.account.retrofit.gateway.PublicModel;

import java.util.Map;

public class RegisterCodeModel extends PublicModel implements CommonParams {

    private static final String KEY_ACCOUNT = "account";
    private String account;

    public RegisterCodeModel(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public Map<String, Object> toParam() {
        // The parent map is built first, so the account is sent alongside the common device and
        // app fields; a null account is put as is.
        Map<String, Object> map = super.toParam();

        map.put(KEY_ACCOUNT, account);

        return map;
    }

    @Override
    public String toString() {
        return "RegisterCodeModel{" +
                "account='" + account + '\'' +
                '}';
    }
}
