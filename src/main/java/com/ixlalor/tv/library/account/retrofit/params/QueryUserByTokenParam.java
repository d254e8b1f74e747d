/*
 * Holds a token for a user lookup and sends it as the only entry, under "token". Nothing else goes
 * into the map, including no common device fields.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.account.retrofit.CommonParams;

import java.util.HashMap;
import java.util.Map;

public class QueryUserByTokenParam implements CommonParams {

    // <editor-fold desc="Key">

    public static final String KEY_TOKEN = "token";


    // </editor-fold>

    // <editor-fold desc="字段">

    private String token;


    // </editor-fold>

    // <editor-fold desc="构造器">

    public QueryUserByTokenParam(String token, String language) {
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
        // A new map each call, read through getToken, so a setToken change appears in the next
        // request.
        Map<String, Object> map = new HashMap<>();

        map.put(KEY_TOKEN, getToken());

        return map;
    }

    // </editor-fold>

}
