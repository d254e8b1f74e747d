/*
 * Gathers the common fields that identify the calling app and device. create takes an entry from
 * TV_APP_ENUM; the constructor copies its id and package name and fills the device id, name,
 * serial number, language and app version from DeviceUtil and PackageUtils. toParam writes all ten
 * values into a fresh map. Device type and client are fixed TV constants, and mobileCountry keeps
 * its "IN" default because nothing in the class changes it. Values are read once, at construction,
 * so an existing instance does not see a later language change.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.auth.util.DeviceUtil;
import com.ixlalor.tv.library.account.retrofit.CommonParams;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.library.account.util.PackageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Common request parameters describing the calling TV app and device.
 */
public class PublicParams implements CommonParams {

    /**
     * The nested enum reads these fields when it is first initialised. Reassigning a field
     * afterwards does not change the package name an enum constant reports.
     */
    public static String PKG_OOBE = "com.ixlalor.oobe.tv";
    public static String PKG_ACCOUNT = "com.ixlalor.tv.android.account";
    public static String PKG_SMARTHOME = "oneplus.smarthome";
    public static String PKG_LAUNCHER = "com.ixlalor.tv.launcher";
    public static String PKG_EROS = "com.eros.now";
    public static String PKG_FILE_BROWSER = "com.ixlalor.tv.filebrowser";
    public static String PKG_SHARE_ALBUM = "com.ixlalor.tv.sharealbum";
    public static String PKG_TEST = "com.example.app";
    public static String PKG_HUNGAMA = "com.hungama.movies.tv";
    /**
     * 设备类型
     */
    private static final int DEV_TYPE_TV = 1;
    // <editor-fold desc="Key">
    private static final String PARAM_APP = "app";
    private static final String PARAM_PKG_NAME = "packageName";
    private static final String PARAM_DEVICE_TYPE = "deviceType";
    private static final String PARAM_CLIENT = "client";
    private static final String PARAM_DEVICE_ID = "deviceId";

    private static final String PARAM_DEVICE_NAME = "deviceName";

    private static final String PARAM_SN = "sn";
    private static final String PARAM_LANG = "lang";
    public static final String PARAM_MOBILE_COUNTRY = "mobileCountry";
    private static final String PARAM_VERSION = "version";

    // </editor-fold>

    // <editor-fold desc="字段">

    /**
     * –app 应用ID
     */
    private int app;

    /**
     * Fixed code sent under "client"; together with DEV_TYPE_TV it marks every request built here
     * as coming from a TV.
     */
    private static final int CLIENT_TV = 4;
    /**
     * –client 终端
     */
    private int client;

    /**
     * –deviceId 设备唯一标志
     */
    private String deviceId;

    /**
     * -deviceName 设备名称
     */
    private String deviceName;
    /**
     * - 设备类型
     */
    private int deviceType;
    /**
     * –serialNumber 序列号
     */
    private String sn;
    /**
     * –country 国家号
     */
    private String mobileCountry = "IN";
    /**
     * –language 语言
     */
    private String lang;
    /**
     * -packageName
     */
    private String packageName;

    /**
     * -version 应用版本
     */
    private String version;


    // </editor-fold>

    // <editor-fold desc="构造器">


    private PublicParams(TV_APP_ENUM app) {
        this.app = app.getAppId();
        this.packageName = app.getPackageName();
        this.deviceType = DEV_TYPE_TV;
        this.client = CLIENT_TV;
        // Device values come from DeviceUtil at construction and are stored exactly as returned,
        // with no check or default.
        this.deviceId = DeviceUtil.getUUID();
        this.deviceName = DeviceUtil.getDeviceName();
        this.sn = DeviceUtil.getSerialNumber();
        this.lang = DeviceUtil.getLanguage();
        this.deviceType = DEV_TYPE_TV;
        this.client = CLIENT_TV;
        // The version is the name reported for the package of the application context, not for the
        // app chosen in the enum.
        this.version = PackageUtils.getVersionName(ApplicationContextHolder.getContext());
    }

    /**
     * This is the only way to get an instance; each call builds a new object and reads all device
     * values again.
     */
    public static PublicParams create(TV_APP_ENUM app) {
        return new PublicParams(app);
    }

    // </editor-fold>

    // <editor-fold desc="公开方法">

    @Override
    public Map<String, Object> toParam() {
        // A new map each call, so callers can add keys, as the gateway models do, without touching
        // this object.
        Map<String, Object> map = new HashMap<>();

        map.put(PARAM_APP, app);
        map.put(PARAM_CLIENT, client);
        map.put(PARAM_DEVICE_ID, deviceId);
        map.put(PARAM_DEVICE_NAME, deviceName);
        map.put(PARAM_DEVICE_TYPE, deviceType);
        map.put(PARAM_MOBILE_COUNTRY, mobileCountry);
        map.put(PARAM_LANG, lang);
        map.put(PARAM_PKG_NAME, packageName);
        map.put(PARAM_SN, sn);
        map.put(PARAM_VERSION, version);

        return map;
    }

    // </editor-fold>

    public enum TV_APP_ENUM {
        /**
         * App ids run from 90 to 97 in declaration order. For example, create(OptvLauncher) yields
         * app 94 with packageName taken from PKG_LAUNCHER.
         */
        TvApp(90, ""),

        OptvOOBE(91, PKG_OOBE),
        OptvAccountCentral(92, PKG_ACCOUNT),
        OptvSmartHomeService(93, PKG_SMARTHOME),
        OptvLauncher(94, PKG_LAUNCHER),

        Eros(95, PKG_EROS),
        OptvFileBrowser(96, PKG_FILE_BROWSER),
        OptvShareAlbum(97, PKG_SHARE_ALBUM),;

        private int appId;
        private String packageName;

        TV_APP_ENUM(int appId, String packageName) {
            this.appId = appId;
            this.packageName = packageName;
        }

        public int getAppId() {
            return appId;
        }

        public String getPackageName() {
            return packageName;
        }
    }


}
