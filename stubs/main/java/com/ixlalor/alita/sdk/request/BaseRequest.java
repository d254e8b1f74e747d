package com.ixlalor.alita.sdk.request;

import com.ixlalor.alita.sdk.response.BaseResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Stands in for the account gateway client SDK (not to be had from a registry): one gateway call.
 * A subclass names the gateway method; its type argument is the response the reply is parsed into.
 */
public abstract class BaseRequest<T extends BaseResponse> {
    private Object bizModel;

    protected abstract String method();

    public String getMethodName() {
        return method();
    }

    public Object getBizModel() {
        return bizModel;
    }

    public void setBizModel(Object bizModel) {
        this.bizModel = bizModel;
    }

    /** The response class given as this request's type argument (BaseResponse when not known). */
    public Class<?> getResponseClass() {
        for (Class<?> c = getClass(); c != null && c != BaseRequest.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == BaseRequest.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
                if (arg instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) arg).getRawType();
                }
            }
        }
        return BaseResponse.class;
    }

    @Override
    public String toString() {
        return "BaseRequest{method='" + method() + "'}";
    }
}
