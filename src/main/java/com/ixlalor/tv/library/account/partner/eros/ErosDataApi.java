/*
 * Facade over ErosProviderStore for one Eros partner record: device dsn, token, token secret, raw
 * info JSON and VIP values parsed from that JSON. init must run first to set the application
 * context and ApplicationContextHolder, because the store reads that holder once when it is first
 * built. saveData writes all columns in one call. Each getter queries the store again and turns a
 * missing or bad value into a default: "" for strings, 0 for VIP flags, -1 for expires. clear
 * wipes every stored row.
 */
package com.ixlalor.tv.library.account.partner.eros;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.bean.ErosVipInfo;
import com.ixlalor.tv.library.account.partner.eros.storage.ErosProviderStore;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.library.account.util.Logger;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *  Eros 合作方数据管理类，用于管理Eros合作方的各个属性
 */
public class ErosDataApi {
    private static final String TAG = ErosDataApi.class.getSimpleName();

    /**
     * Process-wide instance created lazily by getInstance.
     */
    private static ErosDataApi sInstance;

    /**
     * Static and shared by all callers. The constructor sets it only if it is still null, and init
     * always overwrites it with the application context.
     */
    private static Context mContext;

    private ErosDataApi(Context ctx) {
        if (mContext == null) {
            mContext = ctx;
        }
    }

    /**
     * The double check means only the first caller's ctx is ever handed to the constructor. The
     * lock is taken on AccountSdk.class, not on this class.
     */
    public static ErosDataApi getInstance(Context ctx) {
        if (sInstance == null) {
            synchronized (AccountSdk.class) {
                if (sInstance == null) {
                    sInstance = new ErosDataApi(ctx);
                }
            }
        }
        return sInstance;
    }

    /**
     * Storing getApplicationContext() rather than ctx keeps an Activity from being held in a
     * static field. A null ctx only logs a warning, leaving the holder unset for
     * ErosProviderStore.
     */
    public static void init(Context ctx) {
        Logger.i(TAG, "Model init!");

        if (ctx != null) {
            mContext = ctx.getApplicationContext();
            ApplicationContextHolder.init(mContext);
        }else {
            Logger.w(TAG, "parameter ctx is null!");
        }
    }

    /**
     * An empty or null dsn returns without writing, because dsn is the key the store uses to
     * choose between insert and update. The other arguments may be null and are put into the
     * values as they are.
     */
    public void saveData(String dsn, String token, String token_secret, String info) {
        if (TextUtils.isEmpty(dsn)) {
            Logger.d(TAG, "DSN can not be empty!");
            return;
        }

        ContentValues values = new ContentValues();
        values.put("dsn", dsn);
        values.put("token", token);
        values.put("token_secret", token_secret);
        values.put("info", info);

        // 解析vip信息
        ErosVipInfo vipInfo = ErosVipInfo.convertToVipInfo(info);
        // The parsed VIP values are stored as text beside the raw info, so the getters below must
        // parse them back.
        values.put("isVip", String.valueOf(vipInfo.getIsVip()));
        values.put("isAccessVip", String.valueOf(vipInfo.getIsAccessVip()));
        values.put("expires", String.valueOf(vipInfo.getExpires()));

        // Inserts a new row if no row has this dsn, otherwise updates the rows with this dsn.
        ErosProviderStore.getInstance().save(dsn, values);
    }

    /**
     * 获取电视的dsn
     *
     * @return
     */
    public String getDSN() {
        ErosProviderStore mStore = ErosProviderStore.getInstance();
        return mStore.getColumnValue("dsn");
    }

    /**
     * 获取电视的token
     *
     * @return
     */
    public String getToken() {
        ErosProviderStore mStore = ErosProviderStore.getInstance();
        return mStore.getColumnValue("token");
    }
    /**
     * 获取电视的token secret
     *
     * @return
     */
    public String getTokenSecret() {
        ErosProviderStore mStore = ErosProviderStore.getInstance();
        return mStore.getColumnValue("token_secret");
    }

    /**
     * 获取电视的isVip
     *
     * @return
     */
    public int getIsVip() {
        // The store returns "" when there is no row. Integer.parseInt throws NumberFormatException
        // on "" and on null, so both cases give 0.
        ErosProviderStore mStore = ErosProviderStore.getInstance();
        String result = mStore.getColumnValue("isVip");
        Logger.d(TAG, "isVip from DB: "+result);
        try {
            return Integer.parseInt(result);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 获取电视的isAccessVip
     *
     * @return
     */
    public int getIsAccessVip() {
        ErosProviderStore mStore = ErosProviderStore.getInstance();
        String result = mStore.getColumnValue("isAccessVip");
        Logger.d(TAG, "isAccessVip from DB: "+result);
        try {
            return Integer.parseInt(result);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 获取电视的expires
     *
     * @return
     */
    public long getExpires() {
        // Returns -1 when the value is missing or not a number. getFormatedExpires uses 0 for the
        // same case.
        ErosProviderStore mStore = ErosProviderStore.getInstance();
        String result = mStore.getColumnValue("expires");
        Logger.d(TAG, "expires from DB: "+result);
        try {
            return Long.parseLong(result);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 获取电视的下架时间，格式化好的,精确到天
     *
     * @return
     */
    public String getFormatedExpires() {
        ErosProviderStore mStore = ErosProviderStore.getInstance();
        String result = mStore.getColumnValue("expires");
        Logger.d(TAG, "expires from DB: "+result);

        // Falls back to 0, so a missing value formats as the epoch date (1 Jan 1970, shifted by
        // the default time zone) instead of failing.
        long ts;
        try {
            ts = Long.parseLong(result);
        } catch (NumberFormatException e) {
           ts = 0;
        }

        return getFormatDate(ts);
    }

    /**
     * Date.setTime takes milliseconds, so ts must be epoch millis. MEDIUM style in the default
     * locale gives a date only, with no time of day.
     */
    private String getFormatDate(long ts) {
        Date date = new Date();
        date.setTime(ts);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * @return 获取全部信息
     */
    public String getInfo() {

        ErosProviderStore mStore = ErosProviderStore.getInstance();
        return mStore.getColumnValue("info");
    }

    /**
     * Returns true if Gson can parse the string into any JSON value. A null argument also returns
     * true, because Gson returns null without throwing.
     */
    private static final boolean isJSONValid(String jsonInString ) {
        try {
            final Gson gson = new Gson();
            gson.fromJson(jsonInString, Object.class);
            return true;
        } catch(JsonSyntaxException ex) {
            return false;
        }
    }

    /**
     * 清空所有信息
     */
    public void clear() {
        // Removes every row under the content URI, not only the row for the current dsn.
        ErosProviderStore.getInstance().clear();
    }
}
