/*
 * Base lifecycle for the account callbacks: success, failure without details, error with a
 * Throwable, and completion.
 */
package com.ixlalor.tv.library.account.callback;

public interface ICallback {
    void onSuccess();

    void onFailure();

    void onError(Throwable t);

    void onComplete();
}
