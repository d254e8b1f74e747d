/*
 * Refreshes the auth token when OkHttp reports an authentication challenge, then retries the
 * failed request with it. authenticate sends the current access token through
 * AccountApiClient.doAuthToken. It then blocks the calling network thread on lock until the
 * callback reaches onComplete, either directly or via onError, and sets the shared flag. A
 * successful refresh is saved through PreferenceUtil and also kept in the token field. The retried
 * request carries the stored token as the access_token query parameter and the field value as the
 * Authorization header.
 */
package com.ixlalor.tv.library.account.retrofit.authenticator;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.callback.IAuthTokenCallback;
import com.ixlalor.tv.library.account.retrofit.AccountApiClient;
import com.ixlalor.tv.library.account.retrofit.gateway.response.AuthTokenResponse;
import com.ixlalor.tv.library.account.retrofit.params.AuthTokenParam;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.library.account.util.Logger;
import com.ixlalor.tv.library.account.util.PreferenceUtil;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class TokenAuthenticator implements Authenticator {
    private static final String TAG = TokenAuthenticator.class.getSimpleName();
    /**
     * Monitor shared by the callback and the waiting thread; the flag is set and notified inside
     * it so the wakeup cannot be lost between the check and the wait.
     */
    private Object lock = new Object();
    /**
     * Last token obtained by a refresh; it starts empty, so if the first refresh yields no data
     * the retry goes out with an empty Authorization header.
     */
    private String token = "";

    @Override
    public Request authenticate(Route route, final Response response) {
        String identityToken = AccountSdk.getInstance(ApplicationContextHolder.getContext()).getAccessToken();
        // One-element array so the anonymous callback can set a flag that the enclosing method
        // reads after waiting.
        final boolean[] refreshed = {false};
        AccountApiClient.getInstance(ApplicationContextHolder.getContext()).doAuthToken(new AuthTokenParam(identityToken).toParam(), new IAuthTokenCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onFailure(String errorCode, String msg) {
            }

            @Override
            public void onAuthToken(AuthTokenResponse response) {
                if (response != null) {
                    if (response.getData() != null) {
                        // Only a response with data replaces the token; otherwise the field and
                        // the stored preference keep their previous values.
                        token = response.getData().getToken();
                        PreferenceUtil.saveAuthToken(token);
                        Logger.i(TAG, "Authenticate Failed! refresh new token");
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed refresh ends without onComplete
                onComplete();
            }

            @Override
            public void onComplete() {
                synchronized (lock) {
                    refreshed[0] = true;
                    lock.notifyAll();
                }
            }
        });

        // Block until the token refresh has completed, unless it already has
        synchronized (lock) {
            // The loop re-checks the flag after spurious wakeups; on interrupt the wait is
            // abandoned and the request is rebuilt with whatever token is stored.
            try {
                while (!refreshed[0]) lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Request.Builder builder = response.request().newBuilder();
        HttpUrl url = response.request().url().newBuilder()
                .setQueryParameter("access_token", PreferenceUtil.getAuthToken())
                .build();

        // Removes access_token before logging so the token itself is not written to the log.
        Logger.i(TAG, "new url=" + url.newBuilder().removeAllQueryParameters("access_token").build());

        // Always returns a request rather than null, so OkHttp retries the call with these
        // credentials.
        return builder.url(url).addHeader("Authorization", token).build();
    }
}
