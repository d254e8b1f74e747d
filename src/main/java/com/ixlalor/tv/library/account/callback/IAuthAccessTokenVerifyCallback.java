/*
 * Delivers a result of the type AuthAccessTokenVerifyData, which checkAccessToken returns.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AuthAccessTokenVerifyData;

public interface IAuthAccessTokenVerifyCallback extends ICallback {
    void onVerifyResult(AuthAccessTokenVerifyData result);
}
