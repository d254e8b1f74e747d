/*
 * Keeps account results as user data on platform AccountManager accounts of one fixed account
 * type, and reads them back. Incoming results go through storeResponse or storeResult, which pick
 * the payload by its runtime type and pass it to storeFields keyed by an email value. The
 * AccountPersistence reads and writes act on the first account of the type that AccountManager
 * returns. A single lazily created instance holds the AccountManager. In one specific package on
 * API 26 or later, the constructor also registers a listener that broadcasts account changes and,
 * when the account list becomes empty, logs out and clears AccountStore.
 */
package com.ixlalor.tv.library.account.persist.store;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OnAccountsUpdateListener;
import android.os.Build;
import android.text.TextUtils;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.broadcast.AccountBroadcastUtil;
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
import com.ixlalor.tv.library.account.retrofit.params.LogoutParam;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.library.account.util.Logger;
import com.ixlalor.tv.library.account.util.ReflectUtil;

import java.util.Map;

public class AccountManagerStore implements AccountPersistence {
    private static final String TAG = AccountManagerStore.class.getSimpleName();
    private static volatile AccountManagerStore instance;

    private AccountManager accountManager;

    private AccountManagerStore() {
        accountManager = AccountManager.get(ApplicationContextHolder.getContext());

        String packageName = ApplicationContextHolder.getContext().getPackageName();
        Logger.d(TAG, "packageName=" + packageName);
        // The update listener is registered only when the app's package name equals this one
        // value; every other package gets a plain store with no listener.
        if ("com.ixlalor.tv.sharealbum".equals(packageName)) {
            Logger.d(TAG, "is OP account central! register OnAccountsUpdateListener!");
            // The addOnAccountsUpdatedListener overload that filters by account type exists from
            // API 26, so on older versions nothing is registered and only a log line is written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.d(TAG, "SDK_INT >= O, Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
                OnAccountsUpdateListener accountsUpdateListener = new OnAccountsUpdateListener()
                {
                    @Override
                    public void onAccountsUpdated(Account[] accounts)
                    {
                        // A non-empty list sends one account-changed broadcast per account, so two
                        // accounts of the type give two broadcasts for one update.
                        if (accounts != null && accounts.length > 0) {
                            for (Account account : accounts) {
                                Logger.d(TAG, "onAccountsUpdated: account.name=" + account.name +
                                        ", account.type=" + account.type);
                                AccountBroadcastUtil.sendBroadcastAccountChanged(ApplicationContextHolder.getContext());
                            }
                        }
                        else {
                            // Accounts were removed from the system: log out remotely and clear the local copy
                            String token = AccountStore.getInstance().getAccountField("token");
                            String userId = AccountStore.getInstance().getAccountField("userId");
                            Logger.d(TAG, "onAccountsUpdated: accounts remove msg??? remove all account from database" +
                                    "! userId=" + userId);
                            // The remote logout runs only when both token and userId are present.
                            // The local clear and the logout broadcast happen even when either
                            // value is empty.
                            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
                                AccountSdk.getInstance(ApplicationContextHolder.getContext()).logout(new LogoutParam(token, userId), null);
                            }
                            AccountStore.getInstance().clearAccounts();
                            AccountBroadcastUtil.sendBroadcastAccountLogout(ApplicationContextHolder.getContext());
                        }
                    }
                };
                String[] types = {"com.oneplustv.account"};
                // A null handler delivers callbacks on the main thread, and false means the
                // listener is not called at once with the current accounts, only on later changes.
                accountManager.addOnAccountsUpdatedListener(accountsUpdateListener, null, false, types);
            } else {
                Logger.d(TAG, "SDK_INT < O, Build.VERSION.SDK_INT=" +
                        Build.VERSION.SDK_INT);
            }

        }
    }

    /**
     * Double-checked creation on the volatile field. Only the first caller builds the store, which
     * also decides whether the listener is registered.
     */
    public static AccountManagerStore getInstance() {
        if (instance == null) {
            synchronized (AccountManagerStore.class) {
                if (instance == null) {
                    instance = new AccountManagerStore();
                }
            }

        }
        return instance;
    }

    private void putUserData(Account account, String key, String value) {
        accountManager.setUserData(account, key, value);
    }

    private String getUserData(Account account, String key) {
        return accountManager.getUserData(account, key);
    }

    /**
     * Only the five listed payload types are stored. Null and any other ResponseData subtype are
     * logged and ignored.
     */
    public void storeResponse(final ResponseData data) {
        Logger.d(TAG, "store " + data + ".");
        if (data != null) {
            if (data instanceof LoginData) {
                LoginData tempData = (LoginData) data;
                storeFields(tempData.getEmail(), tempData);
            } else if (data instanceof VerifyImageCodeData) {
                VerifyImageCodeData tempData = (VerifyImageCodeData) data;
                storeFields(tempData.getEmail(), tempData);
            } else if (data instanceof GetQRCodeData) {
                GetQRCodeData tempData = (GetQRCodeData) data;
                storeFields(tempData.getEmail(), tempData);
            } else if (data instanceof RegisterData) {
                RegisterData tempData = (RegisterData) data;
                storeFields(tempData.getEmail(), tempData);
            } else if (data instanceof QueryUserByTokenData) {
                final QueryUserByTokenData queryData = (QueryUserByTokenData) data;
                // Looks for a stored account whose userId equals the queried one. For example, a
                // stored userId "42" with email "a@x", queried with "b@x", starts a rename to
                // "b@x". If the stored email is empty or already equal, or no userId matches, the
                // fields are written directly below.
                Account[] accountsByType = accountManager.getAccountsByType("com.oneplustv.account");
                boolean isMatch = false;
                for (Account account : accountsByType) {
                    String userId = accountManager.getUserData(account, "userId");
                    String email = accountManager.getUserData(account, "email");
                    if (!TextUtils.isEmpty(userId)
                            && userId.equals(queryData.getUserId())) {
                        if (!TextUtils.isEmpty(email) && !email.equals(queryData.getEmail())) {
                            isMatch = true;
                            Logger.d(TAG, "Email changed , rename account.");
                            // The rename is asynchronous. The fields are stored under the new
                            // email only inside the callback and only if the future is done, so
                            // the account may still carry the old data when storeResponse returns.
                            accountManager.renameAccount(account, queryData.getEmail(), new AccountManagerCallback<Account>() {

                                @Override
                                public void run(AccountManagerFuture<Account> future) {
                                    Logger.d(TAG, "future.isDone() : " + future.isDone());
                                    if (future.isDone()) {
                                        storeFields(queryData.getEmail(), queryData);
                                    }
                                }
                            }, null);
                        }
                    }
                }

                // isMatch is set only when a rename was started. In every other case the fields go
                // to the account named by the queried email right away.
                if (!isMatch) {
                    Logger.d(TAG, "Email not changed.");
                    storeFields(queryData.getEmail(), queryData);
                }
            }
        }
    }

    /**
     * When ret counts as success, the payload inside data is dispatched by its type as in
     * storeResponse, except that QueryUserByTokenData is stored without the rename check. Payloads
     * of other types are ignored.
     */
    public void storeResult(final AbstractResultData data) {
        Logger.d(TAG, "store... data = " + data);
        if (data != null) {
            if (isSuccessCode(data.getRet())) {
                if (data.getData() instanceof LoginData) {
                    LoginData tempData = (LoginData) data.getData();
                    storeFields(tempData.getEmail(), tempData);
                } else if (data.getData() instanceof VerifyImageCodeData) {
                    VerifyImageCodeData tempData = (VerifyImageCodeData) data.getData();
                    storeFields(tempData.getEmail(), tempData);
                } else if (data.getData() instanceof GetQRCodeData) {
                    GetQRCodeData tempData = (GetQRCodeData) data.getData();
                    storeFields(tempData.getEmail(), tempData);
                } else if (data.getData() instanceof RegisterData) {
                    RegisterData tempData = (RegisterData) data.getData();
                    storeFields(tempData.getEmail(), tempData);
                } else if (data.getData() instanceof QueryUserByTokenData) {
                    QueryUserByTokenData tempData = (QueryUserByTokenData) data.getData();
                    storeFields(tempData.getEmail(), tempData);
                }
            } else {
                // On a non-success code, only a SyncQRCodeData payload with a non-null inner
                // object is stored, keyed by its encodeEmail. Every other failure writes nothing.
                if (data.getData() instanceof SyncQRCodeData) {
                    SyncQRCodeData.Data tempData = ((SyncQRCodeData) data.getData()).getData();
                    if (tempData != null) {
                        storeFields(tempData.getEncodeEmail(), tempData);
                    }
                }
            }
        }
    }

    /**
     * Only the exact string "1" counts as success; null or any other value is treated as failure.
     */
    private boolean isSuccessCode(String retCode) {
        return "1".equals(retCode);
    }

    /**
     * Writes every field from ReflectUtil.fieldsMap as user data. Some keys are also copied under
     * a second name: email to encodeEmail (read by getAccountName), tokenValidTime to tokenTime,
     * and expireTime to tokenExpire. Null data or an empty map writes nothing at all, not even the
     * device fields.
     */
    private void storeFields(String name, Object data) {
        Account account;
        if (data != null) {
            // An Account value is identified by its name and type, so the user data lands on the
            // stored account with this email and the fixed type. No lookup or add is done here.
            account = new Account(name, "com.oneplustv.account");
            Map<String, String> fieldsMap = ReflectUtil.fieldsMap(data);
            if (!fieldsMap.isEmpty()) {
                for (Map.Entry<String, String> entry : fieldsMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    Logger.w(TAG, "name: " + key);
                    putUserData(account, key, value);
                    if ("email".equals(key)) {
                        putUserData(account, "encodeEmail", value);
                    }
                    if ("tokenValidTime".equals(key)) {
                        putUserData(account, "tokenTime", value);
                    }
                    if ("expireTime".equals(key)) {
                        putUserData(account, "tokenExpire", value);
                    }
                }
                // The device fields are written after the map, so they replace any same-named key
                // the payload supplied.
                putUserData(account, "mac", DeviceUtil.getMacAddress());
                putUserData(account, "sn", DeviceUtil.getSerialNumber());
                putUserData(account, "uuid", DeviceUtil.getUUID());
            }
        }
    }

    @Override
    public boolean isLogin() {
        // Logged in means at least one account of the fixed type exists; the accounts' contents
        // are only logged, not checked.
        Account[] accountsByType = accountManager.getAccountsByType("com.oneplustv.account");
        boolean login = false;
        if (accountsByType != null && accountsByType.length > 0) {
            login = true;
            for (Account account : accountsByType) {
                Logger.d(TAG, "account: " + account.toString());
            }
        } else {
            Logger.w(TAG, "no account login!");
        }
        return login;
    }

    @Override
    public String getAccessToken() {
        Account[] accountsByType = accountManager.getAccountsByType("com.oneplustv.account");
        String token = "";
        if (accountsByType != null && accountsByType.length > 0) {
            // Reads only the first account. AccountManager.getUserData returns null for a key
            // never set, so the result can be null as well as "".
            token = accountManager.getUserData(accountsByType[0], "token");
        }
        return token;
    }

    @Override
    public void clearAccounts() {
        Logger.d(TAG, "#clearAccounts();");
        Account[] accounts = accountManager.getAccountsByType("com.oneplustv.account");
        if (accounts == null || accounts.length <= 0)
            return;

        for (Account account : accounts) {
            // On API 22 and later each account is removed synchronously and the result is logged.
            // Older versions start an asynchronous removal with no callback, so accounts may still
            // exist when this method returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                boolean ret = accountManager.removeAccountExplicitly(account);
                Logger.d(TAG, "#clearAccounts() removeAccountExplicitly return = " + ret);

            } else {
                accountManager.removeAccount(account, null, null);
            }
        }

    }

    @Override
    public String getAccountName() {
        Account[] accountsByType = accountManager.getAccountsByType("com.oneplustv.account");
        String encodeEmail = "";
        if (accountsByType != null && accountsByType.length > 0) {
            // encodeEmail is the copy of email that storeFields writes, so the name shown is the
            // email from the last stored payload.
            encodeEmail = accountManager.getUserData(accountsByType[0], "encodeEmail");

        }
        return encodeEmail;
    }

    @Override
    public String getAccountField(String name) {
        Account[] accountsByType = accountManager.getAccountsByType("com.oneplustv.account");
        String value = "";
        if (accountsByType != null && accountsByType.length > 0) {
            // Any user-data key can be read here; fields such as token or userId come from the
            // payload field names that storeFields wrote.
            value = accountManager.getUserData(accountsByType[0], name);
        }
        return value;
    }

    @Override
    public void setAccountField(String name, String value) {
        // Writes only to the first account and does nothing when none exists. Unlike the combined
        // manager, there is no check for an empty name here.
        Account[] accountsByType = accountManager.getAccountsByType("com.oneplustv.account");
        if (accountsByType != null && accountsByType.length > 0) {
            putUserData(accountsByType[0], name, value);
        }
    }
}
