/*
 * Gateway response type whose payload is deserialised into a LoginData object.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.tv.library.account.model.LoginData;

public class LoginResponse extends BaseResponse<LoginData> {
}
