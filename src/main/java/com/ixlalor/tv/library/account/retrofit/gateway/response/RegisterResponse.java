/*
 * Gateway response type whose payload is deserialised into a RegisterData object.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.tv.library.account.model.RegisterData;

public class RegisterResponse extends BaseResponse<RegisterData> {
}
