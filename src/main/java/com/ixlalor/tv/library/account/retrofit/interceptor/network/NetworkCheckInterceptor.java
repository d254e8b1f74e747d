/*
 * Fails requests early when the device has no network, before anything is sent.
 */
package com.ixlalor.tv.library.account.retrofit.interceptor.network;

import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.library.account.util.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Interceptor to check the network connectivity
 */

public class NetworkCheckInterceptor implements Interceptor {
    private static final String TAG = NetworkCheckInterceptor.class.getSimpleName();

    /**
     * Built when the interceptor is constructed, so ApplicationContextHolder must already hold a
     * context at that point.
     */
    private NetworkChecker networkChecker = new ConnectivityNetworkChecker(ApplicationContextHolder.getContext());

    @Override
    public Response intercept(Chain chain) throws IOException {
        boolean isConnected = networkChecker.isConnected();
        Logger.v(TAG, "network checking, isConnected=" + isConnected);
        if (isConnected) {
            return chain.proceed(chain.request());
        } else {
            // Throws an unchecked exception with a localized message instead of proceeding; the
            // request never reaches the rest of the chain in this case.
            throw new NetworkUnavailableException(ApplicationContextHolder.getContext().getString(R.string.oneplus_account_network_unavailable));
        }
    }

}
