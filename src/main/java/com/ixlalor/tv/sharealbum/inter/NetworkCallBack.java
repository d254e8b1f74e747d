/*
 * Reports the typed result of an asynchronous request, or an error code and message when it fails.
 */
package com.ixlalor.tv.sharealbum.inter;

public interface NetworkCallBack<T> {
    void onSuccess(T t);
    void onFailed(int errorCode, String errorMsg);
}
