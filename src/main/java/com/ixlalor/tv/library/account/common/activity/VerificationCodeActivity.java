/*
 * Runs a screen where the user types a verification code and a new password, either to register an
 * account or to reset a password, depending on the pwd_reset intent extra. onCreate reads the
 * extras, builds the views and the progress dialog, creates MyHandler and starts a 120-second
 * countdown on the send button. The send button asks AccountSdk for a new code, and the next
 * button checks the input and then calls resetPwd or accountRegister. Their callbacks show server
 * errors under the code field, dismiss the progress dialog and, on success, set the activity
 * result and finish. A successful registration also adds the account to AccountManager and may
 * first open UserInfoActivity, whose result onActivityResult passes back.
 */
package com.ixlalor.tv.library.account.common.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.callback.IRegisterCallback;
import com.ixlalor.tv.library.account.callback.IRegisterCodeCallback;
import com.ixlalor.tv.library.account.callback.IResetPwdCallback;
import com.ixlalor.tv.library.account.callback.IResetPwdGetVerifyCodeCallback;
import com.ixlalor.tv.library.account.common.view.PasswordToggleEditText;
import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.RegisterCodeData;
import com.ixlalor.tv.library.account.model.RegisterData;
import com.ixlalor.tv.library.account.model.ResetPwdCodeData;
import com.ixlalor.tv.library.account.model.ResetPwdData;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.retrofit.gateway.response.RegisterCodeResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.RegisterResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.ResetPwdCodeResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.ResetPwdResponse;
import com.ixlalor.tv.library.account.retrofit.params.RegisterCodeParam;
import com.ixlalor.tv.library.account.retrofit.params.RegisterParam;
import com.ixlalor.tv.library.account.retrofit.params.ResetPwdGetVerCodeParam;
import com.ixlalor.tv.library.account.retrofit.params.ResetPwdParam;
import com.ixlalor.tv.library.account.retrofit.util.crypto.RsaUtil;
import com.ixlalor.tv.library.account.util.Logger;
import com.ixlalor.tv.library.account.util.PackageUtils;
import com.ixlalor.tv.library.account.util.PreferenceUtil;
import com.ixlalor.tv.library.account.util.ToastUtils;
import com.ixlalor.tv.library.account.util.ValidatorUtils;

import java.lang.ref.WeakReference;

/**
 * Extends AccountAuthenticatorActivity so that setAccountAuthenticatorResult can return the
 * registration bundle to the AccountManager request that opened this screen. The class itself is
 * the click listener of the next button and the editor-action listener of the password field.
 */
public class VerificationCodeActivity extends AccountAuthenticatorActivity implements
        View.OnClickListener, TextView.OnEditorActionListener {
    private static final String TAG = VerificationCodeActivity.class.getSimpleName();

    private AccountManager mAccountManager;

    /**
     * Countdown length in ticks. Each tick is one second because MyHandler reposts MSG_COUNTDOWN
     * with a 1000 ms delay.
     */
    private static final int SEND_TIME_INTERVAL = 120;//120 seconds
    /**
     * Number shown on the send button. startCountdown resets it to SEND_TIME_INTERVAL and
     * MyHandler decrements it once per tick, all on the main thread.
     */
    private int mCountdown;

    private EditText mVerifyCode;

    private Button mSendBtn;

    private PasswordToggleEditText mPassword;
    private Button mNextBtn;
    private TextView mTitleView;

    private TextView mCodeErrorMsg;
    private TextView mPasswordErrorMsg;
    private CheckBox mCheckBox;
    private View mAccountTermsLayout;
    private Dialog mProgressDialog;

    /**
     * Comes from the account extra. A code can't be requested while it is empty, and it is
     * returned as the account extra on back press and as the email extra after a successful reset.
     */
    private String mAccountName;
    /**
     * Set in onClick from the code field and read later by resetPwd and accountRegister, so those
     * two must run only after onClick has filled it.
     */
    private String mCode;
    /**
     * Read from the ticket extra and passed into ResetPwdParam together with the code and the
     * encrypted password. Only reset mode uses it.
     */
    private String mTicket;
    /**
     * When true, a successful registration does not open UserInfoActivity, and onActivityResult
     * does not close this screen on that activity's result.
     */
    private boolean fromAuthSdk = false;
    private boolean isFromOobe = false;


    /**
     * When this request comes back with RESULT_OK, this screen also finishes with RESULT_OK.
     */
    private static final int REQ_CODE_TYPE_PWD = 1;
    /**
     * Used only when UserInfoActivity is started for a result, which happens when isFromOobe is
     * true and fromAuthSdk is false.
     */
    private static final int REQ_CODE_USER_INFO = 2;
    private static final int MSG_COUNTDOWN = 1;
    /**
     * Created in onCreate before the first startCountdown call. startCountdown dereferences it and
     * would fail if it were called earlier.
     */
    public Handler mHandler;
    /**
     * Picks reset mode over register mode. It stays false when the pwd_reset extra is missing, so
     * register mode is the default.
     */
    private boolean isResetPwd;

    /**
     * Key of the status entry in the bundle that a successful registration returns to the caller.
     */
    private static final String KEY_STATUS = "Status";
    private static final String KEY_ACCESSTOKEN = "accessToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.verify_code_layout);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("account")) {
                mAccountName = intent.getStringExtra("account");
            }
            if (intent.hasExtra("pwd_reset")) {
                // The default of true is used only when the extra exists with a non-boolean value.
                // A missing extra never reaches this line.
                isResetPwd = intent.getBooleanExtra("pwd_reset", true);
            }
            if (intent.hasExtra("ticket")) {
                mTicket = intent.getStringExtra("ticket");
            }
            if (intent.hasExtra("from_auth_sdk")) {
                fromAuthSdk = intent.getBooleanExtra("from_auth_sdk", false);
            }
            // Check if VerificationCodeActivity is started from OOBE.
            isFromOobe = intent.getBooleanExtra("start_from_oobe", false);
            Logger.d(TAG, "isFromOobe=" + isFromOobe);
        }
        // Extras are parsed first because initView calls showView, which reads isResetPwd to pick
        // the button text and whether the terms are shown.
        initView();
        initDialog();
        mHandler = new MyHandler(this);
        mAccountManager = AccountManager.get(this);
        // The countdown starts as soon as the screen opens, so the send button can't take focus
        // for the first interval even before any request is made here.
        startCountdown();
    }

    private void initDialog() {
        mProgressDialog = new Dialog(this, R.style.CustomProgressDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_custom_progress, null);
        // The size is 120 by 120 raw pixels, since ViewGroup.LayoutParams takes pixel values and
        // not density-independent units.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(120, 120);
        mProgressDialog.setContentView(v, params);
        // The dialog is not cancelable, so it stays up until one of the request callbacks
        // dismisses it.
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_TYPE_PWD) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQ_CODE_USER_INFO) {
            Logger.d(TAG, "requestCode = REQ_CODE_USER_INFO");
            if (resultCode == RESULT_OK) {
                // This is the same condition under which accountRegister launched UserInfoActivity
                // for a result. Only then does this screen close and pass on that result.
                // Otherwise the result is ignored and the screen stays open.
                if (!fromAuthSdk && isFromOobe) {
                    setResult(RESULT_OK);
                    finish();
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (!fromAuthSdk && isFromOobe) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both error labels are cleared first, so only the first failing check below is shown.
        // Each check returns early and leaves the dialog hidden.
        showError(mCodeErrorMsg, false, "");
        showError(mPasswordErrorMsg, false, "");
        mCode = mVerifyCode.getText().toString();
        if (TextUtils.isEmpty(mCode)) {
            showError(mCodeErrorMsg, true, getString(R.string.oneplus_account_verification_code_cannot_be_empty));
            return;
        }
        String pw = mPassword.getText().toString();
        // An empty string or null from validatePassword means the password passed. Anything else
        // is the message to show under the password field.
        String error = ValidatorUtils.validatePassword(pw);
        Logger.d("Error Message " + error);
        if (!TextUtils.isEmpty(error)) {
            showError(mPasswordErrorMsg, true, error);
            return;
        }
        // The terms checkbox matters only while the terms layout is visible, which showView sets
        // in register mode only. In reset mode this check always passes.
        if (mAccountTermsLayout.getVisibility() != View.GONE && !mCheckBox.isChecked()) {
            ToastUtils.showLongToast(getString(R.string.oneplus_account_accept_user_agreement));
            return;
        }

        // The dialog is shown before the request starts and is dismissed in that request's
        // onSuccess, onFailure, onError or onComplete callback.
        if (this.mProgressDialog != null) {
            mProgressDialog.show();
        }
        if (isResetPwd) {
            resetPwd();
        } else {
            accountRegister();
        }
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Runs the same password validation as onClick whenever the keyboard action fires on the
        // password field.
        final String error = ValidatorUtils.validatePassword(v.getText().toString());
        if (!TextUtils.isEmpty(error)) {
            showError(mPasswordErrorMsg, true, error);
            // Returning true consumes the action, so the keyboard stays on the field while the
            // password is invalid.
            return true;
        }
        // Returning false lets the editor action's default handling run.
        return false;
    }

    private void initView() {
        mCodeErrorMsg = this.findViewById(R.id.code_error_msg);
        mPasswordErrorMsg = this.findViewById(R.id.password_error_msg);
        mTitleView = this.findViewById(R.id.title);
        mVerifyCode = this.findViewById(R.id.code);
        mPassword = this.findViewById(R.id.password);
        mCheckBox = this.findViewById(R.id.checkbox);
        mAccountTermsLayout = this.findViewById(R.id.account_terms_container);
        mVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int
                    count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The code error is hidden as soon as the user edits the code, so a stale server
                // message does not stay on screen.
                if (mCodeErrorMsg.getVisibility() == View.VISIBLE) {
                    mCodeErrorMsg.setVisibility(View.GONE);
                }
            }
        });
        mPassword.addTextChangedListener(mTextWatcher);
        mPassword.setOnEditorActionListener(this);
        mSendBtn = this.findViewById(R.id.sendcode);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A code can't be requested without an account name, so this shows a toast and
                // sends nothing.
                if (TextUtils.isEmpty(mAccountName)) {
                    ToastUtils.showLongToast(getString(R.string.oneplus_account_account_cannot_be_empty));
                    return;
                }
                showError(mCodeErrorMsg, false, "");
                // The endpoint depends on the screen's mode. Both callbacks restart the countdown
                // on success.
                if (isResetPwd) {
                    getVerifyCode4ResetPwd();
                } else {
                    getVerifyCode4Register();
                }
            }
        });
        mNextBtn = this.findViewById(R.id.next);
        mNextBtn.setOnClickListener(this);

        this.findViewById(R.id.account_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent i = new Intent(VerificationCodeActivity.this,
                        CopyrightActivity.class);
                startActivity(i);
            }
        });

        showView(isResetPwd);
    }

    /**
     * The title is the same in both modes. Only the next button's text and whether the terms
     * container is shown change.
     */
    private void showView(final boolean isResetPwd) {
        mTitleView.setText(getString(R.string.verification_title_text));
        if (isResetPwd) {
            mNextBtn.setText(R.string.reset_verify_code_submit);
            mAccountTermsLayout.setVisibility(View.GONE);
        } else {
            mNextBtn.setText(R.string.reset_next_button);
            mAccountTermsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void getVerifyCode4Register() {
        // Requests a registration code for mAccountName. The callback has two onRegisterCode
        // overloads for the two result shapes and handles both the same way.
        AccountSdk.getInstance(this).registerCode(new RegisterCodeParam(mAccountName), new IRegisterCodeCallback() {
            @Override
            public void onRegisterCode(final AbstractResultData<RegisterCodeData> registerCodeData) {
                // A ret of "1" needs no action here, because the success toast and countdown come
                // from onSuccess. Only a ret of "0" shows the server message, and any other ret
                // value is ignored.
                if ("1".equals(registerCodeData.getRet())) {
                    return;
                } else if ("0".equals(registerCodeData.getRet())) {
                    final String errorCode = registerCodeData.getErrCode();
                    final String errorMsg = registerCodeData.getErrMsg();
                    Logger.e(errorMsg);
                    showError(mCodeErrorMsg, true, errorMsg);
                }
            }

            @Override
            public void onRegisterCode(final RegisterCodeResponse registerCodeResponse) {
                // Same handling as the overload above, for the RegisterCodeResponse shape.
                if ("1".equals(registerCodeResponse.getRet())) {
                    return;
                } else if ("0".equals(registerCodeResponse.getRet())) {
                    final String errorCode = registerCodeResponse.getErrCode();
                    final String errorMsg = registerCodeResponse.getErrMsg();
                    Logger.e(errorMsg);
                    showError(mCodeErrorMsg, true, errorMsg);
                }
            }

            @Override
            public void onSuccess() {
                ToastUtils.showLongToast(getString(R.string.oneplus_account_register_code_send_successful));
                // Resets mCountdown to 120 and posts a new first tick.
                startCountdown();
            }

            @Override
            public void onFailure() {
                ToastUtils.showLongToast(getString(R.string.oneplus_account_send_register_code_failed));
            }

            @Override
            public void onError(final Throwable e) {
                ToastUtils.showLongToast(getString(R.string.oneplus_account_send_register_code_on_error));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void getVerifyCode4ResetPwd() {
        // Requests a password-reset code for mAccountName. Its result callbacks mirror
        // getVerifyCode4Register and also ignore a null result.
        AccountSdk.getInstance(this).resetPwdGetVerifyCode(new ResetPwdGetVerCodeParam
                (mAccountName), new IResetPwdGetVerifyCodeCallback() {
            @Override
            public void onVerifyCodeGot(final AbstractResultData<ResetPwdCodeData> resetPwdCodeData) {
                // A null result is skipped without showing any error.
                if (resetPwdCodeData != null) {
                    if ("1".equals(resetPwdCodeData.getRet())) {
                        return;
                    } else if ("0".equals(resetPwdCodeData.getRet())) {
                        final String errorCode = resetPwdCodeData.getErrCode();
                        final String errorMsg = resetPwdCodeData.getErrMsg();
                        Logger.e(errorMsg);
                        showError(mCodeErrorMsg, true, errorMsg);
                    }
                }
            }

            @Override
            public void onVerifyCodeGot(final ResetPwdCodeResponse resetPwdCodeResponse) {
                if (resetPwdCodeResponse != null) {
                    if ("1".equals(resetPwdCodeResponse.getRet())) {
                        return;
                    } else if ("0".equals(resetPwdCodeResponse.getRet())) {
                        final String errorCode = resetPwdCodeResponse.getErrCode();
                        final String errorMsg = resetPwdCodeResponse.getErrMsg();
                        Logger.e(errorMsg);
                        showError(mCodeErrorMsg, true, errorMsg);
                    }
                }
            }

            @Override
            public void onSuccess() {
                ToastUtils.showLongToast(getString(R.string.oneplus_account_reset_pwd_code_send_successful));
                startCountdown();
            }

            @Override
            public void onFailure() {
                ToastUtils.showLongToast(getString(R.string.oneplus_account_send_reset_pwd_code_failed));
            }

            @Override
            public void onError(final Throwable e) {
                ToastUtils.showLongToast(getString(R.string.oneplus_account_send_reset_pwd_code_on_error));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void resetPwd() {
        // The password is RSA-encrypted with RsaUtil.PUBLIC_KEY before it is sent. The log lines
        // record only whether the ciphertext and the ticket are empty, not their values.
        String rsaPassword = RsaUtil.encryptString(mPassword.getText().toString(), RsaUtil.PUBLIC_KEY);
        Logger.d(TAG, "RSAEncrypt Password: " + (TextUtils.isEmpty(rsaPassword) ? "empty" : "***"));
        Logger.d(TAG, "#resetPwd(): mTicket =" + (TextUtils.isEmpty(mTicket) ? "empty" : "***"));
        // Sends the code captured in onClick, the encrypted password and the ticket from the
        // intent.
        AccountSdk.getInstance(this).resetPwd(new ResetPwdParam(mCode, rsaPassword, mTicket), new IResetPwdCallback() {
            @Override
            public void onReset(final AbstractResultData<ResetPwdData> resetPwdData) {
                if (resetPwdData != null) {
                    if ("1".equals(resetPwdData.getRet())) {
                        return;
                    } else {
                        // Unlike the code requests, any ret other than "1" is treated as an error
                        // here, including a missing ret.
                        final String errorCode = resetPwdData.getErrCode();
                        final String errorMsg = resetPwdData.getErrMsg();
                        Logger.e(errorMsg);
                        showError(mCodeErrorMsg, true, errorMsg);
                    }
                }
            }

            @Override
            public void onReset(final ResetPwdResponse resetPwdResponse) {
                if (resetPwdResponse != null) {
                    if ("1".equals(resetPwdResponse.getRet())) {
                        return;
                    } else {
                        final String errorCode = resetPwdResponse.getErrCode();
                        final String errorMsg = resetPwdResponse.getErrMsg();
                        Logger.e(errorMsg);
                        showError(mCodeErrorMsg, true, errorMsg);
                    }
                }
            }

            @Override
            public void onSuccess() {
                ToastUtils.showLongToast(getString(R.string.oneplus_account_send_reset_pwd_successful));
                // The dialog is dismissed before finish so that it is not left attached to a
                // finishing activity.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Returns the account under the email extra. stopCountdown removes pending tick
                // messages before the screen finishes.
                final Intent intent = new Intent();
                intent.putExtra("email", mAccountName);
                stopCountdown();
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure() {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onError(final Throwable e) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onComplete() {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    public void accountRegister() {
        // If there is no password text, the method stops here and sends no request.
        if (mPassword.getText() == null) {
            Logger.d(TAG, "mPassword.getText() is null!");
            return;
        }
        // The password is RSA-encrypted the same way as in resetPwd, and only emptiness is logged.
        final String encryptedPassword = RsaUtil.encryptString(mPassword.getText().toString(), RsaUtil.PUBLIC_KEY);
        Logger.d(TAG, "#accountRegister(): RSA encrypt result = " + (TextUtils.isEmpty(encryptedPassword) ? "empty" : "***"));

        // Registers with the code from onClick and the encrypted password, using the Email
        // register type. The server response provides the account's email.
        AccountSdk.getInstance(this).register(new RegisterParam(mCode, encryptedPassword,
                RegisterParam.RegisterType.Email.getValue()), new IRegisterCallback() {
            // Holds the email that the server returned, which is passed to UserInfoActivity as the
            // account extra.
            private String accountName;

            @Override
            public void onRegister(final AbstractResultData<RegisterData> registerData) {
                if (registerData != null) {
                    if ("1".equals(registerData.getRet())) {
                        accountName = registerData.getData().getEmail();
                        // Outside the auth SDK flow, registration continues to UserInfoActivity.
                        // With isFromOobe it is started for a result so that onActivityResult can
                        // close this screen on that result.
                        if (!fromAuthSdk) {
                            Logger.d(TAG, "from_auth_sdk " + "VerificationCodeActivity is false, return...");
                            Intent i = new Intent(VerificationCodeActivity.this,
                                    UserInfoActivity.class);
                            i.putExtra("account", accountName);
                            if (isFromOobe) {
                                i.putExtra("start_from_oobe", true);
                                startActivityForResult(i, REQ_CODE_USER_INFO);
                            } else {
                                startActivity(i);
                            }

                        } else {
                            Logger.d(TAG, "from_auth_sdk " + "VerificationCodeActivity is true, return...");
                        }
                        DataPersistenceManager.getInstance().persist(registerData);
                    } else {
                        final String errorCode = registerData.getErrCode();
                        final String errorMsg = registerData.getErrMsg();
                        Logger.e(errorMsg);
                        showError(mCodeErrorMsg, true, errorMsg);
                        // On an error ret, the method returns here, so no account is added and no
                        // result is set.
                        return;
                    }

                    // Builds the authenticator result: status, account name and type, the auth
                    // token from PreferenceUtil, the access token returned by the server, and the
                    // typed password.
                    Bundle result = new Bundle();
                    result.putString(KEY_STATUS, "OK");
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, registerData.getData().getEmail());
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.oneplustv.account");
                    result.putString(AccountManager.KEY_AUTHTOKEN, PreferenceUtil.getAuthToken());
                    result.putString(KEY_ACCESSTOKEN, registerData.getData().getToken());
                    result.putString("USER_PASS", mPassword.getText().toString());

                    // Adds the account to AccountManager with the typed password and stores the
                    // PreferenceUtil auth token under the "Full access" token type.
                    Account account = new Account(registerData.getData().getEmail(), "com.oneplustv.account");
                    mAccountManager.addAccountExplicitly(account, mPassword.getText().toString(), null);
                    mAccountManager.setAuthToken(account, "Full access", PreferenceUtil.getAuthToken());
                    // PackageUtils.setAccountVisible is called only on API 26 and up, where
                    // account visibility per package exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        PackageUtils.setAccountVisible(mAccountManager, account);
                    }
                    DataPersistenceManager.getInstance().persist(registerData);

                    Intent intent = new Intent();
                    intent.putExtras(result);
                    // Sets both the authenticator result and the activity result. The screen
                    // itself is closed later by onSuccess.
                    VerificationCodeActivity.this.setAccountAuthenticatorResult(intent.getExtras());
                    VerificationCodeActivity.this.setResult(RESULT_OK, intent);
                }
            }

            @Override
            public void onRegister(final RegisterResponse registerResponse) {
                // Same flow as the overload above, for the RegisterResponse shape. This one
                // persists the inner data object instead of the wrapper.
                if (registerResponse != null) {
                    if ("1".equals(registerResponse.getRet())) {
                        accountName = registerResponse.getData().getEmail();
                        if (!fromAuthSdk) {
                            Intent i = new Intent(VerificationCodeActivity.this,
                                    UserInfoActivity.class);
                            i.putExtra("account", accountName);
                            if (isFromOobe) {
                                i.putExtra("start_from_oobe", true);
                                startActivityForResult(i, REQ_CODE_USER_INFO);
                            } else {
                                startActivity(i);
                            }
                        }
                        DataPersistenceManager.getInstance().persist(registerResponse.getData());
                    } else {
                        final String errorCode = registerResponse.getErrCode();
                        final String errorMsg = registerResponse.getErrMsg();
                        Logger.e("errorCode=" + errorCode + ", errorMsg=" + errorMsg);
                        showError(mCodeErrorMsg, true, errorMsg);
                        return;
                    }

                    Bundle result = new Bundle();
                    result.putString(KEY_STATUS, "OK");
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, registerResponse.getData().getEmail());
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.oneplustv.account");
                    result.putString(AccountManager.KEY_AUTHTOKEN, PreferenceUtil.getAuthToken());
                    result.putString(KEY_ACCESSTOKEN, registerResponse.getData().getToken());
                    result.putString("USER_PASS", mPassword.getText().toString());

                    Account account = new Account(registerResponse.getData().getEmail(), "com.oneplustv.account");
                    mAccountManager.addAccountExplicitly(account, mPassword.getText().toString(), null);
                    mAccountManager.setAuthToken(account, "Full access", PreferenceUtil.getAuthToken());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        PackageUtils.setAccountVisible(mAccountManager, account);
                    }
                    DataPersistenceManager.getInstance().persist(registerResponse.getData());

                    Intent intent = new Intent();
                    intent.putExtras(result);
                    VerificationCodeActivity.this.setAccountAuthenticatorResult(intent.getExtras());
                    VerificationCodeActivity.this.setResult(RESULT_OK, intent);

                }

            }

            @Override
            public void onSuccess() {
                ToastUtils.showLongToast(getString(R.string.oneplus_account_error_info_register_successful));
                // finish runs before the dialog is dismissed. finish does not destroy the activity
                // at once, so the dismiss still runs.
                VerificationCodeActivity.this.finish();
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

            }

            @Override
            public void onFailure() {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onError(final Throwable e) {
                // Errors are only logged and the dialog is dismissed. No message is shown to the
                // user.
                Logger.d("onError " + e.getMessage());
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onComplete() {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Starts the tick chain. Example: with 120, the first tick after one second shows 120, later
     * ticks show 119 down to 0, and at 0 stopCountdown restores the button, about 121 seconds in
     * all.
     */
    private void startCountdown() {
        mCountdown = SEND_TIME_INTERVAL;
        // The send button can't take focus while the countdown runs. stopCountdown makes it
        // focusable again.
        mSendBtn.setFocusable(false);
        mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
    }

    /**
     * Restores the send button's focus and label and removes any queued tick, so no further
     * countdown text appears.
     */
    private void stopCountdown() {
        mSendBtn.setFocusable(true);
        mSendBtn.setText(R.string.reset_verify_code_send);
        mHandler.removeMessages(MSG_COUNTDOWN);
    }

    /**
     * Field initializers run during construction, so this watcher already exists when initView
     * registers it in onCreate. It hides the password error on any edit.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                      final int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            if (mPasswordErrorMsg.getVisibility() == View.VISIBLE) {
                mPasswordErrorMsg.setVisibility(View.GONE);
            }
        }
    };

    /**
     * With show true, the view is made visible with the message and shaken. With show false, it is
     * hidden and msg is ignored.
     */
    private void showError(final TextView errorTextView, final boolean show, final String msg) {
        if (show) {
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(msg);
            // Moves the label 10 pixels left and back to its current offset over 100 ms with a
            // bounce interpolator, so it returns to where it started.
            ObjectAnimator animator =
                    ObjectAnimator.ofFloat(errorTextView, "translationX",
                            errorTextView.getTranslationX(),
                            errorTextView.getTranslationX() - 10,
                            errorTextView.getTranslationX());
            animator.setInterpolator(new BounceInterpolator());
            animator.setDuration(100);
            animator.start();
        } else {
            errorTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Back returns RESULT_CANCELED with the account extra, so the caller gets back the account it
     * passed in.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("account", mAccountName);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    /**
     * The handler is static and holds the activity only through a WeakReference, so delayed
     * countdown messages don't keep a closed activity from being collected.
     */
    public static class MyHandler extends Handler {
        private WeakReference<VerificationCodeActivity> mWeakReference;

        public MyHandler(final VerificationCodeActivity activity) {
            mWeakReference = new WeakReference<VerificationCodeActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            VerificationCodeActivity activity = mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_COUNTDOWN:
                        // Post-decrement: the current value is shown and mCountdown drops by one.
                        // Example: when mCountdown is 1, the button shows 1 and the field becomes
                        // 0.
                        int time = activity.mCountdown--;
                        String msgStr = time + activity.getString(R.string.reset_verify_code_send_time_countdown);
                        Logger.d(TAG, "Countdown msg=" + msgStr);
                        activity.mSendBtn.setText(msgStr);
                        // A tick that displayed a value above 0 schedules the next one. The tick
                        // that displayed 0 ends the chain through stopCountdown.
                        if (time > 0) {
                            sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                        } else {
                            activity.stopCountdown();
                        }
                        break;
                }
            } else {
                // The activity has been collected, so the message is dropped and the chain stops
                // without reposting.
                Logger.w(TAG, "MyHandler detect Activity is null!");
            }
        }
    }
}
