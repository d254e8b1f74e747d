/*
 * Gateway response type whose payload is deserialised into a RegisterCodeData object for the
 * registration-code call.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.tv.library.account.model.RegisterCodeData;

public class RegisterCodeResponse extends BaseResponse<RegisterCodeData> {
}
