/*
 * Defines the gateway request for user info by naming the remote method string; its generic type
 * ties the reply to UserInfoResponse.
 */
package com.ixlalor.tv.library.account.retrofit;

import com.ixlalor.alita.sdk.request.BaseRequest;

public class UserInfoRequest extends BaseRequest<UserInfoResponse> {
    @Override
    protected String method() {
        return "user.get.intenal.tvsdk";
    }

}
