/*
 * The login result arrives either as a gateway LoginResponse or as the Retrofit Response that
 * loginAccount returns, which keeps the HTTP status and headers.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.LoginData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LoginResponse;

import retrofit2.Response;

public interface ILoginCallback extends ICallback {
    void onLogin(LoginResponse response);
    void onLogin(Response<AbstractResultData<LoginData>> response);
}
