/*
 * Delivers a result of the type ApiRouterUserInfoData, which getApiRouterUserInfo returns.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.ApiRouterUserInfoData;

public interface IApiRouterAuthUserInfoCallback extends ICallback {
    void onApiRouterResult(ApiRouterUserInfoData data);
}
