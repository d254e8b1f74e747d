/*
 * Gateway response type whose user-info payload is deserialised into a QueryUserByTokenData
 * object.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.tv.library.account.model.QueryUserByTokenData;

public class GetUserInfoResponse extends BaseResponse<QueryUserByTokenData> {
}
