/*
 * Reports an account check either as raw AccountVerifyData or as a coarse status: available,
 * already registered or unavailable.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AccountVerifyData;

public interface IAccountVerifyCallback extends ICallback {
    enum VerifyStatus {
        ACCOUNT_AVAILABLE,
        ACCOUNT_ALREADY_REGISTERED,
        ACCOUNT_UNAVAILABLE,
    }
    void onVerify(AccountVerifyData data);
    void onState(VerifyStatus status);
}
