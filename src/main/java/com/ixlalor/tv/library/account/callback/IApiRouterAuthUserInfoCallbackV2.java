/*
 * Has the same method name as IApiRouterAuthUserInfoCallback but receives UserInfoByTokenData
 * instead.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.UserInfoByTokenData;

public interface IApiRouterAuthUserInfoCallbackV2 extends ICallback {
    void onApiRouterResult(UserInfoByTokenData data);
}
