/*
 * Adds a single onResult that receives AccountInfoData to the base lifecycle.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AccountInfoData;

public interface IGetAccountInfoCallback extends ICallback {
    void onResult(AccountInfoData data);
}
