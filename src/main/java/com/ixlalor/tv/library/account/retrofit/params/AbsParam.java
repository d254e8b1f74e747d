package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.account.retrofit.CommonParams;

/**
 * A request parameter set; accessToken is the OAuth access token where the call needs one.
 */
public abstract class AbsParam implements CommonParams {
    protected String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
