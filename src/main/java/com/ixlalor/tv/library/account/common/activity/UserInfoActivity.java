/*
 * Shows the signed-in account on a TV screen and lets the user leave it or sign out. onCreate
 * picks the account name, draws its initials, builds a progress dialog and watches the Eros
 * provider for changes. Each onStart asks the SDK for the user by stored token. On success it
 * shows the returned email and persists the data; on an expired or invalid token it clears the
 * accounts, broadcasts the logout and moves to LoginActivity once. Each onResume, until the Eros
 * VIP activity has returned a result, either shows the Eros expiry or launches that activity. When
 * started with "start_from_oobe", Next returns RESULT_OK, back returns RESULT_CANCELED and the
 * logout button is hidden.
 */
package com.ixlalor.tv.library.account.common.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.broadcast.AccountBroadcastUtil;
import com.ixlalor.tv.library.account.callback.ILogoutCallback;
import com.ixlalor.tv.library.account.callback.IQueryUserByTokenCallback;
import com.ixlalor.tv.library.account.common.view.CircleImageView;
import com.ixlalor.tv.library.account.common.view.CustomDialog;
import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.QueryUserByTokenData;
import com.ixlalor.tv.library.account.partner.eros.ErosDataApi;
import com.ixlalor.tv.library.account.partner.eros.storage.ErosProviderStore;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.retrofit.gateway.response.GetUserInfoResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LogoutResponse;
import com.ixlalor.tv.library.account.retrofit.params.LogoutParam;
import com.ixlalor.tv.library.account.retrofit.params.QueryUserByTokenParam;
import com.ixlalor.tv.library.account.util.Logger;
import com.ixlalor.tv.library.account.util.ToastUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UserInfoActivity extends Activity {
    private static final String TAG = UserInfoActivity.class.getSimpleName();
    /**
     * Compared with the SHOW_FORM_PACKAGE extra; a match sets isFromSettings, which makes onResume
     * pause 300 ms before the Eros check.
     */
    private static final String SETTINGS_PACKAGE_NAME = "com.android.tv.settings";
    /**
     * Registered in onCreate with notifyForDescendants true, so a change to any URI under it also
     * reaches ErosDataObserver.
     */
    private static final Uri URI_EROS = ErosProviderStore.CONTENT_URI;
    /**
     * onActivityResult acts only on this code, marking the Eros VIP data as synced.
     */
    private static final int REQ_CODE_GET_EROS_VIP = 16;

    private TextView mAccountName;
    private Button mNextBtn;
    private Button mLoginOut;
    private TextView mTextView;
    private CircleImageView mCircleImageView;

    /**
     * Taken from the "account" extra, else from the SDK. onNewIntent always replaces it with the
     * SDK's name, and initView shows it and derives the initials from it.
     */
    private String account;
    private CustomDialog mCustomDialog;
    private Dialog mProgressDialog;
    private View mErosView;
    private ErosDataApi mErosDataApi;
    private ErosDataObserver mErosDataObserver;

    /**
     * Set only in onActivityResult. Once true, onResume stops calling getErosVip, while provider
     * changes still trigger it through the observer.
     */
    private boolean mErosVipSynced = false;
    /**
     * Makes the expired-token path in getNewUserInfo run at most once per activity instance, even
     * if the query repeats on a later onStart.
     */
    private boolean hasNoticedExpire = false;
    /**
     * True only when SHOW_FORM_PACKAGE equals SETTINGS_PACKAGE_NAME; read by onResume.
     */
    private boolean isFromSettings = false;
    /**
     * Read from "start_from_oobe" in onCreate only, so onNewIntent keeps the first intent's value.
     */
    private boolean isFromOobe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_layout);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is read only if present; otherwise account stays null until the SDK
            // fallback below.
            if (intent.hasExtra("account")) {
                account = intent.getStringExtra("account");
            }
            isFromOobe = intent.getBooleanExtra("start_from_oobe", false);
            Logger.d(TAG, "isFromOobe=" + isFromOobe);
        }

        // A missing or empty extra both fall back to the SDK's stored account name.
        if (TextUtils.isEmpty(account)) {
            account = AccountSdk.getInstance(this).getAccountName();
        }
        String showFormPkg = intent.getStringExtra("SHOW_FORM_PACKAGE");
        Logger.d("Show " + showFormPkg);
        if (!TextUtils.isEmpty(showFormPkg) && showFormPkg.equals(SETTINGS_PACKAGE_NAME)) {
            isFromSettings = true;
        }
        // Views must be bound after setContentView. initDialog must run before logout can show
        // mProgressDialog.
        initView();
        initDialog();
        mErosDataApi = ErosDataApi.getInstance(this);
        // The main-looper Handler delivers onChange on the main thread, so getErosVip can update
        // views directly.
        mErosDataObserver = new ErosDataObserver(new Handler(Looper.getMainLooper()));
        getContentResolver().registerContentObserver(URI_EROS, true, mErosDataObserver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        account = AccountSdk.getInstance(this).getAccountName();
        Logger.d(TAG, "OnNewIntent accout is: " + account);
        // Rebinds the views, redraws the initials for the SDK account and replaces both click
        // listeners. The OOBE and Settings flags keep their first values.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume..");
        // Pauses for 300 ms before the Eros check; an interrupt only prints its trace and the
        // check still runs.
        if (isFromSettings) {
            // wait 300ms when opened from Settings
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!mErosVipSynced) {
            getErosVip();
        }
    }

    /**
     * Starts the SDK query from the subscribe of a Completable on the io scheduler. The results
     * are handled only in the callback below, which updates views, persists data or finishes the
     * activity; nothing is emitted to the empty subscriber.
     */
    private void getNewUserInfo() {
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                AccountSdk sdk = AccountSdk.getInstance(UserInfoActivity.this);
                // Uses the stored "token" account field, with null as the second argument.
                QueryUserByTokenParam param = new QueryUserByTokenParam(
                        sdk.getAccountField("token"), null);

                sdk.queryUserInfoByToken(param, new IQueryUserByTokenCallback() {
                    @Override
                    public void onQuery(GetUserInfoResponse response) {
                        if (response != null) {
                            // "1" counts as success. The email replaces the shown name only when
                            // present, and getData() is persisted whether or not it is null.
                            if (("1").equals(response.getRet())) {
                                QueryUserByTokenData queryUserByTokenData = response.getData();
                                if (queryUserByTokenData != null) {
                                    if (queryUserByTokenData.getEmail() != null) {
                                        mAccountName.setText(queryUserByTokenData.getEmail());
                                    }
                                }
                                DataPersistenceManager.getInstance().persist(response.getData());
                            } else if ("OPT_APP_REFRESH_TOKEN_OVERDUE".equals(response.getErrCode()) ||
                                    "SERVICE_AUTH_TOKEN_INVALID".equals(response.getErrCode())) {
                                // display account expired only once
                                if (!hasNoticedExpire) {
                                    // The order is: clear the local accounts, tell listeners by
                                    // broadcast, open login with ACCOUNT_EXPIRED, then mark as
                                    // noticed and finish this screen.
                                    DataPersistenceManager.getInstance().clearAccounts();
                                    AccountBroadcastUtil.sendBroadcastAccountLogout(UserInfoActivity.this);
                                    Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                                    intent.putExtra("ACCOUNT_EXPIRED", true);
                                    UserInfoActivity.this.startActivity(intent);
                                    hasNoticedExpire = true;
                                    finish();
                                }
                            } else if ("auth.unauthorized-request".equals(response.getErrCode())
                                    || "auth.access-token-illegal".equals(response.getErrCode())) {
                                // no toast for these error codes
                            } else {
                                // 其他异常场景，展示errMsg信息
                                ToastUtils.showLongToast(response.getErrMsg());
                            }
                        }
                    }

                    // This overload does nothing; all handling is in the GetUserInfoResponse
                    // overload above.
                    @Override
                    public void onQuery(AbstractResultData<QueryUserByTokenData> response) {

                    }

                    @Override
                    public void onSuccess() {
                        Logger.d(TAG, "onSuccess()");
                    }

                    @Override
                    public void onFailure() {
                        Logger.d(TAG, "onFailure()");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A toast appears only for a non-null error with a non-empty message;
                        // otherwise the error passes silently.
                        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                            ToastUtils.showLongToast(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        Logger.d(TAG, "onComplete()");
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen re-queries the user and can refresh the
        // shown email.
        getNewUserInfo();
    }

    /**
     * Besides binding views, it sets the OOBE labels and click listeners. It runs from onCreate
     * and onNewIntent.
     */
    private void initView() {
        mAccountName = findViewById(R.id.account);
        mAccountName.setText(account);
        mNextBtn = findViewById(R.id.next);
        mLoginOut = findViewById(R.id.login_out);
        mTextView = findViewById(R.id.vip_valid_time);
        mErosView = findViewById(R.id.eros_vip);

        mCircleImageView = findViewById(R.id.user_icon);
        if (!TextUtils.isEmpty(account)) {
            // Initials come from the part before '@' (the whole name when it has none). A dotted
            // name gives the first character of each non-empty segment, so "ab.cd" or "ab..cd" give
            // "AC". A name without dots gives its first character, so "alice" gives "A".
            String name = account.contains("@") ? account.substring(0, account.indexOf("@")) : account;
            StringBuilder initials = new StringBuilder();
            if (name.contains(".")) {
                // A leading dot yields an empty first segment, so ".ab" splits to "" and "ab" and
                // gives "A"; the isEmpty check skips the blank.
                String[] segments = name.split("\\.");
                for (String n : segments) {
                    if (!TextUtils.isEmpty(n)) {
                        initials.append(n.charAt(0));
                    }
                }
            } else if (!name.isEmpty()) {
                initials.append(name.substring(0, 1));
            }
            // toUpperCase() uses the default locale, so a few letters can map differently under
            // some locales.
            mCircleImageView.setText(initials.toString().toUpperCase());
            mCircleImageView.invalidate();
        }

        if (isFromOobe) {
            Logger.d(TAG, "update NextBtn text");
            // In OOBE the Next button becomes Done and logout is hidden, so this screen can only
            // end with a result.
            mNextBtn.setText(R.string.oobe_done);
            mLoginOut.setVisibility(View.GONE);
        }
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromOobe) {
                    // RESULT_OK is set only in OOBE; otherwise the activity finishes without
                    // setting a result.
                    UserInfoActivity.this.setResult(RESULT_OK);
                }
                UserInfoActivity.this.finish();
            }
        });
        mLoginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.showLogoutDialog();
            }
        });
    }

    /**
     * Builds the progress dialog once. Its content is fixed at 120 by 120 pixels, since
     * ViewGroup.LayoutParams takes raw pixels.
     */
    private void initDialog() {
        ViewGroup.LayoutParams params;
        mProgressDialog = new Dialog(this, R.style.CustomProgressDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_custom_progress, null);
        params = new ViewGroup.LayoutParams(120, 120);
        mProgressDialog.setContentView(v, params);
        // Not cancelable, so back cannot close it during logout. Only the logout callbacks dismiss
        // it, or logout itself when there is no account to sign out.
        mProgressDialog.setCancelable(false);
    }

    /**
     * A new confirmation dialog is built on each click. Confirm calls logout, and
     * setCancelable(true) lets back close it.
     */
    private void showLogoutDialog() {
        mCustomDialog = new CustomDialog.Builder(this)
                .setTitle(R.string.dialog_title_text)
                .setMessage(R.string.dialog_message_text)
                .setPositiveButton(R.string.dialog_button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserInfoActivity.this.logout();
                    }
                })
                .setCancelable(true)
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .create();
        mCustomDialog.show();
    }

    /**
     * Shows the progress dialog, then starts one SDK logout for each account of the given type.
     * Each pass reads the same stored email, token and userId fields, not values from the loop's
     * Account.
     */
    private void logout() {
        Logger.d("logout");
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        AccountManager accountManager = AccountManager.get(this);
        // The result may be empty; that case is handled after the loop.
        Account[] accounts = accountManager.getAccountsByType("com.oneplustv.account");
        for (Account account : accounts) {
            String email = AccountSdk.getInstance(this).getAccountField("encodeEmail");
            String token = AccountSdk.getInstance(this).getAccountField("token");
            String userId = AccountSdk.getInstance(this).getAccountField("userId");

            AccountSdk.getInstance(this).logout(new LogoutParam(token), new ILogoutCallback() {
                @Override
                public void onSuccess() {
                    // With several accounts only the first success leaves the screen.
                    if (UserInfoActivity.this.isFinishing()) {
                        return;
                    }
                    // Clearing the field after dismissing makes the null checks in onFailure and
                    // onError skip the dialog.
                    if (UserInfoActivity.this.mProgressDialog.isShowing()) {
                        UserInfoActivity.this.mProgressDialog.dismiss();
                        UserInfoActivity.this.mProgressDialog = null;
                    }
                    Logger.d(TAG, "onSuccess");
                    Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                    // Passes the OOBE flag on, so LoginActivity starts in the same flow.
                    if (UserInfoActivity.this.isFromOobe) {
                        intent.putExtra("start_from_oobe", true);
                    }
                    UserInfoActivity.this.startActivity(intent);
                    UserInfoActivity.this.finish();
                }

                @Override
                public void onLogout(AbstractResultData response) {
                    Logger.d(TAG, "Ret : " + response.getRet());
                    // A ret of "0" shows errMsg as a toast; any other ret is only logged.
                    if ("0".equals(response.getRet())) {
                        ToastUtils.showLongToast(response.getErrMsg());
                    }
                }

                @Override
                public void onLogout(LogoutResponse response) {
                    Logger.d(TAG, "Ret : " + response.getRet());
                    if ("0".equals(response.getRet())){
                        ToastUtils.showLongToast(response.getErrMsg());
                    }
                }

                @Override
                public void onFailure() {
                    Logger.d(TAG, "Logout onFailure");
                    // Only the dialog is dismissed on failure; the user stays on this screen and
                    // can try again.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Logger.d(TAG, "Logout onError");
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // The error message is shown only when non-empty, as in the user query.
                    if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                        ToastUtils.showLongToast(e.getMessage());
                    }
                }

                @Override
                public void onComplete() {
                    Logger.d(TAG, "onComplete()");
                }
            });
            // Logs only the stored encodeEmail field; the token is not logged.
            Logger.d(TAG, "Logout Account: email=" + email);
        }
        // With no account no callback comes to close the progress dialog.
        if (accounts.length == 0 && mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * AnimatorInflater returns a new Animator on each call, so callers get their own instance for
     * the pressed state.
     */
    private Animator loadPressedAnimator() {
        return AnimatorInflater.loadAnimator(this, R.animator.button_pressed);
    }

    /**
     * Like loadPressedAnimator, but loads the animator for the released state.
     */
    private Animator loadUnpressedAnimator() {
        return AnimatorInflater.loadAnimator(this, R.animator.button_unpressed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no provider change calls getErosVip after
        // destroy.
        getContentResolver().unregisterContentObserver(mErosDataObserver);
    }


    /**
     * A non-empty DSN means the Eros provider has data. Then the formatted expiry is shown and the
     * Eros view is revealed; the other values are only logged. Without a DSN it asks another
     * activity for the data, and its result is handled in onActivityResult.
     */
    private void getErosVip() {
        if (!TextUtils.isEmpty(mErosDataApi.getDSN())) {
            String token = mErosDataApi.getToken();
            String tokenSecret = mErosDataApi.getTokenSecret();
            String isVip = String.valueOf(mErosDataApi.getIsVip());
            String isAccessVip = String.valueOf(mErosDataApi.getIsAccessVip());
            String expires = String.valueOf(mErosDataApi.getExpires());
            String expiresFormat = mErosDataApi.getFormatedExpires();
            String info = mErosDataApi.getInfo();
            // only log whether the credentials are present, never their values
            Logger.d(TAG, "hasToken="+!TextUtils.isEmpty(token) + ", hasTokenSecret="+!TextUtils.isEmpty(tokenSecret)
                    +", isVip="+isVip
                    +", isAccessVip="+isAccessVip
                    +", expires="+expires
                    +", expiresFormat="+expiresFormat
                    +", info="+info);
            mTextView.setText(expiresFormat);
            mErosView.setVisibility(View.VISIBLE);
        } else {
            // Uses an implicit action, so any app with a matching filter can answer;
            // REQ_CODE_GET_EROS_VIP identifies its result.
            Intent intent = new Intent("com.ixlalor.tv.android.EROS_VIP_INFO");
            startActivityForResult(intent, REQ_CODE_GET_EROS_VIP);
            Logger.d(TAG, "start activity: action [com.ixlalor.tv.android.EROS_VIP_INFO]");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_GET_EROS_VIP) {
            Logger.d(TAG, "resultCode=" + resultCode);
            // Any resultCode counts, including RESULT_CANCELED, so after one round trip onResume
            // no longer relaunches the request.
            mErosVipSynced = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Re-reads the Eros data on each provider change, because onCreate registered it for URI_EROS
     * and its descendants.
     */
    private  final class ErosDataObserver extends ContentObserver {
        public ErosDataObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            /**
             * Something changed in the Eros's database.
             */
            getErosVip();
        }
    }

    /**
     * In OOBE, back reports RESULT_CANCELED before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (isFromOobe) {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    /**
     * True only for the D-pad center and Enter key codes.
     */
    private boolean isOkKey(int keyCode){
        return (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER);
    }
}
