/*
 * Gateway response type whose payload is deserialised into an AuthTokenData object.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.tv.library.account.model.AuthTokenData;

public class AuthTokenResponse extends BaseResponse<AuthTokenData> {
}
