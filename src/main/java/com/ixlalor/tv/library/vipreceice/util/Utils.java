/*
 * Static helpers that gather device and app details (MAC, serial, UUID and token from the account
 * SDK, app version, device name, locale), format a timestamp, and broadcast a VIP redeem failure.
 * The account-derived values come straight from AccountSdk fields, so they are null or empty
 * whenever the SDK has none.
 */
package com.ixlalor.tv.library.vipreceice.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.library.vipreceice.VipReceiveSdk;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    /**
     * timeStamp is milliseconds since the epoch, as Date.setTime expects; MEDIUM style in English
     * gives an abbreviated month name, day and year, whatever the device locale.
     */
    public static String getFormateDate(long timeStamp) {
        Date date = new Date();
        date.setTime(timeStamp);
        Locale locale = Locale.ENGLISH;
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        return dateFormat.format(date);
    }

    public static void vipRedeemFailed(Context context, String errcode) {
        Intent intent = new Intent();
        Log.i(VipReceiveSdk.TAG, "package " + context.getPackageName());
        // setPackage limits delivery to receivers in that one package, so no other app receives
        // this failure broadcast.
        intent.setPackage("com.ixlalor.tv.launcher");
        intent.setAction("com.ixlalor.tv.action.USER_DATA_INTERACTION");
        // Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND
        intent.addFlags(0x01000000);
        // The receiver tells this event apart by sub_action; error_code is sent as a String, not
        // an int.
        intent.putExtra("sub_action", "vip_redeem_failure");
        intent.putExtra("error_code", errcode);
        intent.putExtra("pkg_name", context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static String getWifiMacAddress(Context context) {
        String macAddress = AccountSdk.getInstance(context).getAccountField("mac");
        // Colons are stripped, so a value like aa:bb:cc becomes aabbcc; null or empty values are
        // returned unchanged.
        if (!TextUtils.isEmpty(macAddress)) {
            macAddress = macAddress.replace(":", "");
        }
        return macAddress;
    }

    public static String getDeviceSN(Context context) {
        return AccountSdk.getInstance(context).getAccountField("sn");
    }

    public static String getUUID(Context context) {
        return AccountSdk.getInstance(context).getAccountField("uuid");
    }

    public static String getToken(Context context) {
        return AccountSdk.getInstance(context).getAccountField("token");
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            // If the package lookup fails, the exception is printed and null is returned.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return versionName;
    }

    public static String getDeviceName() {
        // Reads the context from ApplicationContextHolder rather than a parameter, so that holder
        // must be set first; Settings.Global.getString returns null when the setting is absent.
        return Settings.Global.getString(ApplicationContextHolder.getContext().getContentResolver(),
                "device_name");
    }

    public static String getLanguage() {
        Locale locale;
        // From API 24 on, the first entry of the user's locale preference list is used; earlier
        // releases use the default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        // Joins language and country with an underscore, e.g. en_US; a locale with no country
        // gives en_.
        return locale.getLanguage() + "_" + locale.getCountry();
    }

}
