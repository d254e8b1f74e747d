/*
 * Runs a second login step: it shows an image code, sends the typed answer with the ticket for
 * checking, and on success registers the account with the system AccountManager. It then returns
 * the login result to its caller. onCreate reads the username, password and ticket from the
 * launching Intent, binds the views and requests the first image. After that the submit button
 * drives checkCodeAndLogin, whose callback either finishes with RESULT_OK or shows an error. The
 * image requests and the verification request all carry mTicket, so the image the user answers and
 * the check of that answer belong to the same ticket.
 */
package com.ixlalor.tv.library.account.common.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.callback.IGetImageCodeCallback;
import com.ixlalor.tv.library.account.callback.IVerifyImageCodeCallback;
import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.VerifyImageCodeData;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.retrofit.gateway.response.VerifyImageCodeResponse;
import com.ixlalor.tv.library.account.retrofit.params.GetImageCodeParam;
import com.ixlalor.tv.library.account.retrofit.params.VerifyImageCodeParam;
import com.ixlalor.tv.library.account.util.Logger;
import com.ixlalor.tv.library.account.util.PackageUtils;
import com.ixlalor.tv.library.account.util.PreferenceUtil;
import com.ixlalor.tv.library.account.util.ToastUtils;

/**
 * Extends AccountAuthenticatorActivity so that the bundle passed to setAccountAuthenticatorResult
 * is handed to the waiting AccountManager response when the activity finishes.
 */
public class SecurityCheckActivity extends AccountAuthenticatorActivity {
    public static final String TAG = SecurityCheckActivity.class.getSimpleName();

    private TextView mErrorMsg;
    private LinearLayout mErrorLayout;

    private ImageView mImageCodeIv;
    private EditText mVerifyCodeEt;
    private Button mRefreshBtn;
    private Button mSubmitBtn;

    /**
     * Stays null when the Intent has no "ticket" extra, and is then sent as null in both the image
     * and verify requests.
     */
    private String mTicket;

    private String mUsername;
    /**
     * Reused on success as the password for addAccountExplicitly and copied into the result bundle
     * under "USER_PASS".
     */
    private String mPassword;
    private String mVerifyCode;
    /**
     * These two keys sit in the result bundle next to the standard AccountManager keys.
     */
    private static final String KEY_STATUS = "Status";
    private static final String KEY_ACCESSTOKEN = "accessToken";
    /**
     * Assigned only after getImageCode has been started; it is read only inside the verify
     * callbacks, which run after a submit.
     */
    private AccountManager mAccountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_double_check_layout);
        // Must come before getImageCode, because the image request reads mTicket.
        getArgs();
        initView();
        getImageCode();

        mAccountManager = AccountManager.get(this);
    }

    /**
     * Each extra is copied only when present, so a missing key leaves its field null.
     */
    private void getArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("username")) {
                mUsername = intent.getStringExtra("username");
            }
            if (intent.hasExtra("password")) {
                mPassword = intent.getStringExtra("password");
            }
            if (intent.hasExtra("ticket")) {
                mTicket = intent.getStringExtra("ticket");
                Logger.d(TAG, "SecurityCheckActivity: ticket received");
            }
        }
    }

    private void initView() {
        mImageCodeIv = findViewById(R.id.imagecode);
        mVerifyCodeEt = findViewById(R.id.verification_code);
        mRefreshBtn = findViewById(R.id.refresh);
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageCode();
            }
        });
        mSubmitBtn = findViewById(R.id.submit);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides any earlier error before the new attempt.
                showError(false, "");
                mVerifyCode = mVerifyCodeEt.getText().toString();
                // Empty input shows a toast and sends no request.
                if (TextUtils.isEmpty(mVerifyCode)) {
                    ToastUtils.showShortToast(getString(R.string.oneplus_account_verification_code_cannot_be_empty));
                    return;
                }
                checkCodeAndLogin(mUsername, mPassword, mVerifyCode);
                // Clears the field as soon as the request is sent, so every retry starts empty
                // whatever the result.
                mVerifyCodeEt.setText("");
            }
        });

        mErrorLayout = findViewById(R.id.error_layout);
        mErrorMsg = findViewById(R.id.error_msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVerifyCodeEt.requestFocus();
    }

    /**
     * Called once from onCreate and again by the refresh button; each call asks for a new image
     * for the same ticket. Only onImageGot changes the view and only onError informs the user; the
     * other callbacks just log.
     */
    private void getImageCode() {
        AccountSdk.getInstance(this).getImageCode(new GetImageCodeParam(490, 90, mTicket), new IGetImageCodeCallback() {
            @Override
            public void onSuccess() {
                Logger.d(TAG, "#getImageCode onSuccess");
            }

            @Override
            public void onFailure() {
                Logger.d(TAG, "#getImageCode onFailure");
            }

            @Override
            public void onComplete() {
                Logger.d(TAG, "#getImageCode onComplete");
            }

            @Override
            public void onError(Throwable e) {
                // A null throwable is logged and shows no toast.
                if (e == null) {
                    Logger.d(TAG, "throwable is null.");
                    return;
                }

                Logger.d(TAG, "#getImageCode onError : " + e.getMessage());
                ToastUtils.showLongToast(e.getMessage());
            }

            @Override
            public void onImageGot(byte[] bytes) {
                Logger.d(TAG, "#getImageCode onImageGot: bytes.length = " + bytes.length);
                Bitmap bitmap =  BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // If the bytes cannot be decoded, the previous image stays on screen.
                if (bitmap != null) {
                    mImageCodeIv.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Re-checks the code, so an empty value returns without a request.
     */
    private void checkCodeAndLogin(String username, String password, String imgCode) {
        if (TextUtils.isEmpty(imgCode)) {
            return;
        }
        // The callback has two onVerifyResult overloads, one for the generic result wrapper and
        // one for the gateway response. Both treat a ret of "1" as success and run the same
        // account setup.
        AccountSdk.getInstance(this).verifyImageCode(
                new VerifyImageCodeParam(imgCode, mTicket),
                new IVerifyImageCodeCallback() {
                    @Override
                    public void onVerifyResult(AbstractResultData<VerifyImageCodeData> resultData) {
                        if (resultData != null) {
                            String retCode = resultData.getRet();

                            // Success path: build the result bundle, add the account and its
                            // token, save the data, then finish with RESULT_OK.
                            if ("1".equals(retCode)) {
                                ToastUtils.showShortToast(getString(R.string.oneplus_account_security_check_login));

                                VerifyImageCodeData data = resultData.getData();
                                Bundle result = new Bundle();
                                result.putString(KEY_STATUS, "OK");
                                result.putString(AccountManager.KEY_ACCOUNT_NAME, data.getEmail());
                                result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.oneplustv.account");
                                // The auth token comes from PreferenceUtil, while the access token
                                // comes from the verify response.
                                result.putString(AccountManager.KEY_AUTHTOKEN, PreferenceUtil.getAuthToken());
                                result.putString(KEY_ACCESSTOKEN, data.getToken());
                                result.putString("USER_PASS", password);

                                Account account = new Account(data.getEmail(), "com.oneplustv.account");
                                // Adds the account with the submitted password, then caches the
                                // stored auth token under the "Full access" token type.
                                mAccountManager.addAccountExplicitly(account, password, null);
                                mAccountManager.setAuthToken(account, "Full access", PreferenceUtil.getAuthToken());

                                // Per-package account visibility exists only from API 26 (O), so
                                // the call is skipped on older releases.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    PackageUtils.setAccountVisible(mAccountManager, account);
                                }

                                // Saves the whole result wrapper; the gateway path saves only its
                                // data part.
                                DataPersistenceManager.getInstance().persist(resultData);

                                final Intent intent = new Intent();
                                intent.putExtras(result);
                                // The result must be set before finish, which delivers it to the
                                // authenticator response; setResult gives the same extras to an
                                // activity-result caller.
                                SecurityCheckActivity.this.setAccountAuthenticatorResult(intent.getExtras());
                                SecurityCheckActivity.this.setResult(RESULT_OK, intent);
                                SecurityCheckActivity.this.finish();
                            } else {
                                // On failure this path shows the message but keeps the current
                                // image; the user can tap refresh for a new one.
                                String errMsg = resultData.getErrMsg();
                                showError(true, errMsg);
                            }
                        }
                    }

                    @Override
                    public void onVerifyResult(VerifyImageCodeResponse gatewayResponse) {
                        if (gatewayResponse != null) {
                            String retCode = gatewayResponse.getRet();

                            if ("1".equals(retCode)) {
                                ToastUtils.showShortToast(getString(R.string.oneplus_account_security_check_login));

                                VerifyImageCodeData data = gatewayResponse.getData();
                                Bundle result = new Bundle();
                                result.putString(KEY_STATUS, "OK");
                                result.putString(AccountManager.KEY_ACCOUNT_NAME, data.getEmail());
                                result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.oneplustv.account");
                                result.putString(AccountManager.KEY_AUTHTOKEN, PreferenceUtil.getAuthToken());
                                result.putString(KEY_ACCESSTOKEN, data.getToken());
                                result.putString("USER_PASS", password);

                                Account account = new Account(data.getEmail(), "com.oneplustv.account");
                                mAccountManager.addAccountExplicitly(account, password, null);
                                mAccountManager.setAuthToken(account, "Full access", PreferenceUtil.getAuthToken());

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    PackageUtils.setAccountVisible(mAccountManager, account);
                                }

                                DataPersistenceManager.getInstance().persist(gatewayResponse.getData());

                                final Intent intent = new Intent();
                                intent.putExtras(result);
                                SecurityCheckActivity.this.setAccountAuthenticatorResult(intent.getExtras());
                                SecurityCheckActivity.this.setResult(RESULT_OK, intent);
                                SecurityCheckActivity.this.finish();
                            } else {
                                String errCode = gatewayResponse.getErrCode();
                                String errMsg = gatewayResponse.getErrMsg();

                                // This error code ends the activity after a long toast instead of
                                // offering another image attempt.
                                if ("FIELD_PWD_WRONG".equals(errCode)) {
                                    ToastUtils.showLongToast(errMsg);
                                    finish();
                                } else {
                                    // Any other error is logged with its code, then shown, and the
                                    // activity stays open for a retry.
                                    String logMsg = "errCode=" + errCode + ", errMsg=" + errMsg;
                                    Logger.d(TAG, logMsg);

                                    showError(true, errMsg);
                                    // The response carries a fresh image code to show for the next attempt
                                    VerifyImageCodeData data = gatewayResponse.getData();
                                    try {
                                        // The new image arrives as a Base64 string in the response
                                        // data. Any exception raised while reading or decoding it
                                        // is caught and printed, and the old image stays.
                                        byte imageByteString[] = Base64.decode(data.getImageCodesByteStr(), Base64.DEFAULT);
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteString, 0, imageByteString.length);
                                        mImageCodeIv.setImageBitmap(bitmap);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    // These callbacks do nothing here; the outcome is handled only in the
                    // onVerifyResult overloads.
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }
        );
    }

    /**
     * With isShow false the layout is hidden and errMsg is ignored, which is why the submit
     * handler passes an empty string.
     */
    private void showError(boolean isShow, String errMsg) {
        if (isShow) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mErrorMsg.setText(errMsg);
        } else {
            mErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only calls super; the activity holds nothing else to release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
