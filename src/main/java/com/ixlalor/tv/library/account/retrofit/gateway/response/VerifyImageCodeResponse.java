/*
 * Gateway response type whose payload is deserialised into a VerifyImageCodeData object.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.tv.library.account.model.VerifyImageCodeData;

public class VerifyImageCodeResponse extends BaseResponse<VerifyImageCodeData> {
}
