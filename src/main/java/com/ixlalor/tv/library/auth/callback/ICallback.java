/*
 * Result hooks an auth flow reports through: success, failure with error texts, an exception, and
 * completion.
 */
package com.ixlalor.tv.library.auth.callback;

/**
 * 定义授权3方回调结果
 */

public interface ICallback {

    void onComplete();

    void onSuccess();

    void onFailure(String error, String errorDescription);

    void onError(Throwable e);
}
