/*
 * Exposes one SQLite database, account.db, through a ContentProvider with three tables: account,
 * eros and accesstoken. Each table is reachable as a whole-table Uri or as a numeric row Uri such
 * as account/3. Every query, insert, delete and update maps the Uri through the shared UriMatcher
 * to a table, adds a rowid condition for row Uris, runs on the DBHelper database and notifies
 * observers of the Uri. Query results are wrapped in MyCursor, which serves encodeUserName from
 * the userName column. Uris that match nothing are logged and give null or 0.
 */
package com.ixlalor.tv.sharealbum.account.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ixlalor.tv.library.account.util.Logger;

public class AccountContentProvider extends ContentProvider {
    /**
     * Every Uri this provider answers must carry this authority; any other authority fails the
     * UriMatcher and takes the "Error Address!" path.
     */
    public static final String AUTHORITY = "com.oneplustv.account.provider";
    public static final String PATH_ACCOUNT = "account";
    /**
     * The # wildcard matches only a numeric last segment, so account/abc matches no code while
     * account/12 maps to the row code.
     */
    public static final String PATH_ACCOUNT_ITEM = "account/#";
    public static final String PATH_EROS = "eros";
    public static final String PATH_EROS_ITEM = "eros/#";
    public static final String PATH_ACCESS_TOKEN = "accesstoken";
    public static final String PATH_ACCESS_TOKEN_ITEM = "accesstoken/#";

    /**
     * Odd codes select a whole table and even codes a single row; the two codes of one table lead
     * to the same table name in every switch below.
     */
    private static final int ACCOUNT_CODE_ALL_DATA = 1;
    private static final int ACCOUNT_CODE_ITEM_DATA = 2;
    private static final int EROS_CODE_ALL_DATA = 3;
    private static final int EROS_CODE_ITEM_DATA = 4;
    private static final int ACCESS_TOKEN_CODE_ALL_DATA = 5;
    private static final int ACCESS_TOKEN_CODE_ITEM_DATA = 6;

    /**
     * Passed to DBHelper as the schema version; DBHelper.onUpgrade only changes the schema when an
     * existing database reports version 10.
     */
    private final static int DB_VER = 11;

    private static final String TAG = AccountContentProvider.class.getSimpleName();

    /**
     * Built with NO_MATCH, so match returns -1 for unregistered Uris, a value that no code check
     * below accepts.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Created in onCreate and shared by all four data methods; SQLiteOpenHelper opens or creates
     * the file on the first getReadableDatabase or getWritableDatabase call.
     */
    private DBHelper dbHelper;
    private ContentResolver mContentResolver;


    static {
        uriMatcher.addURI(AUTHORITY, PATH_ACCOUNT, ACCOUNT_CODE_ALL_DATA);
        uriMatcher.addURI(AUTHORITY, PATH_ACCOUNT_ITEM, ACCOUNT_CODE_ITEM_DATA);
        uriMatcher.addURI(AUTHORITY, PATH_EROS, EROS_CODE_ALL_DATA);
        uriMatcher.addURI(AUTHORITY, PATH_EROS_ITEM, EROS_CODE_ITEM_DATA);
        uriMatcher.addURI(AUTHORITY, PATH_ACCESS_TOKEN, ACCESS_TOKEN_CODE_ALL_DATA);
        uriMatcher.addURI(AUTHORITY, PATH_ACCESS_TOKEN_ITEM, ACCESS_TOKEN_CODE_ITEM_DATA);

    }

    @Override
    public boolean onCreate() {
        Logger.d(TAG, "provider create!");
        Context context = getContext();
        mContentResolver = context.getContentResolver();
        dbHelper = new DBHelper(context, "account.db", null, DB_VER);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        int code = uriMatcher.match(uri);
        // Only a registered code reaches the switch, so table never stays empty when the database
        // is called.
        if (code == ACCOUNT_CODE_ALL_DATA || code == ACCOUNT_CODE_ITEM_DATA || code == EROS_CODE_ALL_DATA
                || code == EROS_CODE_ITEM_DATA || code == ACCESS_TOKEN_CODE_ALL_DATA || code == ACCESS_TOKEN_CODE_ITEM_DATA) {

            String table = "";
            switch (code) {
                case ACCOUNT_CODE_ALL_DATA:
                case ACCOUNT_CODE_ITEM_DATA:
                    table = AccountTable.TABLE_NAME;
                    break;
                case EROS_CODE_ALL_DATA:
                case EROS_CODE_ITEM_DATA:
                    table = ErosTable.TABLE_NAME;
                    break;
                case ACCESS_TOKEN_CODE_ALL_DATA:
                case ACCESS_TOKEN_CODE_ITEM_DATA:
                    table = AccessTokenTable.TABLE_NAME;
                    break;
            }

            // For a row Uri, the numeric last segment becomes an extra rowid condition on top of
            // the caller's selection. For example, account/3 with selection "userId=?" and args
            // {"u1"} becomes "(userId=?) AND (rowid=?)" with args {"u1", "3"}. With a null
            // selection it is just "rowid=?".
            if (code == ACCOUNT_CODE_ITEM_DATA || code == EROS_CODE_ITEM_DATA || code == ACCESS_TOKEN_CODE_ITEM_DATA) {
                // rowid reaches the id column in account and eros, since an integer primary key is
                // SQLite's rowid alias; accesstoken has a text key, so its rowid is the hidden
                // one.
                selection = DatabaseUtils.concatenateWhere(selection, "rowid=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
            }
            // Only reads happen here, so the readable handle is requested; the write methods ask
            // for the writable one.
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor = new MyCursor(database.query(table, projection, selection, selectionArgs, null, null, sortOrder));
            // Registers the cursor for changes under the query Uri, so the notifyChange calls in
            // insert, delete and update reach holders of this cursor.
            cursor.setNotificationUri(mContentResolver, uri);
            return cursor;
        }
        Logger.w(TAG, "Error Address!");
        // Callers get null for an unknown Uri, not an empty cursor, and must check for it.
        return null;
    }

    /**
     * Wrapper whose typed getters read from the wrapped SQLite cursor; AbstractCursor keeps the
     * position and calls onMove, and only getString changes which column is read.
     */
    private class MyCursor extends AbstractCursor {
        public Cursor cursor;

        public MyCursor(Cursor c) {
            cursor = c;
        }

        @Override
        public int getCount() {
            return cursor.getCount();
        }

        @Override
        public String[] getColumnNames() {
            return cursor.getColumnNames();
        }

        @Override
        public String getString(int column) {
            // encodeUserName is served from the userName column when the query holds it
            if (getColumnName(column).equals(AccountTable.COLUMN_ENCODE_USER_NAME)
                    && getColumnIndex(AccountTable.COLUMN_USER_NAME) >= 0) {
                Logger.d(TAG, "copying userName value to encodeUserName...");
                // Only the index is swapped, so getString never reads the row's own encodeUserName
                // value while userName is in the projection.
                column = getColumnIndex(AccountTable.COLUMN_USER_NAME);
            }
            return cursor.getString(column);
        }

        @Override
        public short getShort(int column) {
            return cursor.getShort(column);
        }

        @Override
        public int getInt(int column) {
            return cursor.getInt(column);
        }

        @Override
        public long getLong(int column) {
            return cursor.getLong(column);
        }

        @Override
        public float getFloat(int column) {
            return cursor.getFloat(column);
        }

        @Override
        public double getDouble(int column) {
            return cursor.getDouble(column);
        }

        @Override
        public boolean isNull(int column) {
            return cursor.isNull(column);
        }

        /**
         * Moves the wrapped cursor to the same position; a false return, for example past the last
         * row, makes AbstractCursor treat the move as failed.
         */
        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            return cursor.moveToPosition(newPosition);
        }

        @Override
        public int getColumnIndex(String columnName) {
            return cursor.getColumnIndex(columnName);
        }

        /**
         * Closes the wrapper's own state first and then the SQLite cursor, so the database cursor
         * is released when the caller closes this one.
         */
        @Override
        public void close() {
            super.close();
            cursor.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        // Stays null for an unmatched Uri, which is then what the provider returns.
        String type = null;
        int code = uriMatcher.match(uri);

        // All three tables share one MIME subtype, so the type tells a table Uri from a row Uri
        // but not which table it names.
        if (code == ACCOUNT_CODE_ALL_DATA || code == EROS_CODE_ALL_DATA || code == ACCESS_TOKEN_CODE_ALL_DATA) {
            type = "vnd.android.cursor.dir/account";
        } else if (code == ACCOUNT_CODE_ITEM_DATA || code == EROS_CODE_ITEM_DATA || code == ACCESS_TOKEN_CODE_ITEM_DATA) {
            type = "vnd.android.cursor.item/account";
        }
        Logger.d(TAG, "getType=" + type);
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.w(TAG, "insert...");
        // Row and table Uris insert the same way; the number in a row Uri is not used as the new
        // row's key.
        int code = uriMatcher.match(uri);
        if (code == ACCOUNT_CODE_ALL_DATA || code == ACCOUNT_CODE_ITEM_DATA || code == EROS_CODE_ALL_DATA
                || code == EROS_CODE_ITEM_DATA || code == ACCESS_TOKEN_CODE_ALL_DATA || code == ACCESS_TOKEN_CODE_ITEM_DATA) {

            String table = "";
            switch (code) {
                case ACCOUNT_CODE_ALL_DATA:
                case ACCOUNT_CODE_ITEM_DATA:
                    table = AccountTable.TABLE_NAME;
                    break;
                case EROS_CODE_ALL_DATA:
                case EROS_CODE_ITEM_DATA:
                    table = ErosTable.TABLE_NAME;
                    break;
                case ACCESS_TOKEN_CODE_ALL_DATA:
                case ACCESS_TOKEN_CODE_ITEM_DATA:
                    table = AccessTokenTable.TABLE_NAME;
                    break;
            }

            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // SQLiteDatabase.insert returns -1 when the row cannot be stored, for example a second
            // accesstoken row with an existing access_token, and that -1 is appended to the
            // returned Uri.
            long rowId = database.insert(table, null, values);
            // For example, inserting on account and getting row 5 returns account/5.
            Uri rowUri = ContentUris.withAppendedId(uri, rowId);
            // Notifies the new row's Uri; cursors watching the table Uri still see it, because
            // notification Uris also cover descendant Uris.
            mContentResolver.notifyChange(rowUri, null);

            return rowUri;
        }
        Logger.w(TAG, "Error Address!");
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Same Uri handling as query: unknown Uris delete nothing and return 0, and row Uris add
        // the rowid condition.
        int code = uriMatcher.match(uri);
        if (code == ACCOUNT_CODE_ALL_DATA || code == ACCOUNT_CODE_ITEM_DATA || code == EROS_CODE_ALL_DATA
                || code == EROS_CODE_ITEM_DATA || code == ACCESS_TOKEN_CODE_ALL_DATA || code == ACCESS_TOKEN_CODE_ITEM_DATA) {

            String table = "";
            switch (code) {
                case ACCOUNT_CODE_ALL_DATA:
                case ACCOUNT_CODE_ITEM_DATA:
                    table = AccountTable.TABLE_NAME;
                    break;
                case EROS_CODE_ALL_DATA:
                case EROS_CODE_ITEM_DATA:
                    table = ErosTable.TABLE_NAME;
                    break;
                case ACCESS_TOKEN_CODE_ALL_DATA:
                case ACCESS_TOKEN_CODE_ITEM_DATA:
                    table = AccessTokenTable.TABLE_NAME;
                    break;
            }

            if (code == ACCOUNT_CODE_ITEM_DATA || code == EROS_CODE_ITEM_DATA || code == ACCESS_TOKEN_CODE_ITEM_DATA) {
                selection = DatabaseUtils.concatenateWhere(selection, "rowid=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
            }
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // A null selection on a table Uri deletes every row of that table; the count returned
            // is the number of rows removed.
            int count = database.delete(table, selection, selectionArgs);
            // The change is announced on the Uri as given, even when count is 0.
            mContentResolver.notifyChange(uri, null);
            return count;
        }
        Logger.w(TAG, "Error Address!");
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logger.w(TAG, "update...");
        // Follows the same table and rowid steps as delete; the values are applied to every row
        // the selection matches.
        int code = uriMatcher.match(uri);
        if (code == ACCOUNT_CODE_ALL_DATA || code == ACCOUNT_CODE_ITEM_DATA || code == EROS_CODE_ALL_DATA
                || code == EROS_CODE_ITEM_DATA || code == ACCESS_TOKEN_CODE_ALL_DATA || code == ACCESS_TOKEN_CODE_ITEM_DATA) {

            String table = "";
            switch (code) {
                case ACCOUNT_CODE_ALL_DATA:
                case ACCOUNT_CODE_ITEM_DATA:
                    table = AccountTable.TABLE_NAME;
                    break;
                case EROS_CODE_ALL_DATA:
                case EROS_CODE_ITEM_DATA:
                    table = ErosTable.TABLE_NAME;
                    break;
                case ACCESS_TOKEN_CODE_ALL_DATA:
                case ACCESS_TOKEN_CODE_ITEM_DATA:
                    table = AccessTokenTable.TABLE_NAME;
                    break;
            }

            if (code == ACCOUNT_CODE_ITEM_DATA || code == EROS_CODE_ITEM_DATA || code == ACCESS_TOKEN_CODE_ITEM_DATA) {
                selection = DatabaseUtils.concatenateWhere(selection, "rowid=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
            }
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // Returns the number of rows changed, so a row Uri whose rowid does not exist updates
            // nothing and gives 0.
            int count = database.update(table, values, selection, selectionArgs);
            mContentResolver.notifyChange(uri, null);
            return count;
        }
        Logger.w(TAG, "Error Address!");
        return 0;
    }

    /**
     * Column names shared by the provider and DBHelper; access_token is this table's primary key.
     */
    public static class AccessTokenTable {
        public static final String TABLE_NAME = "accesstoken";
        public static final String COLUMN_ACCESS_TOKEN = "access_token";
        public static final String COLUMN_EXPIRES_IN = "expires_in";
        public static final String COLUMN_SCOPE = "scope";
        public static final String COLUMN_REFRESH_TOKEN = "refresh_token";
        public static final String COLUMN_TOKEN_TYPE = "token_type";
    }

    public static class ErosTable {
        public static final String TABLE_NAME = "eros";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_EROS_DSN = "dsn";
        public static final String COLUMN_EROS_TOKEN = "token";
        public static final String COLUMN_EROS_TOKEN_SECRET = "token_secret";
        public static final String COLUMN_EROS_ISVIP = "isVip";
        public static final String COLUMN_EROS_ISACCESSVIP = "isAccessVip";
        public static final String COLUMN_EROS_EXPIRES = "expires";
        public static final String COLUMN_EROS_INFO = "info";
    }

    public static class AccountTable {
        public static final String TABLE_NAME = "account";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_CREATE_TIME = "createTime";
        public static final String COLUMN_MODIFY_TIME = "modifyTime";
        public static final String COLUMN_TOKEN = "token";
        public static final String COLUMN_TOKEN_TIME = "tokenTime";
        public static final String COLUMN_TOKEN_EXPIRE = "tokenExpire";

        public static final String COLUMN_REFRESH_TOKEN = "refreshToken";
        public static final String COLUMN_REFRESH_TOKEN_TIME = "refreshTokenTime";
        public static final String COLUMN_REFRESH_TOKEN_EXPIRE = "refreshTokenExpire";
        public static final String COLUMN_USERID = "userId";
        public static final String COLUMN_OPENID = "openId";
        public static final String COLUMN_AVATAR = "avatar";
        public static final String COLUMN_ENCODE_MOBILE = "encodeMobile";
        public static final String COLUMN_ENCODE_EMAIL = "encodeEmail";
        public static final String COLUMN_ENCODE_USER_NAME = "encodeUserName";
        public static final String COLUMN_USER_NAME = "userName";
        public static final String COLUMN_MOBILE_VERIFIED = "mobileVerified";
        public static final String COLUMN_EMAIL_VERIFIED = "emailVerified";
        public static final String COLUMN_MAC = "mac";
        public static final String COLUMN_SN = "sn";
        public static final String COLUMN_UUID = "uuid";
        public static final String COLUMN_SECURITY_LEVEL = "securityLevel";
        public static final String COLUMN_TOKEN_VALID_TIME = "tokenValidTime";
        public static final String COLUMN_EXPIRE_TIME = "expireTime";
        public static final String COLUMN_TICKET = "ticket";
        public static final String COLUMN_REDIRECT_URL = "redirectUrl";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_QRCODE = "qrcode";

        public static final String COLUMN_HT_TOKEN = "ht_token";
        public static final String COLUMN_AUTH_APP = "auth_app";
        public static final String COLUMN_COUNTRY = "country";
        public static final String COLUMN_VERSION = "version";
        public static final String COLUMN_AUTH = "auth";
        /**
         * These six columns after qrcode are the ones DBHelper.onUpgrade adds to a version 10
         * database.
         */
        public static final String COLUMN_CAN_MODIFY_NAME = "canModifyName";

        public static final String COLUMN_MOBILE = "mobile";
        public static final String COLUMN_EMAIL = "email";
    }

}
