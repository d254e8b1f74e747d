/*
 * Gateway response type whose payload is deserialised into a LogoutData object.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.tv.library.account.model.LogoutData;

public class LogoutResponse extends BaseResponse<LogoutData> {
}
