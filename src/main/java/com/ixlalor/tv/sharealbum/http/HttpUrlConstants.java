/*
 * Holds the server base URL and path constants; getTestDomainUrl can replace the base URL with a
 * value read from global system settings.
 */
package com.ixlalor.tv.sharealbum.http;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;

import com.ixlalor.tv.sharealbum.app.ShareAlbumApplication;

public class HttpUrlConstants {
    public static String PAGE_DOMAIN_URL = "https://share-photos.example";
    public static final String THUMBNAIL_PATH = "/v4/tv-thumb/";
    public static final String FILE_PATH = "/v4/get/";

    public static final int PAGE_SIZE = 100;

    public static final String TEST_DOMAIN_URL = "share_album_url_conf";

    /**
     * The settings value is used only when it is non-empty and matches Patterns.WEB_URL; code that
     * read PAGE_DOMAIN_URL earlier keeps the old value.
     */
    public static void getTestDomainUrl() {
        String url = Settings.Global.getString(ShareAlbumApplication.getApplication().getContentResolver(), TEST_DOMAIN_URL);
        if (!TextUtils.isEmpty(url)) {
            if (Patterns.WEB_URL.matcher(url).matches()) {
                HttpUrlConstants.PAGE_DOMAIN_URL = url;
            }
        }
    }
}
