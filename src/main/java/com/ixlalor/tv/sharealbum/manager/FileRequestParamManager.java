/*
 * Shared holder of what file downloads need: a queue of server addresses and an access token, both
 * fetched asynchronously through HttpDataController. init() starts whichever fetch is missing and
 * reports to its callback once both have succeeded, or on each failure. getDomain(), getToken()
 * and refreshToken() block for up to 5 seconds on lock conditions that the fetch callbacks signal.
 * Those callbacks arrive on the main thread, so the blocking readers must run elsewhere or they
 * wait out the full timeout.
 */
package com.ixlalor.tv.sharealbum.manager;

import android.text.TextUtils;

import com.ixlalor.tv.sharealbum.bean.RouteInfo;
import com.ixlalor.tv.sharealbum.inter.NetworkCallBack;
import com.ixlalor.tv.sharealbum.utils.LogUtil;

import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class FileRequestParamManager {
    private static final String TAG = "FileRequestParamManager";
    private String mDomain;
    private String mToken;
    private NetworkCallBack mNetworkCallBack;
    /**
     * Set by the first successful fetch; neither a failure nor destroy() clears them.
     */
    private boolean isRouterOK = false, isFileTokenOK = false;
    /**
     * Prevents a second token request while a refresh is still pending.
     */
    private boolean hasTokenRefresh;
    /**
     * Addresses in the order the route response lists them; the head is the current domain.
     */
    private ConcurrentLinkedQueue<String> mLinkedQueue = new ConcurrentLinkedQueue<>();
    private ReentrantLock mLock = new ReentrantLock();
    private Condition mRouterCondition = mLock.newCondition();
    private Condition mTokenCondition = mLock.newCondition();

    private FileRequestParamManager() {

    }

    private static class HOLDER {
        static FileRequestParamManager sFileRequestParamManager = new FileRequestParamManager();
    }


    public static FileRequestParamManager getInstance() {
        return HOLDER.sFileRequestParamManager;
    }

    public void init(NetworkCallBack callBack) {
        LogUtil.d(TAG, "init");
        this.mNetworkCallBack = callBack;
        if (mLinkedQueue.size() == 0) {
            obtainRouter();
        }

        if (TextUtils.isEmpty(mToken)) {
            obtainFileToken();
        }

        // Both flags are true here only if both fetches succeeded earlier, so a repeat init
        // reports success at once.
        if (isRouterOK & isFileTokenOK) {
            noticeSuccess();
        }
    }

    public void destroy() {
        // mDomain and both flags are left unchanged.
        if (mLinkedQueue != null && mLinkedQueue.size() > 0) {
            mLinkedQueue.clear();
        }

        if (!TextUtils.isEmpty(mToken)) {
            mToken = null;
        }

    }

    private void obtainFileToken() {
        HttpDataController.getInstance().obtainAuthorization(new NetworkCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                LogUtil.d(TAG, "obtainFileToken success");
                try {
                    mLock.lock();
                    if (hasTokenRefresh) {
                        hasTokenRefresh = false;
                    }

                    mToken = token;
                    // Wakes threads waiting in getToken() or refreshToken(); they get the lock
                    // back after this callback releases it.
                    mTokenCondition.signalAll();
                    isFileTokenOK = true;
                    noticeSuccess();
                } finally {
                    mLock.unlock();
                }

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                LogUtil.e(TAG, "obtainFileToken error " + errorCode + " " + errorMsg);
                try {
                    noticeFailed();
                    mLock.lock();
                    if (hasTokenRefresh) {
                        hasTokenRefresh = false;
                    }
                    // Signalling with a null token lets waiters return at once instead of waiting
                    // out the timeout.
                    mToken = null;
                    mTokenCondition.signalAll();
                } finally {
                    mLock.unlock();
                }

            }
        });
    }

    private void obtainRouter() {
        HttpDataController.getInstance().obtainRouter(new NetworkCallBack<RouteInfo>() {
            @Override
            public void onSuccess(RouteInfo routeInfo) {
                // An empty or missing address list is ignored: no failure is reported, and waiters
                // stay blocked until their timeout.
                if (routeInfo != null && routeInfo.getAddress() != null && routeInfo.getAddress().length > 0) {
                    LogUtil.d(TAG, "obtainRouter success");
                    try {
                        mLock.lock();
                        // Appends, so a repeated successful fetch can queue addresses that are
                        // already present.
                        mLinkedQueue.addAll(Arrays.asList(routeInfo.getAddress()));
                        mRouterCondition.signalAll();
                        isRouterOK = true;
                        noticeSuccess();
                    } finally {
                        mLock.unlock();
                    }

                }

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                LogUtil.e(TAG, "obtainRouter error " + errorCode + " " + errorMsg);
                try {
                    noticeFailed();
                    mLock.lock();
                    mLinkedQueue.clear();
                    mRouterCondition.signalAll();
                } finally {
                    mLock.unlock();
                }


            }
        });
    }

    public String getDomain() {
        if (TextUtils.isEmpty(mDomain)) {
            try {
                mLock.lock();
                if (mLinkedQueue.size() == 0) {
                    // Waits only while no address is queued; await releases the lock so the router
                    // callback can add addresses and signal.
                    mRouterCondition.await(5, TimeUnit.SECONDS);
                }

                // peek leaves the address in the queue; this is null if the wait timed out with
                // the queue still empty.
                mDomain = mLinkedQueue.peek();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                mLock.unlock();
            }

        }

        return mDomain;
    }

    public String getToken() {
        if (TextUtils.isEmpty(mToken)) {
            try {
                mLock.lock();
                // Starts no request of its own; it relies on a fetch already issued by init() or
                // refreshToken().
                mTokenCondition.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                mLock.unlock();
            }

        }

        LogUtil.d(TAG, "getToken " + !TextUtils.isEmpty(mToken));
        return mToken;
    }

    public void clearDomain() {
        mDomain = null;
    }

    /**
     * Example: with queue [a, b] and mDomain a, a is removed and b becomes current. With queue
     * [b], the queue empties, mDomain becomes null and a new route list is requested.
     */
    public void updateDomain() {
        if (mLinkedQueue.size() > 0) {
            mLock.lock();
            try {
                mLinkedQueue.remove(mDomain);
                mDomain = mLinkedQueue.peek();
                if (!TextUtils.isEmpty(mDomain)) {
                    return;
                }
            } finally {
                mLock.unlock();
            }
        }

        obtainRouter();
    }

    public String refreshToken() {
        LogUtil.d(TAG, "begin refreshToken " + hasTokenRefresh);
        try {
            mLock.lock();
            mToken = null;
            // Only the first caller issues the request; later callers just wait on the same
            // condition.
            if (!hasTokenRefresh) {
                hasTokenRefresh = true;
                obtainFileToken();
            }

            mTokenCondition.await(5, TimeUnit.SECONDS);

            // A timeout, a failed fetch and an interrupt all give an empty string rather than
            // null.
            if (TextUtils.isEmpty(mToken)) {
                return "";
            }

            return mToken;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }
        return "";
    }

    private void noticeSuccess() {
        if (isFileTokenOK && isRouterOK) {
            if (mNetworkCallBack != null) {
                mNetworkCallBack.onSuccess("");
            }
        }
    }

    private void noticeFailed() {
        if (mNetworkCallBack != null) {
            // Sends code 0 and an empty message whatever the underlying error was.
            mNetworkCallBack.onFailed(0, "");
        }
    }

}
