/*
 * Gateway response type whose payload is deserialised into a GetQRCodeData object.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.tv.library.account.model.GetQRCodeData;

public class QRCodeResponse extends BaseResponse<GetQRCodeData> {
}
