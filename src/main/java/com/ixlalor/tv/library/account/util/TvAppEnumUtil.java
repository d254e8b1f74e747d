/*
 * Maps a package name to a PublicParams.TV_APP_ENUM constant and exposes that constant's app id,
 * comparing the name against a fixed set of PublicParams package constants.
 */
package com.ixlalor.tv.library.account.util;

import android.text.TextUtils;

import com.ixlalor.tv.library.account.retrofit.params.PublicParams;

public class  TvAppEnumUtil {

    /**
     * Never fails on an unknown package, because findByPkgName resolves it to TvApp and this
     * returns TvApp's id.
     */
    public static int getAppId(String pkg) {
        return findByPkgName(pkg).getAppId();
    }

    /**
     * Checks with equals in a fixed order and returns the first match; null, empty and any
     * unlisted name all fall back to TvApp, so the result is never null.
     */
    public static PublicParams.TV_APP_ENUM findByPkgName(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return PublicParams.TV_APP_ENUM.TvApp;
        } else if (PublicParams.PKG_OOBE.equals(pkg)) {
            return PublicParams.TV_APP_ENUM.OptvOOBE;
        } else if (PublicParams.PKG_ACCOUNT.equals(pkg)) {
            return PublicParams.TV_APP_ENUM.OptvAccountCentral;
        } else if (PublicParams.PKG_LAUNCHER.equals(pkg)) {
            return PublicParams.TV_APP_ENUM.OptvLauncher;
        } else if (PublicParams.PKG_SMARTHOME.equals(pkg)) {
            return PublicParams.TV_APP_ENUM.OptvSmartHomeService;
        } else if (PublicParams.PKG_EROS.equals(pkg)) {
            return PublicParams.TV_APP_ENUM.Eros;
        } else if (PublicParams.PKG_FILE_BROWSER.equals(pkg)) {
            return PublicParams.TV_APP_ENUM.OptvFileBrowser;
        } else if (PublicParams.PKG_SHARE_ALBUM.equals(pkg)) {
            return PublicParams.TV_APP_ENUM.OptvShareAlbum;
        }
        return PublicParams.TV_APP_ENUM.TvApp;
    }

}
