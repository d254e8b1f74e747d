/*
 * Appends the stored auth token as the access_token query parameter to requests whose URL contains
 * one of the listed fragments, then passes every request on down the chain.
 */
package com.ixlalor.tv.library.account.retrofit.interceptor;

import com.ixlalor.tv.library.account.util.Logger;
import com.ixlalor.tv.library.account.util.PreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Use the {@link PreferenceUtil#getAuthToken()} as the access_token in query parameters
 * of requests whose url matches one of {@link #TOKEN_URLS}.
 */

public class AccessTokenInterceptor implements Interceptor {
    private static final String TAG = AccessTokenInterceptor.class.getSimpleName();

    /**
     * Matched by substring against the full URL; the list is declared empty, so no URL gets the
     * token until entries are added.
     */
    private static final List<String> TOKEN_URLS = new ArrayList<String>() {};

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String currentUrl = request.url().toString();
        if (shouldAddToken(currentUrl)) {
            Request.Builder newBuilder = request.newBuilder();
            // setQueryParameter replaces any existing access_token value instead of adding a
            // second one.
            HttpUrl url = request.url().newBuilder()
                    .setQueryParameter("access_token", PreferenceUtil.getAuthToken())
                    .build();
            request = newBuilder.url(url).build();
            // Updated so the log line below shows the URL actually sent, token included.
            currentUrl = url.toString();
        }

        Logger.v(TAG, "request url=" + currentUrl);
        return chain.proceed(request);
    }

    private boolean shouldAddToken(String url) {
        for (String u : TOKEN_URLS) {
            if (url.contains(u)) {
                return true;
            }
        }
        return false;
    }

}
