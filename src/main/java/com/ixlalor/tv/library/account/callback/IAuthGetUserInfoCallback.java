/*
 * Delivers AuthUserInfoData, the type the getUserInfo endpoint returns.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AuthUserInfoData;

public interface IAuthGetUserInfoCallback extends ICallback {
    void onGetUserInfo(AuthUserInfoData data);
}
