/*
 * The registration code arrives either as a gateway RegisterCodeResponse or as the
 * AbstractResultData of RegisterCodeData that getRegisterCode returns.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.RegisterCodeData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.RegisterCodeResponse;

public interface IRegisterCodeCallback extends ICallback {
    void onRegisterCode(RegisterCodeResponse response);
    void onRegisterCode(AbstractResultData<RegisterCodeData> result);
}
