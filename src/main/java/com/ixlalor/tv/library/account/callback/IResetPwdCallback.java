/*
 * The password reset result arrives as a gateway ResetPwdResponse or as the AbstractResultData of
 * ResetPwdData that resetPwd returns.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.ResetPwdData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.ResetPwdResponse;

public interface IResetPwdCallback extends ICallback {
    void onReset(ResetPwdResponse response);
    void onReset(AbstractResultData<ResetPwdData> result);
}
