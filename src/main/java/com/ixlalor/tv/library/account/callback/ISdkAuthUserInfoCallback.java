/*
 * A standalone callback that does not extend ICallback. Its failure carries an error code and a
 * message, and its payload is an AuthUserInfo.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.bean.AuthUserInfo;

public interface ISdkAuthUserInfoCallback {
    void onError(Throwable t);

    /**
     * 终止
     */
    void onComplete();

    /**
     * 成功
     */
    void onSuccess();

    /**
     * 失败
     */
    void onFailure(String errorCode, String msg);

    void onUserInfo(AuthUserInfo info);
}
