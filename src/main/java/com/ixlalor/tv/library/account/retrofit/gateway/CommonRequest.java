/*
 * Gateway request whose method name is derived from the PublicModel given at construction.
 */
package com.ixlalor.tv.library.account.retrofit.gateway;

import com.ixlalor.alita.sdk.request.BaseRequest;
import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.tv.library.account.constants.WebConstants;

public class CommonRequest<T extends BaseResponse> extends BaseRequest<T> {
    private PublicModel model;

    public CommonRequest(PublicModel model) {
        this.model = model;
    }

    @Override
    protected String method() {
        // The model is passed on as is; turning it into the method string is left to WebConstants.
        return WebConstants.Path.GatewayMethod.getMethodString(model);
    }

}
