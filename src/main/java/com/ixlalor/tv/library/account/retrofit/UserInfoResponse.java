/*
 * Gateway response type whose payload is parsed as a UserInfoByTokenData object.
 */
package com.ixlalor.tv.library.account.retrofit;

import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.tv.library.account.model.UserInfoByTokenData;

public class UserInfoResponse extends BaseResponse<UserInfoByTokenData>{
}
