/*
 * Checks whether the device has an active network that is connected or connecting, and signals its
 * absence by throwing an Exception that carries a localized message.
 */
package com.ixlalor.tv.sharealbum.account.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixlalor.tv.library.account.R;

public class NetworkUtil {

    private static final String TAG = NetworkUtil.class.getSimpleName();

    private static ConnectivityManager mConnectivityManager = null;

    public static void checkNetworkConnected(Context context) throws Exception {
        // The ConnectivityManager is fetched once from the first non-null context, then reused by
        // all later calls.
        if (mConnectivityManager == null && context !=null) {
            mConnectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }
        // If the service can't be obtained, the check logs and returns without throwing, so the
        // caller proceeds as if connected.
        if (mConnectivityManager == null) {
            Logger.d(TAG, "get connectivity service failed.");
            return;
        }
        NetworkInfo networkinfo = mConnectivityManager.getActiveNetworkInfo();
        String message = context.getString(R.string.oneplus_account_network_unavailable);
        if (networkinfo == null || !networkinfo.isConnectedOrConnecting()) {
            throw new Exception(message);
        }

    }
}
