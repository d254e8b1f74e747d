/*
 * Delivers a gateway AuthTokenResponse, or a failure with a code and a message besides the base
 * onFailure, which carries no details.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.retrofit.gateway.response.AuthTokenResponse;

public interface IAuthTokenCallback extends ICallback {
    void onFailure(String code, String msg);
    void onAuthToken(AuthTokenResponse response);
}
