/*
 * Keeps one access token per instance behind synchronized accessors and turns null into the empty
 * string, so getAccessToken never returns null.
 */
package com.ixlalor.tv.library.account.util;

import android.text.TextUtils;

public class AccessTokenHolder {
    private static final String TAG = AccessTokenHolder.class.getSimpleName();

    private String mAccessToken = "";

    public synchronized void setAccessToken(String accessToken) {
        // Logs only whether the token is empty, never its value.
        mAccessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;
        Logger.d(TAG, "mAccessToken set, empty = " + TextUtils.isEmpty(mAccessToken) + ".");
    }

    public synchronized String getAccessToken() {
        return mAccessToken;
    }

    public synchronized void clearAccessToken() {
        mAccessToken = "";
    }

    @Override
    public String toString() {
        return "AccessTokenHolder{" +
                "mAccessToken='" + mAccessToken + '\'' +
                '}';
    }
}
