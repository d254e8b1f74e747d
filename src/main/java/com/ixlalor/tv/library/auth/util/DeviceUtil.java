/*
 * Collects device identifiers: Ethernet and WiFi MAC strings read from the network interfaces, the
 * serial number, a derived UUID that is cached once valid, the device name and the locale string.
 * getUUID combines the serial number and the Ethernet MAC, so it is cached only when both lookups
 * give non-empty values.
 */
package com.ixlalor.tv.library.auth.util;

import android.content.ContentResolver;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixlalor.tv.library.auth.AuthSdk;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceUtil {
    public static final String TYPE_TV = "TV";
    private static final String TAG = DeviceUtil.class.getSimpleName();
    /**
     * Cache for getUUID; stays empty until a UUID built from a non-empty serial and MAC has been
     * produced.
     */
    private static String UUID = "";

    /**
     * 获取设备WifiMac
     */
    public static String getWiFiMacAddress() {
        return getMacFromHardware("wlan0");
    }

    /**
     * 获取设备有线Mac地址
     */
    public static String getMacAddress() {
        String mac = getMacFromHardware("eth0");
        Logger.d(TAG, "mac = " + mac);
        return mac;
    }

    /**
     * Scans interfaces for a case-insensitive name match and formats its bytes as colon-separated
     * uppercase hex, e.g. {0x0A, 0x1B} gives "0A:1B". A matching interface without a hardware
     * address gives "", while no match or any exception gives the fixed fallback string.
     */
    private static String getMacFromHardware(String name) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase(name)) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(String.format("%02X:", b));
                }

                // Drops the trailing colon left by the format; an empty address array skips this
                // and returns "".
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * 获取设备SN
     */
    public static String getSerialNumber() {
        String serial = "";
        // Below Android O the serial stays empty, which later keeps the UUID uncached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            serial = Build.getSerial();
        }
        return serial;
    }

    /**
     * 获取设备的UUID
     */
    public static String getUUID() {
        if (!TextUtils.isEmpty(UUID)) {
            return UUID;
        }

        String sn = getSerialNumber();
        StringBuilder sb = new StringBuilder(getMacAddress());
        // Deleting at i shifts the next character into i, which the loop then skips; colons never
        // sit next to each other, so "0A:1B" still becomes "0A1B".
        for (int i = 0; i < sb.length(); i++) {
            if (':' == sb.charAt(i)) {
                sb.deleteCharAt(i);
            }
        }
        String uuid = MD5Util.md5(sn + sb + MD5Util.md5("VendorTV"));

        // An empty serial or MAC still returns the computed hash but leaves it uncached, so the
        // next call recomputes it; the fallback MAC is non-empty, so it does not prevent caching.
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(sb)) {
            Logger.e(TAG, "Invalid uuid : SN or MAC is null.");
        } else {
            UUID = uuid;
        }
        return uuid;
    }

    public static String getDeviceName() {
        ContentResolver resolver = AuthSdk.getInstance().getApplicationContext().getContentResolver();
        return Settings.Global.getString(resolver, Settings.Global.DEVICE_NAME);
    }

    /**
     * 获取当前操作系统的语言设置
     */
    public static String getLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Gives language and country joined by an underscore, e.g. "en_US"; on N and above the
        // first entry of the default locale list is used.
        return locale.getLanguage() + "_" + locale.getCountry();
    }

}
