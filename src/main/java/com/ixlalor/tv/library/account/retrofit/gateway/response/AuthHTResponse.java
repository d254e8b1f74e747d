/*
 * Gateway response type whose payload, given as BaseResponse's type argument, is a plain String.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.BaseResponse;

public class AuthHTResponse extends BaseResponse<String> {
}
