/*
 * Creates and upgrades the schema of account.db for AccountContentProvider, which opens it with
 * version 11. SQLiteOpenHelper calls onCreate when the file does not exist yet, and onUpgrade when
 * the stored version is lower than 11. Both run on the first getReadableDatabase or
 * getWritableDatabase call. All table and column names come from the provider's nested table
 * classes, so renaming a constant there changes the SQL here.
 */
package com.ixlalor.tv.sharealbum.account.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlalor.tv.library.account.util.Logger;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Pass-through constructor; the provider supplies the file name, a null cursor factory and the
     * version.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d("DBHelper", "onCreate is called!");
        // Builds the account table with an autoincrement integer id and every other column as
        // text. The column order follows AccountTable, with the six columns from ht_token to
        // canModifyName placed before mobile and email.
        String sqlAccount = "create table " + AccountContentProvider.AccountTable.TABLE_NAME + "(" +
                AccountContentProvider.AccountTable.COLUMN_ID + " integer primary key autoincrement," +
                AccountContentProvider.AccountTable.COLUMN_CREATE_TIME + " text," +
                AccountContentProvider.AccountTable.COLUMN_MODIFY_TIME + " text," +
                AccountContentProvider.AccountTable.COLUMN_TOKEN + " text," +
                AccountContentProvider.AccountTable.COLUMN_TOKEN_TIME + " text," +
                AccountContentProvider.AccountTable.COLUMN_TOKEN_EXPIRE + " text," +
                AccountContentProvider.AccountTable.COLUMN_REFRESH_TOKEN + " text," +
                AccountContentProvider.AccountTable.COLUMN_REFRESH_TOKEN_TIME + " text," +
                AccountContentProvider.AccountTable.COLUMN_REFRESH_TOKEN_EXPIRE + " text," +
                AccountContentProvider.AccountTable.COLUMN_USERID + " text," +
                AccountContentProvider.AccountTable.COLUMN_OPENID + " text," +
                AccountContentProvider.AccountTable.COLUMN_AVATAR + " text," +
                AccountContentProvider.AccountTable.COLUMN_ENCODE_MOBILE + " text," +
                AccountContentProvider.AccountTable.COLUMN_ENCODE_EMAIL + " text," +
                AccountContentProvider.AccountTable.COLUMN_ENCODE_USER_NAME + " text," +
                AccountContentProvider.AccountTable.COLUMN_USER_NAME + " text," +
                AccountContentProvider.AccountTable.COLUMN_MOBILE_VERIFIED + " text," +
                AccountContentProvider.AccountTable.COLUMN_EMAIL_VERIFIED + " text," +
                AccountContentProvider.AccountTable.COLUMN_MAC + " text," +
                AccountContentProvider.AccountTable.COLUMN_SN + " text," +
                AccountContentProvider.AccountTable.COLUMN_UUID + " text," +
                AccountContentProvider.AccountTable.COLUMN_SECURITY_LEVEL + " text," +
                AccountContentProvider.AccountTable.COLUMN_TOKEN_VALID_TIME + " text," +
                AccountContentProvider.AccountTable.COLUMN_EXPIRE_TIME + " text," +
                AccountContentProvider.AccountTable.COLUMN_TICKET + " text," +
                AccountContentProvider.AccountTable.COLUMN_REDIRECT_URL + " text," +
                AccountContentProvider.AccountTable.COLUMN_TYPE + " text," +
                AccountContentProvider.AccountTable.COLUMN_QRCODE + " text," +

                AccountContentProvider.AccountTable.COLUMN_HT_TOKEN + " text," +
                AccountContentProvider.AccountTable.COLUMN_AUTH_APP + " text," +
                AccountContentProvider.AccountTable.COLUMN_COUNTRY + " text," +
                AccountContentProvider.AccountTable.COLUMN_VERSION + " text," +
                AccountContentProvider.AccountTable.COLUMN_AUTH + " text," +
                AccountContentProvider.AccountTable.COLUMN_CAN_MODIFY_NAME + " text," +

                AccountContentProvider.AccountTable.COLUMN_MOBILE + " text," +
                AccountContentProvider.AccountTable.COLUMN_EMAIL + " text" +

                ");";

        // The eros table also keys on an autoincrement integer id, so its rowid and id hold the
        // same value.
        String sqlEros = "create table " + AccountContentProvider.ErosTable.TABLE_NAME + "(" +
                AccountContentProvider.ErosTable.COLUMN_ID + " integer primary key autoincrement," +
                AccountContentProvider.ErosTable.COLUMN_EROS_DSN + " text," +
                AccountContentProvider.ErosTable.COLUMN_EROS_TOKEN + " text," +
                AccountContentProvider.ErosTable.COLUMN_EROS_TOKEN_SECRET + " text," +
                AccountContentProvider.ErosTable.COLUMN_EROS_ISVIP + " text," +
                AccountContentProvider.ErosTable.COLUMN_EROS_ISACCESSVIP + " text," +
                AccountContentProvider.ErosTable.COLUMN_EROS_EXPIRES + " text," +
                AccountContentProvider.ErosTable.COLUMN_EROS_INFO + " text" +
                ");";

        // access_token is a text primary key here, so SQLite rejects a second row with the same
        // token, and the table has no autoincrement id.
        String sqlAccessToken = "create table " + AccountContentProvider.AccessTokenTable.TABLE_NAME + "(" +
                AccountContentProvider.AccessTokenTable.COLUMN_ACCESS_TOKEN + " text primary key," +
                AccountContentProvider.AccessTokenTable.COLUMN_EXPIRES_IN + " text," +
                AccountContentProvider.AccessTokenTable.COLUMN_SCOPE + " text," +
                AccountContentProvider.AccessTokenTable.COLUMN_REFRESH_TOKEN + " text," +
                AccountContentProvider.AccessTokenTable.COLUMN_TOKEN_TYPE + " text" +
                ");";

        // The three statements run in order on a fresh database. If one throws, SQLiteOpenHelper
        // rolls back its transaction without recording version 11, and onCreate runs again on the
        // next open.
        db.execSQL(sqlAccount);
        db.execSQL(sqlEros);
        db.execSQL(sqlAccessToken);
    }

    /**
     * Runs inside the transaction SQLiteOpenHelper opens for versioning, so an exception in any
     * alter statement rolls back the whole upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("DBHelper", "onUpgrade is called! [oldVersion, newVersion] = [" + oldVersion + ", " + newVersion + "]");

        // Only a database at version 10 is changed. It gets the six account columns that onCreate
        // declares after qrcode, each as text with no default, so existing rows read null in them.
        // For example, upgrading 10 to 11 runs six alter table statements, from ht_token to
        // canModifyName.
        if (oldVersion == 10) {

            Logger.d("DBHelper", "alter table account add column " + AccountContentProvider.AccountTable.COLUMN_HT_TOKEN);
            // alter table add column appends at the end of the table, so on an upgraded database
            // these six follow mobile and email rather than preceding them; code that reads
            // columns by name is unaffected.
            db.execSQL("alter table " + AccountContentProvider.AccountTable.TABLE_NAME + " add column " + AccountContentProvider.AccountTable.COLUMN_HT_TOKEN + " text");

            db.execSQL("alter table " + AccountContentProvider.AccountTable.TABLE_NAME + " add column " + AccountContentProvider.AccountTable.COLUMN_AUTH_APP + " text");

            db.execSQL("alter table " + AccountContentProvider.AccountTable.TABLE_NAME + " add column " + AccountContentProvider.AccountTable.COLUMN_COUNTRY + " text");

            db.execSQL("alter table " + AccountContentProvider.AccountTable.TABLE_NAME + " add column " + AccountContentProvider.AccountTable.COLUMN_VERSION + " text");

            db.execSQL("alter table " + AccountContentProvider.AccountTable.TABLE_NAME + " add column " + AccountContentProvider.AccountTable.COLUMN_AUTH + " text");

            db.execSQL("alter table " + AccountContentProvider.AccountTable.TABLE_NAME + " add column " + AccountContentProvider.AccountTable.COLUMN_CAN_MODIFY_NAME + " text");
        }
    }
}
