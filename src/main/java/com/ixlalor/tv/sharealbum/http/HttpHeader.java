/*
 * Holds header and parameter name constants, with static getters that produce the header values
 * from stored preferences, application state and Build fields. Each getter reads its source when
 * called, so a value stored after startup is seen on the next call.
 */
package com.ixlalor.tv.sharealbum.http;

import android.os.Build;
import android.text.TextUtils;

import com.ixlalor.tv.sharealbum.app.ShareAlbumApplication;
import com.ixlalor.tv.sharealbum.utils.SharedPreferencesUtil;
import com.ixlalor.tv.sharealbum.utils.Util;

public class HttpHeader {
    public static final String OCLOUD_TOKEN_KEY = "OCLOUD-TOKEN";
    public static final String OCLOUD_REGISTRATION_ID_KEY = "OCLOUD-REGISTRATION-ID";
    public static final String OCLOUD_IMEI_KEY = "OCLOUD-IMEI";
    public static final String OCLOUD_MODEL_KEY = "OCLOUD-MODEL";
    public static final String OCLOUD_BRAND_KEY = "OCLOUD-BRAND";
    public static final String OCLOUD_COLOROS_KEY = "OCLOUD-COLOROS";
    public static final String OCLOUD_VERSION_KEY = "OCLOUD-VERSION";


    public static final String FILE_AUTHORIZATION_PARAM = "authorization";
    public static final String FILE_BUCKET_PARAM = "bucket";
    public static final String FILE_COMPRESS_WIDTH_PARAM = "compress-width";
    public static final String FILE_COMPRESS_HEIGHT_PARAM = "compress-height";


    /**
     * Never returns null: a missing or empty stored token becomes an empty string.
     */
    public static String getOcloudToken() {
        String heytapToken = SharedPreferencesUtil.getStringPreference(ShareAlbumApplication.getApplication(), "heytap_token");
        if (TextUtils.isEmpty(heytapToken)){
            return "";
        }
        return heytapToken;
    }

    /**
     * Joins a fixed prefix with the application's static registration id; a null id would appear
     * as the text "null".
     */
    public static String getRegistrationId() {
        return "OnePlusTV-" + ShareAlbumApplication.mRegisterId;
    }

    /**
     * The value comes from Util.getSerialNumber.
     */
    public static String getOcloudIMEI() {
        return Util.getSerialNumber();
    }

    public static String getOcloudMODEL() {
        return Build.MODEL;
    }

    public static String getOcloudBrand() {
        return Build.BRAND;
    }

    /**
     * Fixed value, as is the version below.
     */
    public static String getOcloudColoros() {
        return "1.0";
    }

    public static String getOcloudVersion() {
        return "1.0";
    }

}
