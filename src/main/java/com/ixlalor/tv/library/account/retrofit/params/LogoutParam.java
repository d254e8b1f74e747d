/*
 * Builds a logout request map from a token held here and a QR code read from stored user
 * preferences. Only the token lives in the object; the second value is looked up each time toParam
 * runs.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.account.retrofit.CommonParams;
import com.ixlalor.tv.library.account.util.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

public class LogoutParam implements CommonParams {

    // <editor-fold desc="Key">

    public static final String KEY_TOKEN = "token";
    private static final String KEY_QRCODE = "qrcode";
    // </editor-fold>

    // <editor-fold desc="字段">

    private String token;


    // </editor-fold>

    // <editor-fold desc="构造器">

    public LogoutParam(String token, String opToken) {
        this(token);
    }

    public LogoutParam(String token) {
        this.token = token;
    }


    // </editor-fold>

    // <editor-fold desc="公开方法">

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> map = new HashMap<>();

        map.put(KEY_TOKEN, getToken());
        // The qrcode value is read from the user preferences at the moment toParam runs, not kept
        // in this object. Whatever was last saved under "qrcode" goes out with the token.
        map.put(KEY_QRCODE, PreferenceUtil.getString(PreferenceUtil.USER_PREFERENCES, "qrcode"));

        return map;
    }

    // </editor-fold>

}
