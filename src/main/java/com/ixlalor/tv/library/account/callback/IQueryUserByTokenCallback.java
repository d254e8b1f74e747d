/*
 * The user lookup arrives either as a gateway GetUserInfoResponse or as the AbstractResultData of
 * QueryUserByTokenData that queryUserByToken returns.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.QueryUserByTokenData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.GetUserInfoResponse;

public interface IQueryUserByTokenCallback extends ICallback {
    void onQuery(GetUserInfoResponse response);
    void onQuery(AbstractResultData<QueryUserByTokenData> result);
}
