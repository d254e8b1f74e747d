package com.ixlalor.tv.library.account.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Package facts and account visibility.
 */
public class PackageUtils {

    /** This app's version name, or null when the package info cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Makes a newly added account visible to other apps (API 26+ hides it by default). */
    public static void setAccountVisible(AccountManager accountManager, Account account) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            accountManager.setAccountVisibility(account, AccountManager.PACKAGE_NAME_KEY_LEGACY_VISIBLE,
                    AccountManager.VISIBILITY_VISIBLE);
        }
    }
}
