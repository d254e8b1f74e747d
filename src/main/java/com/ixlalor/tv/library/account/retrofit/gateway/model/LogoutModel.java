/*
 * Builds the parameters for a gateway logout request. The constructor stores the caller's token
 * and reads a second token from the account SDK's "ht_token" field. toParam then adds both tokens,
 * under "token" and "opToken", to the common fields that the parent PublicModel supplies.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.model;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.retrofit.CommonParams;
import com.ixlalor.tv.library.account.retrofit.gateway.PublicModel;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.library.account.util.Logger;

import java.util.Map;

public class LogoutModel extends PublicModel implements CommonParams {

    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOKEN_HT = "opToken";
    // <editor-fold desc="字段">

    private String token;

    private String opToken;

    // </editor-fold>

    // <editor-fold desc="构造器">

    public LogoutModel(String token) {
        this.token = token;
        // The second token is fetched once, from the SDK instance bound to the application
        // context, when the object is built. A later change to the stored field is not seen unless
        // setOpToken is called.
        this.opToken = AccountSdk.getInstance(ApplicationContextHolder.getContext()).getAccountField("ht_token");
        // Only log whether the tokens are present, never their values
        Logger.d("LogoutModel", "tk=" + (token != null) + ", opTk=" + (opToken != null));
    }

    // </editor-fold>

    // <editor-fold desc="公开方法">

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOpToken() {
        return opToken;
    }

    public void setOpToken(String opToken) {
        this.opToken = opToken;
    }

    @Override
    public Map<String, Object> toParam() {
        // Starts from the parent's map so the common fields go out together with both tokens;
        // nothing here leaves out a null token.
        Map<String, Object> map = super.toParam();

        map.put(KEY_TOKEN, token);
        map.put(KEY_TOKEN_HT, opToken);

        return map;
    }

    @Override
    public String toString() {
        return "LogoutModel{" +
                "token='" + token + '\'' +
                "opToken='" + opToken + '\'' +
                '}';
    }

    // </editor-fold>

}
