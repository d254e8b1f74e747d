/*
 * Carries a login account name and password and writes them under "account" and "password". The
 * map is fresh on every toParam call, and no common device or app fields are added.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.account.retrofit.CommonParams;

import java.util.HashMap;
import java.util.Map;

public class LoginParam implements CommonParams {

    private static final String TAG = LoginParam.class.getSimpleName();
    // <editor-fold desc="Key">

    private static final String KEY_ACCOUNT = "account";

    private static final String KEY_PASSWORD = "password";

    // </editor-fold>

    // <editor-fold desc="字段">

    private String account;

    private String password;

    // </editor-fold>

    // <editor-fold desc="构造器">

    public LoginParam(String account, String password, String... otherParams) {
        this.account = account;
        this.password = password;
    }

    @Override
    public Map<String, Object> toParam() {

        // An anonymous HashMap subclass is filled in its initializer from the two fields as they
        // are when toParam runs.
        return new HashMap<String, Object>() {
            {
                put(KEY_ACCOUNT, account);
                put(KEY_PASSWORD, password);
            }
        };

    }

    // </editor-fold>

}
