/*
 * Gateway response type whose payload is deserialised into a GetImageCodeData object for the
 * image-code call.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.tv.library.account.model.GetImageCodeData;

public class GetImageCodeResponse extends BaseResponse<GetImageCodeData> {
}
