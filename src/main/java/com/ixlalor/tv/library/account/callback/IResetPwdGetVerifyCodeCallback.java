/*
 * The reset verification code arrives either as a gateway ResetPwdCodeResponse or as the
 * AbstractResultData of ResetPwdCodeData that getResetPwdCode returns.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.ResetPwdCodeData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.ResetPwdCodeResponse;

public interface IResetPwdGetVerifyCodeCallback extends ICallback {
    void onVerifyCodeGot(ResetPwdCodeResponse response);
    void onVerifyCodeGot(AbstractResultData<ResetPwdCodeData> result);
}
