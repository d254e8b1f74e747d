package com.ixlalor.tv.sharealbum.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Base64;

import com.ixlalor.tv.library.auth.util.DeviceUtil;
import com.ixlalor.tv.library.vipreceice.util.NetConnectUtil;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers of the album screens; most hand over to the app's existing utilities.
 */
public class Util {
    /**
     * Largest side asked of the file server for a full-screen picture (the TV's screen height).
     */
    private static final int MAX_SIDE = 1080;

    public static boolean isNetConnected(Context context) {
        return NetConnectUtil.isNetConnected(context);
    }

    /**
     * Country/region code of the device, sent with the gallery request.
     */
    public static String getRegion() {
        return Locale.getDefault().getCountry();
    }

    /**
     * The smaller side of a picture, at most the screen height; the screen height when unknown.
     */
    public static int getMinSide(int width, int height) {
        int side = Math.min(width, height);
        return side <= 0 ? MAX_SIDE : Math.min(side, MAX_SIDE);
    }

    public static String fileSizeFormat(Context context, long size) {
        return FileUtil.convertStorage(context, size);
    }

    public static String dateFormat(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Reverse geocodes a place; blocking, so it runs off the main thread. Null when unknown.
     */
    public static String addressFormat(Context context, Double latitude, Double longitude) {
        if (latitude == null || longitude == null || (latitude == 0 && longitude == 0)) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(address.getAddressLine(i));
            }
            return builder.toString();
        } catch (Exception e) {
            LogUtil.e("Util", "addressFormat " + e.getMessage());
            return null;
        }
    }

    public static String getMd5(String str) {
        return FileUtil.getMd5(str);
    }

    /**
     * The device serial; "" when the phone-state permission is not granted.
     */
    public static String getSerialNumber() {
        try {
            return DeviceUtil.getSerialNumber();
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * URL-safe Base64 without padding line breaks, used as a file id path segment.
     */
    public static String getBase64Encoder(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
