/*
 * Delivers a result of the type RefreshTokenData, which refreshToken returns.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.RefreshTokenData;

public interface IAuthRefreshTokenCallback extends ICallback {
    void onAuthTokenRefresh(RefreshTokenData data);
}
