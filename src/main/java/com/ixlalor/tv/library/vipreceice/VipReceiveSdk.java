/*
 * Makes sure the signed-in user has an active VIP entitlement and reports it to a caller-supplied
 * callback. init stores the application context that every other method reads, so it runs before
 * the singleton is used. checkPlayVipInfo either goes straight to obtainVipInfo or first asks
 * AccountManager to add an account. obtainVipInfo answers from the ErosDataApi store when it holds
 * data, otherwise syncVipInfo queries the server and may fall through to activateVipRight. The
 * singleton keeps only the latest activity and callback, so each new checkPlayVipInfo call
 * replaces those of the one before.
 */
package com.ixlalor.tv.library.vipreceice;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.common.view.CustomDialog;
import com.ixlalor.tv.library.account.partner.eros.ErosDataApi;
import com.ixlalor.tv.library.vipreceice.bean.Result;
import com.ixlalor.tv.library.vipreceice.bean.VipInfo;
import com.ixlalor.tv.library.vipreceice.http.HttpRequest;
import com.ixlalor.tv.library.vipreceice.http.HttpUrlConstants;
import com.ixlalor.tv.library.vipreceice.http.RetrofitManager;
import com.ixlalor.tv.library.vipreceice.util.ContextProvider;
import com.ixlalor.tv.library.vipreceice.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VipReceiveSdk {

    public final static String TAG = VipReceiveSdk.class.getSimpleName();
    /**
     * Application context set only by init; it stays null until init receives a non-null context.
     */
    private static Context sAppCtx;
    /**
     * Activity from the latest checkPlayVipInfo call, used as the owner of the activation dialog
     * in activeSuccess.
     */
    private Activity activity;
    private HttpRequest httpRequest;
    /**
     * Callback from the latest checkPlayVipInfo call; the login error paths and the login
     * broadcast receiver read it from here rather than from a parameter.
     */
    private IGetVIPUserInfoCallback callback;
    /**
     * Told when the activation dialog is shown or hidden; may stay null, and every use checks for
     * that.
     */
    private IActiveDialogState iActiveDialogState;

    /**
     * Created lazily by getInstance with a check both outside and inside the class lock.
     */
    private static VipReceiveSdk instance;

    /**
     * A null context is ignored and leaves all state untouched; ErosDataApi gets the given context
     * while the other helpers get the application context.
     */
    public static void init(Context context) {
        if (context != null) {
            sAppCtx = context.getApplicationContext();
            AccountSdk.init(sAppCtx, false);
            ContextProvider.init(sAppCtx);
            ErosDataApi.init(context);
        }
    }

    public static VipReceiveSdk getInstance() {
        if (instance == null) {
            synchronized (VipReceiveSdk.class) {
                if (instance == null) {
                    instance = new VipReceiveSdk();
                }
            }
        }
        return instance;
    }

    public void setiActiveDialogState(IActiveDialogState iActiveDialogState) {
        this.iActiveDialogState = iActiveDialogState;
    }


    /**
     * Builds the Retrofit service for the page domain once, since the constructor runs only for
     * the single instance.
     */
    private VipReceiveSdk() {
        httpRequest = RetrofitManager.getInstance().create(HttpRequest.class, HttpUrlConstants.PAGE_DOMAIN_URL);
    }

    /**
     * When the user is logged in, obtainVipInfo runs on the calling thread and can sleep up to 10
     * seconds (5 checks × 2000 ms) if the UUID or token is missing.
     */
    public void checkPlayVipInfo(Activity activity, final IGetVIPUserInfoCallback callback) {
        this.activity = activity;
        this.callback = callback;
        boolean isLogin = AccountSdk.getInstance(sAppCtx).isLogin();
        Log.i(TAG, "login = " + isLogin);
        if (isLogin) {
            obtainVipInfo(callback);//获取用户会员信息
        } else {
            Bundle options = new Bundle();
            options.putBoolean("from_auth_sdk", true);
            // Passing the activity lets the account manager start its own login screen; with a
            // null handler the result callback runs on the main thread.
            AccountManager.get(sAppCtx).addAccount("com.oneplustv.account", "Full access", null, options, activity, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        // getResult throws the three exceptions caught below when login fails,
                        // errors or is cancelled.
                        Bundle bnd = future.getResult();
                        if (bnd != null) {
                            String accessToken = bnd.getString("accessToken");
                            // A null bundle or an empty token ends the flow without calling the
                            // callback, so the caller hears nothing in that case.
                            if (TextUtils.isEmpty(accessToken)) {
                                Log.i(TAG, "login token failed");
                                return;
                            }
                            Log.i(TAG, "login success");
                            obtainVipInfo(callback);//获取用户会员信息
                        }
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                        // All three login failures share code 1000100 and differ only in the
                        // message.
                        VipReceiveSdk.this.callback.onErrorInfo(1000100, "Login AuthenticatorException");
                        Log.e(TAG, "login AuthenticatorException" + e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "login IOException" + e.getMessage());
                        VipReceiveSdk.this.callback.onErrorInfo(1000100, "Login IOException");
                    } catch (OperationCanceledException e) {
                        e.printStackTrace();
                        VipReceiveSdk.this.callback.onErrorInfo(1000100, "Login OperationCanceledException");
                        Log.e(TAG, "login OperationCanceledException" + e.getMessage());
                    }
                }
            }, null /* handler */);
        }
    }

    /**
     * Handles only the account login action; any other action is logged and ignored.
     */
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive " + action);
            if ("com.ixlalor.tv.android.account.action.ACCOUNT_LOGIN".equals(action)) {
                // With both UUID and token already present, the VIP lookup runs directly on the
                // receiver's thread.
                if (!TextUtils.isEmpty(Utils.getUUID(sAppCtx)) && !TextUtils.isEmpty(Utils.getToken(sAppCtx))) {
                    obtainVipInfo(callback);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int i;
                            // Checks up to five times, 2 seconds apart; i ends at 0–4 when both
                            // values appear and at 5 when every check failed. Example: values
                            // present at the third check give i = 2, so obtainVipInfo runs.
                            for (i = 0; i < 5; i++) {
                                if (TextUtils.isEmpty(Utils.getUUID(sAppCtx)) || TextUtils.isEmpty(Utils.getToken(sAppCtx))) {
                                    Log.e(TAG, "get Mac or sn error retry it");
                                    SystemClock.sleep(2000);
                                } else {
                                    Log.d(TAG, "get Mac or sn success");
                                    break;
                                }
                            }
                            if (i != 5) { // 如果i不等于5说明上述循环已经获得到机器码或者校验码，再去获取Vip信息
                                obtainVipInfo(callback);
                            }
                        }
                    }).start();
                }
            }
        }
    };

    /**
     * 检查本地有没有缓存信息，没有Vip信息就从服务器获取
     */
    private void obtainVipInfo(final IGetVIPUserInfoCallback callback) {
        // A null result means nothing usable is stored locally.
        VipInfo vipInfo = checkLocalCache();
        if (vipInfo == null) {
            int i;
            Log.i(TAG, "No Local Cache get from network!");
            for (i = 0; i < 5; i++) { // 此处如果连续5次去获取机器码或者校验码失败则不进行同步eros的数据，等待账号登录的时候再去获取
                if (TextUtils.isEmpty(Utils.getUUID(sAppCtx)) || TextUtils.isEmpty(Utils.getToken(sAppCtx))) {
                    Log.e(TAG, "get param info error retry it");
                    SystemClock.sleep(2000);
                } else {
                    Log.d(TAG, "get param info success");
                    break;
                }
            }
            if (i != 5) { // 如果i不等于5真实同步数据
                syncVipInfo(callback);
            }
        } else {
            Log.i(TAG, "checkLocalCache = " + vipInfo);
            // A stored entry is reported as is, with no server call, so it is not checked again
            // for expiry here.
            callback.onVipUserInfo(vipInfo);
        }
    }

    /**
     * 请求接口获取Vip信息
     */
    public void syncVipInfo(final IGetVIPUserInfoCallback callback) {
        // Parameters are read at call time, so they reflect the current UUID and token.
        Call<Result<VipInfo>> call = httpRequest.obtainVipInfo(getRequestParams());
        call.enqueue(new Callback<Result<VipInfo>>() {
            @Override
            public void onResponse(Call<Result<VipInfo>> call, Response<Result<VipInfo>> response) {
                // Retrofit returns a null body for unsuccessful HTTP responses; then no callback
                // method is called.
                Result<VipInfo> res = response.body();
                if (res != null) {
                    if (res.getStatus() == 1) {
                        VipInfo vipInfo = res.getData();
                        // A status of 1 with null data also ends without any callback.
                        if (vipInfo != null) {
                            int isAccessVip = vipInfo.getIsAccessVip();
                            int isVip = vipInfo.getIsVip();
                            // Both flags 1 means active: the dialog state is reported hidden, the
                            // info is stored and returned. isAccessVip 0 leads to activation; any
                            // other mix, such as isVip 0 with isAccessVip 1, is reported as
                            // expired with 1000006.
                            if (isVip == 1 && isAccessVip == 1) {
                                if (iActiveDialogState != null) {
                                    iActiveDialogState.onShowOrHide(false);
                                }
                                saveLocalCache(vipInfo);
                                callback.onVipUserInfo(vipInfo);
                            } else if (isAccessVip == 0) {
                                activateVipRight(callback);
                            } else {
                                Utils.vipRedeemFailed(sAppCtx, String.valueOf(1000006));
                                callback.onErrorInfo(1000006, "Vip expires");
                            }
                        }
                    } else {
                        if (res.getErrCode() == 1000005) {//用户未开通vip权限 激活vip
                            activateVipRight(callback);
                        } else {
                            // Other server errors are recorded through vipRedeemFailed and
                            // forwarded with the server's own code and message.
                            Utils.vipRedeemFailed(sAppCtx, String.valueOf(res.getErrCode()));
                            callback.onErrorInfo(res.getErrCode(), res.getErrMsg());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<VipInfo>> call, Throwable t) {
                Log.e(TAG, "obtain Vip Info Failed " + t.getMessage());
                // Transport failures of the lookup use code 1000008.
                Utils.vipRedeemFailed(sAppCtx, String.valueOf(1000008));
                callback.onErrorInfo(1000008, t.getMessage());
            }
        });
    }

    /**
     * 激活Vip权限
     */
    private void activateVipRight(final IGetVIPUserInfoCallback callback) {
        // Uses the same parameters as the lookup; on success the user sees the activation dialog.
        Call<Result<VipInfo>> call = httpRequest.activateVipRight(getRequestParams());
        call.enqueue(new Callback<Result<VipInfo>>() {
            @Override
            public void onResponse(Call<Result<VipInfo>> call, Response<Result<VipInfo>> response) {
                Result<VipInfo> res = response.body();
                if (res != null) {
                    if (res.getStatus() == 1) {
                        VipInfo vipInfo = res.getData();
                        if (vipInfo != null) {
                            int isAccessVip = vipInfo.getIsAccessVip();
                            int isVip = vipInfo.getIsVip();
                            // Only both flags equal to 1 count as success; the info is stored and
                            // reported before the dialog is shown.
                            if (isAccessVip == 1 && isVip == 1) {
                                saveLocalCache(vipInfo);
                                callback.onVipUserInfo(vipInfo);
                                activeSuccess(vipInfo);
                            } else {
                                // Status 1 without both flags set forwards whatever error code and
                                // message the response holds.
                                Utils.vipRedeemFailed(sAppCtx, String.valueOf(res.getErrCode()));
                                callback.onErrorInfo(res.getErrCode(), res.getErrMsg());
                            }
                        }
                    } else {
                        Utils.vipRedeemFailed(sAppCtx, String.valueOf(res.getErrCode()));
                        callback.onErrorInfo(res.getErrCode(), res.getErrMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<VipInfo>> call, Throwable t) {
                Log.e(TAG, "activate Vip Right Failed " + t.getMessage());
                // Transport failures of the activation use code 1000009.
                Utils.vipRedeemFailed(sAppCtx, String.valueOf(1000009));
                callback.onErrorInfo(1000009, t.getMessage());
            }
        });
    }

    /**
     * 检查本地Vip信息缓存
     *
     * @return VipInfo
     */
    private VipInfo checkLocalCache() {
        // Converts the stored Eros info into a VipInfo, which drives the cache-or-network choice
        // in obtainVipInfo.
        return VipInfo.convertToVipInfo(ErosDataApi.getInstance(sAppCtx).getInfo());
    }

    /**
     * 保存本地Vip信息的缓存
     */
    private void saveLocalCache(VipInfo vipInfo) {
        Log.i(TAG, "saveLocalCache = " + vipInfo);
        // Stores dsn, token and secret token separately, alongside the full info as JSON.
        ErosDataApi.getInstance(sAppCtx).saveData(vipInfo.getDsn(),
                vipInfo.getToken(),
                vipInfo.getSecretToken(),
                vipInfo.convertToJson());
    }

    /**
     * 清楚本地Vip信息的缓存
     */
    private void clearLocalCache() {
        // Once the stored info is gone, the next obtainVipInfo call goes to the server.
        Log.i(TAG, "clearLocalCache");
        ErosDataApi.getInstance(sAppCtx).clear();
    }

    /**
     * 激活成功回调
     */
    private void activeSuccess(VipInfo vipInfo) {
        Log.i(TAG, "activeSuccess = " + vipInfo);
        // Built on the activity from the latest checkPlayVipInfo call; the message shows the
        // expiry date formatted by Utils.
        final CustomDialog customDialog = new CustomDialog.Builder(activity).setTitle("")
                .setMessage("Your FREE Eros Now Premium is activated and valid till " + Utils.getFormateDate(vipInfo.getExpires()))
                .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (iActiveDialogState != null) {
                            iActiveDialogState.onShowOrHide(false);
                        }
                    }
                }).create();
        // The back key mirrors the positive button, so either way of closing reports the dialog as
        // hidden.
        customDialog.setBackListener(new CustomDialog.BackListener() {
            @Override
            public void onBackPressed() {
                customDialog.dismiss();
                if (iActiveDialogState != null) {
                    iActiveDialogState.onShowOrHide(false);
                }
            }
        });
        customDialog.show();
        // Reported as shown only after show() returns.
        if (iActiveDialogState != null) {
            iActiveDialogState.onShowOrHide(true);
        }
    }

    /**
     * The UUID fills both the identity and the device code; the terminal app is a fixed package
     * name.
     */
    private Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put(HttpUrlConstants.PARAM_IDENTITY, Utils.getUUID(sAppCtx));
        params.put(HttpUrlConstants.PARAM_USER_TOKEN, Utils.getToken(sAppCtx));
        params.put(HttpUrlConstants.PARAM_DEVICE_CODE, Utils.getUUID(sAppCtx));
        params.put(HttpUrlConstants.PARAM_DEVICE_NAME, Utils.getDeviceName());
        params.put(HttpUrlConstants.PARAM_LANG, Utils.getLanguage());
        params.put(HttpUrlConstants.PARAM_APP_VERSION, Utils.getVersionName(sAppCtx));
        params.put(HttpUrlConstants.PARAM_TERMINAL_APP, "com.ixlalor.tv.android.account");
        return params;
    }

    /**
     * onVipUserInfo receives info from the local store, the lookup or the activation. onErrorInfo
     * receives 1000100 for login, 1000006 for expiry, 1000008 or 1000009 for transport failures,
     * or the server's own code.
     */
    public interface IGetVIPUserInfoCallback {
        void onVipUserInfo(VipInfo vipInfo);

        void onErrorInfo(int errCode, String errMsg);

    }

    /**
     * onShowOrHide(true) follows showing the activation dialog; false follows its dismissal or a
     * lookup that finds an active VIP.
     */
    public interface IActiveDialogState {
        void onShowOrHide(boolean isShow);
    }
}
