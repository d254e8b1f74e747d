/*
 * Delivers AuthUserInfoData, the same type getUserInfo returns, through onAuthHT.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AuthUserInfoData;

public interface IAuthHTCallback extends ICallback {
    void onAuthHT(AuthUserInfoData data);
}
