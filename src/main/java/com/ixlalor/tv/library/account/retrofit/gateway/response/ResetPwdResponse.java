/*
 * Gateway response type whose payload is deserialised into a ResetPwdData object.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.tv.library.account.model.ResetPwdData;

public class ResetPwdResponse extends BaseResponse<ResetPwdData> {
}
