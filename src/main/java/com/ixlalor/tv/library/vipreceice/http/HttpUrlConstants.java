/*
 * Holds a domain URL and the request parameter keys for device and client info. The fields are
 * static but not final, so any code may reassign them at run time.
 */
package com.ixlalor.tv.library.vipreceice.http;

public class HttpUrlConstants {
    public static String PAGE_DOMAIN_URL = "https://vodapi.example";
    //设备信息
    public static String PARAM_DEVICE_CODE = "deviceCode";
    public static String PARAM_DEVICE_NAME = "deviceName";
    public static String PARAM_TERMINAL_APP = "terminalApp";
    public static String PARAM_APP_VERSION = "appVersion";
    //客户信息
    public static String PARAM_USER_TOKEN = "userToken";
    public static String PARAM_IDENTITY = "identity";
    public static String PARAM_LANG = "lang";
}
