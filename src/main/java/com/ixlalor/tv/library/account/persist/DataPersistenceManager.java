/*
 * Presents two account stores as one AccountPersistence. AccountStore is always used, and
 * AccountManagerStore is used as well whenever AccountSdk.isSysApp() is true. Results handed to
 * persist are queued in two lists and written later on one background thread by PersistTask. Reads
 * ask the AccountManager store first on system apps and fall back to AccountStore when it gives
 * nothing. Outside the constructor, both lists are touched only while holding mLock; get the
 * shared instance through getInstance.
 */
package com.ixlalor.tv.library.account.persist;

import android.text.TextUtils;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.persist.store.AccountManagerStore;
import com.ixlalor.tv.library.account.persist.store.AccountStore;
import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;
import com.ixlalor.tv.library.account.util.Logger;
import com.ixlalor.tv.library.account.util.PrintUtils;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DataPersistenceManager implements AccountPersistence {
    private static final String TAG = DataPersistenceManager.class.getSimpleName();
    private static DataPersistenceManager instance;

    /**
     * Guards both queues. The drain task holds this lock for its whole run, so a persist call made
     * during a drain blocks until the drain ends.
     */
    private final Object mLock = new Object();
    private AccountManagerStore amOperator;
    private AccountStore cpOperator;
    private ArrayList<AbstractResultData> mDataCollection;
    private ArrayList<ResponseData> mResponseDataCollection;
    private Executor mThreadExecutor;

    /**
     * Drains the result queue fully, then the response queue, taking items from the head so they
     * are stored in arrival order. Each persist call submits its own task, but one task empties
     * everything queued so far, so later tasks often find both lists empty and do nothing.
     */
    private class PersistTask implements Runnable {
        @Override
        public void run() {
            synchronized (mLock) {
                while (!mDataCollection.isEmpty()) {
                    AbstractResultData data = mDataCollection.remove(0);
                    cpOperator.storeResult(data);
                    if (AccountSdk.isSysApp()) amOperator.storeResult(data);
                }
                Logger.d(TAG, "mResponseDataCollection size = " + mResponseDataCollection.size() + ".");
                while (!mResponseDataCollection.isEmpty()) {
                    ResponseData data = mResponseDataCollection.remove(0);
                    cpOperator.store(data);
                    if (AccountSdk.isSysApp()) amOperator.storeResponse(data);
                }
            }
        }
    }

    private DataPersistenceManager() {
        amOperator = AccountManagerStore.getInstance();
        cpOperator = AccountStore.getInstance();
        mDataCollection = new ArrayList<>();
        mResponseDataCollection = new ArrayList<>();
        // A single worker runs the submitted tasks one at a time in submission order, so two
        // drains never write to the stores at the same time.
        mThreadExecutor = Executors.newSingleThreadExecutor();
    }

    public static DataPersistenceManager getInstance() {
        if (instance == null) {
            synchronized (DataPersistenceManager.class) {
                if (instance == null) {
                    instance = new DataPersistenceManager();
                }
            }
        }
        return instance;
    }

    public void persist(AbstractResultData data) {
        synchronized (mLock) {
            mDataCollection.add(data);
            // The call returns once the item is queued; storage happens later on the executor
            // thread, so an isLogin or getAccessToken call made right after may not see the new
            // data yet.
            mThreadExecutor.execute(new PersistTask());
        }
    }

    public void persist(ResponseData data) {

        // The whole response is turned into JSON only for this debug log, before it is queued.
        Logger.d(TAG, "ResponseData = " + PrintUtils.objectToJsonString(data) + ".");
        synchronized (mLock) {
            mResponseDataCollection.add(data);
            mThreadExecutor.execute(new PersistTask());
        }
    }

    @Override
    public boolean isLogin() {
        // True when either store reports a login. The AccountManager store is only asked on system
        // apps, and AccountStore is consulted only when that answer is false.
        boolean result = false;
        if (AccountSdk.isSysApp()) {
            result = amOperator.isLogin();
        }
        if (!result) {
            result = cpOperator.isLogin();
        }
        Logger.d(TAG, "isLogin=" + result);
        return result;
    }

    @Override
    public String getAccessToken() {
        String token = "";
        if (AccountSdk.isSysApp()) {
            token = amOperator.getAccessToken();
        }
        // TextUtils.isEmpty treats null and "" alike, so a missing AccountManager value also falls
        // back to AccountStore.
        if (TextUtils.isEmpty(token)) {
            token = cpOperator.getAccessToken();
        }
        return token;
    }

    @Override
    public void clearAccounts() {
        boolean isSysApp = AccountSdk.isSysApp();
        Logger.d(TAG, "#clearAccounts :  AccountSdk.isSysApp() =" + isSysApp);
        if (isSysApp) {
            amOperator.clearAccounts();
        }
        // AccountStore is cleared in every case, after the AccountManager accounts on system apps.
        cpOperator.clearAccounts();
    }

    @Override
    public String getAccountName() {
        String name = "";
        if (AccountSdk.isSysApp()) {
            name = amOperator.getAccountName();
        }
        if (TextUtils.isEmpty(name)) {
            name = cpOperator.getAccountName();
        }
        return name;
    }

    @Override
    public String getAccountField(String name) {
        String value = "";
        if (AccountSdk.isSysApp()) {
            value = amOperator.getAccountField(name);
        }
        if (TextUtils.isEmpty(value)) {
            value = cpOperator.getAccountField(name);
        }
        return value;
    }

    @Override
    public void setAccountField(String name, String value) {
        // A null or empty field name writes to neither store.
        if (TextUtils.isEmpty(name)) return;
        if (AccountSdk.isSysApp()) {
            amOperator.setAccountField(name, value);
        }
        cpOperator.setAccountField(name, value);
    }
}
