/*
 * Persists account records and a gateway access token through a content provider reached by two
 * content URIs, one for account rows and one for the token. Callers hand server responses to store
 * or storeResult, which dispatch by runtime type to an overloaded saveAccount. Five of those
 * overloads upsert by userId: they insert when isAccountExist finds no row and update otherwise.
 * Row values come from toContentValues, which copies the bean's reflected fields, adds alias
 * columns and device identifiers, and drops two fields. The readers query every account row, read
 * only the first row the cursor returns, and return "" when the provider yields null or no rows.
 */
package com.ixlalor.tv.library.account.persist.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixlalor.alita.sdk.response.TokenResponse;
import com.ixlalor.tv.library.auth.util.DeviceUtil;
import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.GetQRCodeData;
import com.ixlalor.tv.library.account.model.LoginData;
import com.ixlalor.tv.library.account.model.QueryUserByTokenData;
import com.ixlalor.tv.library.account.model.RegisterData;
import com.ixlalor.tv.library.account.model.SyncQRCodeData;
import com.ixlalor.tv.library.account.model.VerifyImageCodeData;
import com.ixlalor.tv.library.account.persist.AccountPersistence;
import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.library.account.util.Logger;
import com.ixlalor.tv.library.account.util.ReflectUtil;

import java.util.Map;

public class AccountStore implements AccountPersistence {

    private static final String TAG = AccountStore.class.getSimpleName();
    /**
     * Authority of the provider that holds the data; both URIs below are built from it, so
     * changing it redirects every read and write in this class.
     */
    public static final String AUTHORITY = "com.oneplustv.account.provider";
    public static final String ACCOUNT_PATH = "account";
    public static final String ACCESS_TOKEN_PATH = "accesstoken";
    private static Uri accountUri =
            Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + ACCOUNT_PATH);

    /**
     * Separate table for the gateway token, read and written only by the three gateway-token
     * methods.
     */
    private static Uri accessTokenUri =
            Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + ACCESS_TOKEN_PATH);

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed instance.
     */
    private static volatile AccountStore instance;

    private Context context;

    private AccountStore() {
        // The context is read from ApplicationContextHolder once, at construction. AuthApi.init is
        // where this code gives that holder the application context, so init should run before the
        // first getInstance.
        context = ApplicationContextHolder.getContext();
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static AccountStore getInstance() {
        if (instance == null) {
            synchronized (AccountStore.class) {
                if (instance == null) {
                    instance = new AccountStore();
                }
            }
        }
        return instance;
    }

    /**
     * Dispatches a raw response by its runtime type. A null argument returns after the log line,
     * and any type not listed here is ignored without error.
     */
    public void store(ResponseData data) {
        Logger.d(TAG, "Store " + data + ".");
        if (data == null) {
            return;
        }
        // Save data through the account content provider
        if (data instanceof LoginData) {
            saveAccount((LoginData) data);
        } else if (data instanceof VerifyImageCodeData) {
            saveAccount((VerifyImageCodeData) data);
        } else if (data instanceof GetQRCodeData) {
            saveAccount((GetQRCodeData) data);
        } else if (data instanceof RegisterData) {
            saveAccount((RegisterData) data);
        } else if (data instanceof QueryUserByTokenData) {
            saveAccount((QueryUserByTokenData) data);
        }

    }

    /**
     * Saves only results whose ret is the string "1"; any other code, or an unlisted payload type,
     * writes nothing. Unlike store, this method also routes SyncQRCodeData.
     */
    public void storeResult(AbstractResultData resultData) {
        Logger.d(TAG, "store... data=" + resultData);
        if (resultData == null) return;

        if (isRetOk(resultData.getRet())) {
            if (resultData.getData() instanceof LoginData) {
                saveAccount((LoginData) resultData.getData());

            } else if (resultData.getData() instanceof VerifyImageCodeData) {
                saveAccount((VerifyImageCodeData) resultData.getData());

            } else if (resultData.getData() instanceof GetQRCodeData) {
                saveAccount((GetQRCodeData) resultData.getData());

            } else if (resultData.getData() instanceof RegisterData) {
                saveAccount((RegisterData) resultData.getData());

            } else if (resultData.getData() instanceof QueryUserByTokenData) {
                QueryUserByTokenData data = (QueryUserByTokenData) resultData.getData();
                if (data != null)
                    saveAccount(data);

            }else if (resultData.getData() instanceof SyncQRCodeData) {
                SyncQRCodeData data = (SyncQRCodeData) resultData.getData();
                if (data != null)
                    saveAccount(data);

            }
        }
    }

    /**
     * Exact string match, so a ret of "1" is success while null, "0" or " 1" all count as failure.
     */
    private boolean isRetOk(String ret) {
        if ("1".equals(ret)) {
            return true;
        }
        return false;
    }

    /**
     * A null selection deletes every token row. The log reports any count of zero or more as
     * success, so an empty table also reports success.
     */
    public void clearGatewayAccessToken() {
        int deleteCount = context.getContentResolver().delete(accessTokenUri, null, null);
        Logger.d(TAG, "#clearGatewayAccessToken(): clear " + ((deleteCount > -1) ? "success" : "failed"));
    }

    /**
     * Deleting before inserting means that, as far as this method writes, the token table holds
     * only the newest response, and getGatewayAccessToken reads that single row.
     */
    public void saveGatewayAccessToken(TokenResponse response) {
        if (response == null) {
            Logger.d(TAG, "#saveGatewayAccessToken : response cannot be null!");
            return;
        }
        context.getContentResolver().delete(accessTokenUri, null, null);
        // Because the bean is a TokenResponse, toContentValues leaves out the mac, sn and uuid
        // columns here.
        context.getContentResolver().insert(accessTokenUri, toContentValues(response));
    }

    /**
     * Returns the access_token column of the first row, or "" when the query gives null or no
     * rows. With several rows the warning is logged and still only the first row is read.
     */
    public String getGatewayAccessToken() {

        String accessToken = "";
        Cursor cursor = context.getContentResolver().query(accessTokenUri, null, null, null, null);
        if (cursor == null) return accessToken;
        Logger.v(TAG, "cursor.count=" + cursor.getCount());

        if (cursor.getCount() == 0) {
            Logger.w(TAG, "Result of querying is Empty!");
            cursor.close();
            return accessToken;
        } else if (cursor.getCount() > 1) {
            Logger.w(TAG, "Result of querying is more than one! The last record will be apply!");
        }
        if (cursor.moveToNext()) {
            accessToken = cursor.getString(cursor.getColumnIndex("access_token"));

        }

        cursor.close();

        return accessToken;
    }

    /**
     * Upsert keyed by userId. A null or empty userId makes isAccountExist return false, so such
     * data is always inserted as a new row.
     */
    public void saveAccount(LoginData loginData) {
        if (loginData == null) {
            Logger.w(TAG, "insertAccountToCP: loginData cannot be null!");
            return;
        }
        String userId = loginData.getUserId();
        if (!isAccountExist(userId)) {
            context.getContentResolver().insert(accountUri, toContentValues(loginData));
        }else {
            // The update matches on the userId column, so every row with that id is overwritten
            // with the full value set.
            context.getContentResolver().update(accountUri, toContentValues(loginData), "userId=?", new String[]{userId});
        }
    }

    /**
     * Same insert-or-update flow as the LoginData overload; only the bean type differs, and
     * toContentValues derives the columns from that bean's fields.
     */
    public void saveAccount(VerifyImageCodeData verifyImageCodeData) {
        if (verifyImageCodeData == null) {
            Logger.w(TAG, "insertAccountToCP: loginData cannot be null!");
            return;
        }
        String userId = verifyImageCodeData.getUserId();
        if (!isAccountExist(userId)) {
            context.getContentResolver().insert(accountUri, toContentValues(verifyImageCodeData));
        }else {
            context.getContentResolver().update(accountUri, toContentValues(verifyImageCodeData),"userId=?", new String[]{userId});
        }
    }

    public void saveAccount(GetQRCodeData loginData) {
        if (loginData == null) {
            Logger.w(TAG, "insertAccountToCP: loginData cannot be null!");
            return;
        }
        String userId = loginData.getUserId();
        if (!isAccountExist(userId)) {
            context.getContentResolver().insert(accountUri, toContentValues(loginData));
        }else {
            context.getContentResolver().update(accountUri, toContentValues(loginData), "userId=?", new String[]{userId});
        }
    }

    public void saveAccount(RegisterData registerData) {
        if (registerData == null) {
            Logger.w(TAG, "insertAccountToCP: loginData cannot be null!");
            return;
        }
        String userId = registerData.getUserId();
        if (!isAccountExist(userId)) {
            context.getContentResolver().insert(accountUri, toContentValues(registerData));
        }else {
            context.getContentResolver().update(accountUri, toContentValues(registerData),"userId=?", new String[]{userId});
        }
    }

    public void saveAccount(QueryUserByTokenData queryUserByTokenData) {
        if (queryUserByTokenData == null) {
            Logger.w(TAG, "insertAccountToCP: loginData cannot be null!");
            return;
        }
        String userId = queryUserByTokenData.getUserId();
        if (!isAccountExist(userId)) {
            context.getContentResolver().insert(accountUri, toContentValues(queryUserByTokenData));
        }else {
            context.getContentResolver().update(accountUri, toContentValues(queryUserByTokenData),"userId=?", new String[]{userId});
        }
    }

    public void saveAccount(SyncQRCodeData data) {
    }

    /**
     * True only when a non-empty id matches at least one row; a null cursor counts as not
     * existing. The userId read from the first row feeds only the log line.
     */
    public boolean isAccountExist(String account) {
        if (TextUtils.isEmpty(account)) {
            Logger.w(TAG, "checkAccountIfExistInDB: phoneNumber cannot be null!");
            return false;
        }
        Cursor cursor = null;
        boolean isExist = false;
        int count = 0;
        cursor = context.getContentResolver().query(accountUri, null, "userId=?",
                new String[]{account}, null);
        if (cursor != null) {
            count = cursor.getCount();
            if (count > 0) {
                isExist = true;
            }
            if (isExist && cursor.moveToNext()) {
                String userId = cursor.getString(cursor.getColumnIndex("userId"));
                Logger.w(TAG, "userId=" + userId);
            }
            cursor.close();
        }
        Logger.v(TAG, "checkAccountIfExist: cursor.count=" + count + ", isExist=" + isExist);
        return isExist;
    }


    /**
     * Builds a row from the bean's reflected field map, turning each field name into a column that
     * holds its string value. Example: a bean with email="a@b" and expireTime="3600" yields email,
     * encodeEmail, expireTime and tokenExpire, plus mac, sn and uuid unless the bean is a
     * TokenResponse.
     */
    private ContentValues toContentValues(Object bean) {
        ContentValues contentValues = new ContentValues();
        if (bean == null) {
            Logger.i(TAG, "loadContentValues: loginData is null!");
            // A null bean yields an empty set with no device columns.
            return contentValues;
        }
        Map<String, String> map = ReflectUtil.fieldsMap(bean);
        if (map.isEmpty()) {
            return contentValues;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            Logger.w(TAG, "name: " + name);
            contentValues.put(name, value);
            //save encodeMail
            if ("email".equals(name)) {
                contentValues.put("encodeEmail", value);
            }
            // These values are also stored under the alternate column names tokenTime and
            // tokenExpire, next to the original field names.
            if ("tokenValidTime".equals(name)) {
                contentValues.put("tokenTime", value);
            }
            if ("expireTime".equals(name)) {
                contentValues.put("tokenExpire", value);
            }

        }
        // These are removed after the loop, so the two fields never reach the provider whatever
        // bean produced them; remove does nothing when a key is absent.
        contentValues.remove("imageCodesByteStr");
        contentValues.remove("ticket");
        // Account rows get the device identifiers and token rows do not. UserRequestModel later
        // reads sn and uuid back through getAccountField.
        if (!(bean instanceof TokenResponse)) {
            contentValues.put("mac", DeviceUtil.getMacAddress());
            contentValues.put("sn", DeviceUtil.getSerialNumber());
            contentValues.put("uuid", DeviceUtil.getUUID());
        }
        return contentValues;
    }

    /**
     * Counts as logged in when the account table holds at least one row for any user; a null
     * cursor means not logged in.
     */
    @Override
    public boolean isLogin() {
        Cursor cursor = null;
        boolean isExist = false;
        int count = 0;

        cursor = context.getContentResolver().query(accountUri, null, null,
                null, null);
        if (cursor != null) {
            count = cursor.getCount();
            if (count > 0) {
                isExist = true;
            }
            cursor.close();
        }
        Logger.v(TAG, "checkAccountIfExist: cursor.count=" + count + ", isExist=" + isExist);
        return isExist;

    }

    /**
     * Reads the token column of the first account row. This column is in the account table and is
     * separate from the gateway token table read by getGatewayAccessToken.
     */
    @Override
    public String getAccessToken() {

        String token = "";
        Cursor cursor = context.getContentResolver().query(accountUri, null, null, null, null);
        if (cursor == null) return token;
        Logger.v(TAG, "cursor.count=" + cursor.getCount());

        if (cursor.getCount() == 0) {
            Logger.w(TAG, "Result of querying is Empty!");
            cursor.close();
            return token;
        } else if (cursor.getCount() > 1) {
            Logger.w(TAG, "Result of querying is more than one! The last record will be apply!");
        }
        if (cursor.moveToNext()) {
            token = cursor.getString(cursor.getColumnIndex("token"));
        }
        cursor.close();
        return token;
    }

    /**
     * Deletes every account row. Afterwards isLogin returns false and the first-row getters return
     * "".
     */
    @Override
    public void clearAccounts() {
        context.getContentResolver().delete(accountUri, null, null);
    }

    /**
     * Uses the email column of the first account row as the account name.
     */
    @Override
    public String getAccountName() {
        String email = "";
        Cursor cursor = context.getContentResolver().query(accountUri, null, null, null, null);
        if (cursor == null) return email;
        Logger.v(TAG, "cursor.count=" + cursor.getCount());

        if (cursor.getCount() == 0) {
            Logger.w(TAG, "Result of querying is Empty!");
            cursor.close();
            return email;
        } else if (cursor.getCount() > 1) {
            Logger.w(TAG, "Result of querying is more than one! The last record will be apply!");
        }
        if (cursor.moveToNext()) {
            email = cursor.getString(cursor.getColumnIndex("email"));

        }
        cursor.close();
        return email;

    }

    /**
     * Generic reader for one column of the first account row, chosen by column name; the sn and
     * uuid columns written by toContentValues are read this way.
     */
    @Override
    public String getAccountField(String name) {
        String value = "";
        Cursor cursor = context.getContentResolver().query(accountUri, null, null, null, null);
        if (cursor == null) return value;
        Logger.v(TAG, "cursor.count=" + cursor.getCount());

        if (cursor.getCount() == 0) {
            Logger.w(TAG, "Result of querying is Empty!");
            cursor.close();
            return value;
        } else if (cursor.getCount() > 1) {
            Logger.w(TAG, "Result of querying is more than one! The last record will be apply!");
        }
        if (cursor.moveToNext()) {
            value = cursor.getString(cursor.getColumnIndex(name));

        }
        cursor.close();
        return value;

    }

    /**
     * The update has no selection, so it writes this column on every account row. An empty or null
     * key is ignored, and a null value stores null.
     */
    @Override
    public void setAccountField(String key, String value) {
        if (TextUtils.isEmpty(key)) return;

        ContentValues values = new ContentValues();
        values.put(key, value);
        context.getContentResolver().update(accountUri, values, null, null);

    }

}
