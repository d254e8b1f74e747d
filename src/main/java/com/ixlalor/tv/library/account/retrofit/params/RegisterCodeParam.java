/*
 * Carries the account for a registration-code request and sends it under "account" as the only
 * entry. No common device or app fields are added.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.account.retrofit.CommonParams;

import java.util.HashMap;
import java.util.Map;

public class RegisterCodeParam implements CommonParams {

    public static final String TAG = RegisterCodeParam.class.getSimpleName();

    // <editor-fold desc="Key">

    private static final String KEY_ACCOUNT = "account";


    // </editor-fold>

    // <editor-fold desc="字段">

    private String account;

    // </editor-fold>

    // <editor-fold desc="构造器">

    public RegisterCodeParam(String account) {
        this.account = account;
    }


    @Override
    public Map<String, Object> toParam() {

        // An anonymous HashMap subclass reads the account field when toParam runs; a null account
        // is put as is.
        return new HashMap<String, Object>() {
            {
                put(KEY_ACCOUNT, account);
            }
        };
    }

    // </editor-fold>

}
