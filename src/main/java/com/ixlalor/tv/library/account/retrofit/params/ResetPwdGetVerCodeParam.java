/*
 * Carries the account for a password-reset verification-code request and sends it under "account"
 * as the only entry.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.account.retrofit.CommonParams;

import java.util.HashMap;
import java.util.Map;

public class ResetPwdGetVerCodeParam implements CommonParams {

    // <editor-fold desc="Key">

    private static final String KEY_ACCOUNT = "account";

    // </editor-fold>

    // <editor-fold desc="字段">

    private String account;

    // </editor-fold>

    // <editor-fold desc="构造器">

    public ResetPwdGetVerCodeParam(String account) {
        this.account = account;
    }

    // </editor-fold>

    // <editor-fold desc="公开方法">

    @Override
    public Map<String, Object> toParam() {
        // The account is read through getAccount when toParam runs, so setAccount affects the next
        // map. Each call returns a new map.
        Map<String, Object> map = new HashMap<>();

        map.put(KEY_ACCOUNT, getAccount());

        return map;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    // </editor-fold>


}
