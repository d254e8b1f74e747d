/*
 * Delivers the outcome of checking a reset code as ResetPwdCodeVerifyData.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.ResetPwdCodeVerifyData;

public interface IResetPwdCodeVerifyCallback extends ICallback {
    void onVerifyResult(ResetPwdCodeVerifyData result);
}
