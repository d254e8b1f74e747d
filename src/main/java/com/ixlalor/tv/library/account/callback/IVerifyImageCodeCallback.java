/*
 * The image code check arrives either as a gateway VerifyImageCodeResponse or as the
 * AbstractResultData of VerifyImageCodeData that verifyImageCode returns.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.VerifyImageCodeData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.VerifyImageCodeResponse;

public interface IVerifyImageCodeCallback extends ICallback {
    void onVerifyResult(VerifyImageCodeResponse response);
    void onVerifyResult(AbstractResultData<VerifyImageCodeData> result);
}
