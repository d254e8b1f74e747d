/*
 * Extends the shared result callbacks with a hook that receives the access token data.
 */
package com.ixlalor.tv.library.auth.callback;

import com.ixlalor.tv.library.auth.gateway.model.AccessTokenData;

/**
 * 获取授权的Access Token接口
 */

public interface IAuthAccessTokenCallback extends ICallback {

    void onAuthAccessToken(AccessTokenData accessTokenData);
}
