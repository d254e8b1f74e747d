/*
 * The registration result arrives as a gateway RegisterResponse or as the AbstractResultData of
 * RegisterData that register returns.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.RegisterData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.RegisterResponse;

public interface IRegisterCallback extends ICallback {
    void onRegister(RegisterResponse response);
    void onRegister(AbstractResultData<RegisterData> result);
}
