/*
 * Reports connectivity based on the system ConnectivityManager's active network.
 */
package com.ixlalor.tv.library.account.retrofit.interceptor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checker of connectivity
 */
public class ConnectivityNetworkChecker implements NetworkChecker {

    private final Context context;

    public ConnectivityNetworkChecker(Context context) {
        // Keeps only the application context, so the checker does not hold on to a shorter-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and counts as offline; a network that is still connecting
        // counts as connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
