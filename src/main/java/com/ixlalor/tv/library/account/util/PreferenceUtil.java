package com.ixlalor.tv.library.account.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The toke management class for SharedPreference
 *
 */

public class PreferenceUtil {

    private static final String TAG = PreferenceUtil.class.getSimpleName();

    /** User settings and preference setting, by default you can store user Token. */
    public static final String USER_PREFERENCES = "op_user_pref";

    /**
     * Get SharedPreference
     *
     * @param name Name
     */
    public static SharedPreferences getSharedPreferences(String name) {
        return ApplicationContextHolder.getContext().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Store Token to SharedPreference
     *
     * @param token Token
     */
    public static void saveToken(String token) {

        putString(USER_PREFERENCES, "token", token);
    }

    /**
     * Gets the Token value corresponding to the name from SharedPreference
     */
    public static String getToken() {
        return getString(USER_PREFERENCES, "token");
    }

    /**
     * Store HT Token to SharedPreference
     *
     * @param htToken HT Token
     */
    public static void saveAuthToken(String htToken) {
        putString(USER_PREFERENCES, "auth_token", htToken);
    }

    /**
     * Gets the HTToken value corresponding to the name from SharedPreference
     */
    public static String getAuthToken() {
        return getString(USER_PREFERENCES, "auth_token");
    }

    /**
     * Store String to SharedPreference
     *
     * @param name Name
     * @param key  key
     * @param value The value that needs to be stored
     */
    public static void putString(String name, String key, String value) {
        SharedPreferences.Editor edit = getSharedPreferences(name).edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Gets the String value corresponding to the name from SharedPreference
     */
    public static String getString(String name, String key) {
        return getSharedPreferences(name).getString(key, "");
    }

    /**
     * Store Boolean to SharedPreference
     *
     * @param name Name
     * @param key  key
     * @param flag The value that needs to be stored
     */
    public static void putBoolean(String name, String key, boolean flag) {
        SharedPreferences.Editor edit = getSharedPreferences(name).edit();
        edit.putBoolean(key, flag);
        edit.commit();
    }

    /**
     * Gets the Bolean value corresponding to the name from SharedPreference
     */
    public static boolean getBoolean(String name, String key) {
        return getSharedPreferences(name).getBoolean(key, false);
    }
}
