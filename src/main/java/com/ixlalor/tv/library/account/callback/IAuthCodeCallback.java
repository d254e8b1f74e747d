/*
 * Delivers a result of the type AuthCodeData, which authorizeSdk returns, or a failure with an id
 * and a message.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AuthCodeData;

public interface IAuthCodeCallback extends ICallback {
    void onAuthCode(AuthCodeData data);
    void onFailure(String id, String msg);
}
