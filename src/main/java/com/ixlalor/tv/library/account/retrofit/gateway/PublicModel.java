/*
 * Collects the app and device fields shared by every gateway request body and flattens them into a
 * parameter map. The constructor reads the current TV app from AccountSdk, the device name from
 * Android global settings, and the language and version through helpers. ApplicationContextHolder
 * must therefore hold a context before any model is built. Subclasses call super.toParam() and add
 * their own keys to the map it returns.
 */
package com.ixlalor.tv.library.account.retrofit.gateway;

import android.provider.Settings;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.auth.util.DeviceUtil;
import com.ixlalor.tv.library.account.retrofit.CommonParams;
import com.ixlalor.tv.library.account.retrofit.params.PublicParams;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.library.account.util.PackageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields every gateway biz model carries: the TV app and device, as PublicParams builds them.
 */
public class PublicModel implements CommonParams {
    private int app;
    /**
     * Sent as is unless changed: client 4 (setClient overrides it), deviceType 1 and mobileCountry
     * "IN", which have no setters.
     */
    private int client = 4;
    private String deviceId;
    private String deviceName;
    private int deviceType = 1;
    private String sn;
    private String mobileCountry = "IN";
    private String lang;
    private String packageName;
    private String version;

    /**
     * Every subclass constructor shown reaches this form through an implicit super(), taking sn
     * and uuid from DeviceUtil.
     */
    public PublicModel() {
        this(DeviceUtil.getSerialNumber(), DeviceUtil.getUUID());
    }

    public PublicModel(String sn, String uuid) {
        PublicParams.TV_APP_ENUM tvApp = AccountSdk.getTVAPPCode();
        this.app = tvApp.getAppId();
        this.packageName = tvApp.getPackageName();
        this.sn = sn;
        this.deviceId = uuid;
        // Settings.Global.getString returns null when the setting is unset, and the map then
        // carries a null deviceName.
        this.deviceName = Settings.Global.getString(ApplicationContextHolder.getContext().getContentResolver(),
                Settings.Global.DEVICE_NAME);
        this.lang = DeviceUtil.getLanguage();
        this.version = PackageUtils.getVersionName(ApplicationContextHolder.getContext());
    }

    /**
     * Lets AuthHTRequestModel send the asking package in place of the current TV app's.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setClient(int client) {
        this.client = client;
    }

    @Override
    public Map<String, Object> toParam() {
        // A fresh map on each call, so subclasses can add keys without affecting any other
        // request.
        Map<String, Object> map = new HashMap<>();
        map.put("app", app);
        map.put("client", client);
        map.put("deviceId", deviceId);
        map.put("deviceName", deviceName);
        map.put("deviceType", deviceType);
        map.put(PublicParams.PARAM_MOBILE_COUNTRY, mobileCountry);
        map.put("lang", lang);
        map.put("packageName", packageName);
        map.put("sn", sn);
        map.put("version", version);
        return map;
    }
}
