/*
 * Answers yes-or-no questions about connectivity and location by querying Android system services
 * through the passed Context. The network checks read the active NetworkInfo from
 * ConnectivityManager and compare its type; a missing service or no active network yields false.
 * The GPS check scans the providers LocationManager reports as enabled.
 */
package com.ixlalor.tv.library.vipreceice.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class NetConnectUtil {
    /*
     * @Title: isNetConnected
     * @Description: true : connected false: not connected
     */

    public static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only the presence of an active network is tested, so a network that is still connecting
        // also counts as connected.
        return cm != null && cm.getActiveNetworkInfo() != null;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasWifiConnected = false;
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                // Any other active type, such as mobile or Ethernet, leaves the result false.
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    hasWifiConnected = true;
                }
            }
        }
        return hasWifiConnected;
    }

    public static boolean is3gConnected(Context context) {
        boolean hasDataConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // TYPE_MOBILE covers every mobile data generation, not just 3G; Wi-Fi or any other
            // type returns false.
            if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                hasDataConnected = true;
            }
        }
        return hasDataConnected;
    }

    /**
     * check if gps is enabled
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers, so the loop returns true exactly when
        // GPS is among them; an empty list gives false.
        List<String> accessibleProviders = lm.getProviders(true);
        for (String provider : accessibleProviders) {
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                return true;
            }
        }
        return false;
    }
}
