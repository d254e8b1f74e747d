/*
 * Gateway response type whose payload is deserialised into a ResetPwdCodeData object for the
 * reset-code call.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.tv.library.account.model.ResetPwdCodeData;

public class ResetPwdCodeResponse extends BaseResponse<ResetPwdCodeData> {
}
