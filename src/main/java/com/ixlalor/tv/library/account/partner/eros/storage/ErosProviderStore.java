/*
 * Singleton wrapper around a ContentProvider at a fixed content URI, holding Eros partner rows
 * keyed by a dsn column. save looks up the dsn with a query, then inserts or updates.
 * getColumnValue reads one column from the first row of an unfiltered query. clear deletes every
 * row. The context comes from ApplicationContextHolder when the instance is first created, so that
 * holder must be initialised before first use.
 */
package com.ixlalor.tv.library.account.partner.eros.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.library.account.util.Logger;

public class ErosProviderStore {

    private static final String TAG = ErosProviderStore.class.getSimpleName();

    public static final String AUTHORITY = "com.oneplustv.account.provider";

    public static final String PATH = "eros";

    /**
     * Public and not final, so any code can replace it. Every query, insert, update and delete
     * here reads this field at call time.
     */
    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    private Context mContext;
    private static ErosProviderStore sInstance;

    /**
     * The context is captured once, so a holder initialised later is never seen by this instance.
     */
    private ErosProviderStore() {
        mContext = ApplicationContextHolder.getContext();
    }

    public static ErosProviderStore getInstance() {
        if (sInstance == null) {
            synchronized (ErosProviderStore.class) {
                if (sInstance == null) {
                    sInstance = new ErosProviderStore();
                }
            }
        }

        return sInstance;
    }

    /**
     * Only rows whose dsn matches are updated. Saving under a new dsn inserts a second row instead
     * of replacing the first.
     */
    public void save(String dsn, ContentValues values) {
        if (!isDsnExist(dsn)) {
            mContext.getContentResolver().insert(CONTENT_URI, values);

        } else {
            mContext.getContentResolver().update(CONTENT_URI, values,
                    "dsn=?",
                    new String[]{dsn});

        }
    }


    /**
     * An empty dsn gives false, so save falls through to an insert. A null cursor also gives
     * false.
     */
    private boolean isDsnExist(String dsn) {
        if (TextUtils.isEmpty(dsn)) {
            Logger.w(TAG, "checkPartnerIdIfExist: dsn cannot be null!");
            return false;
        }

        boolean isExist = false;
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null,
                "dsn=?",
                new String[]{dsn}, null);

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            isExist = (count > 0);
            if (isExist) {
                // Logs only the first matching dsn and then leaves the loop. The break ensures at
                // most one row is read.
                while (cursor.moveToNext()) {
                    String db_dsn = cursor.getString(cursor.getColumnIndex("dsn"));
                    Logger.w(TAG, "db_dsn=" + db_dsn);
                    break;
                }
            }
            cursor.close();
        }

        Logger.v(TAG, "checkPartnerIdIfExist: cursor.count=" + count + ", isExist=" + isExist);

        return isExist;
    }

    /**
     * Queries every row without a selection or sort order. No row gives "". With several rows, the
     * value comes from whichever row the provider returns first.
     */
    public String getColumnValue(String columnName) {
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null,
                null, null, null);

        Logger.v(TAG, "cursor.count=" + cursor.getCount());
        String value = "";

        if (cursor.getCount() == 0) {
            Logger.w(TAG, "Result of querying is Empty!");
            return value;
        }
        if (cursor.getCount() > 1) {
            Logger.w(TAG, "Result of querying is more than one! The last record will be apply!");
        }

        // 读取第一条记录
        if (cursor.moveToNext()) {
            value = cursor.getString(cursor.getColumnIndex(columnName));
        }
        cursor.close();
        return value;
    }

    /**
     * Passing null for both selection and args deletes every row the provider exposes at this URI.
     */
    public void clear() {
        mContext.getContentResolver().delete(CONTENT_URI, null, null);
    }
}
