/*
 * Adds an AccessTokenData delivery, plus a failure overload carrying an id and a message, to the
 * base lifecycle.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AccessTokenData;

public interface IAuthAccessTokenCallback extends ICallback {
    void onAuthAccessToken(AccessTokenData data);
    void onFailure(String id, String msg);
}
