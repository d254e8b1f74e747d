/*
 * The logout result arrives as a gateway LogoutResponse or as the raw AbstractResultData that
 * logout returns.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LogoutResponse;

public interface ILogoutCallback extends ICallback {
    void onLogout(LogoutResponse response);
    void onLogout(AbstractResultData data);
}
