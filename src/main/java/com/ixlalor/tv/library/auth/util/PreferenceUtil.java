/*
 * Reads and writes SharedPreferences files by name, with helpers for the gateway access token
 * stored under one fixed file and key. Writes commit synchronously, and missing values read back
 * as "" or false.
 */
package com.ixlalor.tv.library.auth.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlalor.tv.library.auth.AuthSdk;

/**
 * Preference 相关的工具类
 */

public class PreferenceUtil {
    private static final String TAG = PreferenceUtil.class.getSimpleName();

    public static final String USER_PREFERENCES = "gateway_info";
    public static final String KEY_GATEWAY_ACCESS_TOKEN = "gateway_access_token";

    /**
     * Get SharedPreferences
     *
     * @param name please sure using one of {@link PreferenceUtil}
     */
    public static SharedPreferences getSharedPreferences(String name) {
        // MODE_MULTI_PROCESS asks the framework to reload the file when another process has
        // changed it; the context comes from AuthSdk.
        return AuthSdk.getInstance().getApplicationContext().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Save the gateway access token
     */
    public static void saveGatewayAccessToken(String token) {
        putString(USER_PREFERENCES, KEY_GATEWAY_ACCESS_TOKEN, token);
    }

    /**
     * Get the gateway access token
     */
    public static String getGatewayAccessToken() {
        return getString(USER_PREFERENCES, KEY_GATEWAY_ACCESS_TOKEN);
    }

    /**
     * Clear gateway access token
     */
    public static void clearGatewayAccessToken() {
        // Writes "" instead of removing the key, so a cleared token and one never saved both read
        // back as "".
        putString(USER_PREFERENCES, KEY_GATEWAY_ACCESS_TOKEN, "");
    }

    public static void putString(String name, String key, String value) {
        SharedPreferences sp = getSharedPreferences(name);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously and its success result is ignored.
        editor.commit();
    }

    public static String getString(String name, String key) {

        SharedPreferences sp = getSharedPreferences(name);
        // Returns "" when the key is absent.
        return sp.getString(key, "");
    }

    public static void putBoolean(String name, String key, boolean value) {
        SharedPreferences sp = getSharedPreferences(name);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(String name, String key) {
        SharedPreferences sp = getSharedPreferences(name);
        // Returns false when the key is absent.
        return sp.getBoolean(key, false);
    }
}
