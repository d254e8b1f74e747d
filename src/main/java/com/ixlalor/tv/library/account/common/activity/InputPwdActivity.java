/*
 * Lets the user choose a password, typed twice, for an account already checked by a code. It
 * either resets a forgotten password or finishes an email registration, depending on the intent
 * extras. onCreate reads the extras, and initView wires the submit button: D-pad center or Enter
 * plays press and release animations, and a click checks both fields before calling AccountSdk. A
 * reset sends the RSA-encrypted password with the code and ticket. A registration sends the typed
 * password and, on a "1" result, opens UserInfoActivity, adds the account to AccountManager with
 * an auth token, persists the response and sets the account bundle as the authenticator result.
 */
package com.ixlalor.tv.library.account.common.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.callback.IRegisterCallback;
import com.ixlalor.tv.library.account.callback.IResetPwdCallback;
import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.RegisterData;
import com.ixlalor.tv.library.account.model.ResetPwdData;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.retrofit.gateway.response.RegisterResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.ResetPwdResponse;
import com.ixlalor.tv.library.account.retrofit.params.RegisterParam;
import com.ixlalor.tv.library.account.retrofit.params.ResetPwdParam;
import com.ixlalor.tv.library.account.retrofit.util.crypto.RsaUtil;
import com.ixlalor.tv.library.account.util.Logger;
import com.ixlalor.tv.library.account.util.PackageUtils;
import com.ixlalor.tv.library.account.util.PreferenceUtil;
import com.ixlalor.tv.library.account.util.ToastUtils;

public class InputPwdActivity extends AccountAuthenticatorActivity {
    public static final String TAG = InputPwdActivity.class.getSimpleName();

    private TextView mTitle;
    private LinearLayout mErrorLayout;
    private TextView mErrorMsg;
    private EditText mPassword;
    private EditText mPasswordConfirm;
    private Button mSubmitBtn;

    /**
     * accountName and verifyCode are filled only when both the account and code extras are
     * present; otherwise both stay null.
     */
    private String accountName;
    private String verifyCode;
    /**
     * Stays false, which means registration mode, unless both pwd_reset and processId are present;
     * processId is only checked for presence and its value is never read.
     */
    private boolean isPwdReset;
    /**
     * Sent only with the reset request; registration does not use it.
     */
    private String mTicket;

    /**
     * Keys used in the result bundle built after a successful registration.
     */
    private static final String KEY_STATUS = "Status";
    private static final String KEY_ACCESSTOKEN = "accessToken";

    /**
     * Fetched after initView, but it is only used inside the register callbacks, which run after a
     * click, so it is set by then.
     */
    private AccountManager mAccountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_password_layout);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("account") && intent.hasExtra("code")) {
                accountName = intent.getStringExtra("account");
                verifyCode = intent.getStringExtra("code");
            }
            if (intent.hasExtra("pwd_reset")
                    && intent.hasExtra("processId")) {
                // Since hasExtra already passed, the true default applies only when pwd_reset
                // holds a non-boolean value.
                isPwdReset = intent.getBooleanExtra("pwd_reset", true);
            }
            if (intent.hasExtra("ticket")) {
                mTicket = intent.getStringExtra("ticket");
            }
        }

        initView();
        mAccountManager = AccountManager.get(InputPwdActivity.this);
    }

    private void initView() {
        mTitle = findViewById(R.id.title);
        // Formats the account name from the intent into the page title.
        mTitle.setText(getString(R.string.input_pwd_page_title, accountName));
        mErrorLayout = findViewById(R.id.error_layout);
        mErrorMsg = findViewById(R.id.error_msg);
        mPassword = findViewById(R.id.pwd1);
        mPasswordConfirm = findViewById(R.id.pwd2);
        mSubmitBtn = findViewById(R.id.submit);

        // Plays the press animation on key down and the release animation on key up; returning
        // false lets the button still handle the key, so the click listener below fires as usual.
        mSubmitBtn.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (isOkKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A fresh Animator is inflated for each key event, so overlapping presses each
                    // get their own instance.
                    Animator animator = loadPressedAnimator();
                    animator.setTarget(mSubmitBtn);
                    animator.start();
                } else if (isOkKey(keyCode) && event.getAction() == KeyEvent.ACTION_UP) {
                    Animator animator = loadUnpressedAnimator();
                    animator.setTarget(mSubmitBtn);
                    animator.start();
                }
                return false;
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides any earlier error before checking again, so a stale message does not stay
                // beside a new attempt.
                showError(false, "");
                String pwd1 = mPassword.getText().toString();
                String pwd2 = mPasswordConfirm.getText().toString();
                // Empty fields get a toast, while a mismatch gets the inline error; in both cases
                // no request is sent.
                if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
                    ToastUtils.showShortToast(getString(R.string.oneplus_account_pwd_confirmpwd_cannot_be_empty));
                    return;
                }
                if (!pwd1.equals(pwd2)) {
                    showError(true, getString(R.string.oneplus_account_pwd_confirmpwd_are_not_same));
                    return;
                }
                if (isPwdReset) {
                    // The reset path re-reads the first field, which equals pwd1 at this point,
                    // and encrypts it with RsaUtil.PUBLIC_KEY; registration sends pwd1 as typed.
                    String encryPwd = RsaUtil.encryptString(mPassword.getText().toString(), RsaUtil.PUBLIC_KEY);
                    ResetPwdParam param = new ResetPwdParam(verifyCode, encryPwd, mTicket);
                    AccountSdk.getInstance(InputPwdActivity.this).resetPwd(param, new IResetPwdCallback() {
                        @Override
                        public void onSuccess() {
                            ToastUtils.showShortToast(getString(R.string.oneplus_account_send_reset_pwd_successful));
                            // RESULT_OK followed by finish returns control to the caller after a
                            // successful reset.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onReset(AbstractResultData<ResetPwdData> resp) {
                            // A null response is ignored; "1" counts as success, and any other ret
                            // shows the server's message inline and keeps the page open.
                            if (resp == null) {
                                return;
                            }
                            if (!"1".equals(resp.getRet())) {
                                String errmsg = resp.getErrMsg();
                                showError(true, errmsg);
                            }
                        }

                        @Override
                        public void onReset(ResetPwdResponse resp) {
                            if (resp == null) {
                                return;
                            }
                            if (!"1".equals(resp.getRet())) {
                                String errmsg = resp.getErrMsg();
                                showError(true, errmsg);
                            }
                        }

                        // onComplete, onError and onFailure do nothing, so the page stays as it is
                        // with no message.
                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onFailure() {
                        }

                    });
                } else {
                    // Registration is always sent as the Email type, with the verification code
                    // and the password.
                    RegisterParam param = new RegisterParam(verifyCode, pwd1, RegisterParam.RegisterType.Email.getValue());

                    AccountSdk.getInstance(InputPwdActivity.this).register(param, new IRegisterCallback() {
                        // This field belongs to the callback and hides the activity's accountName;
                        // it takes the email from the response, and the activity field keeps its
                        // value from the intent.
                        private String accountName;

                        @Override
                        public void onSuccess() {
                            // Only onSuccess finishes the activity; onRegister sets a result but
                            // leaves finishing to this callback.
                            ToastUtils.showShortToast(getString(R.string.oneplus_account_error_info_register_successful));
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onRegister(AbstractResultData<RegisterData> resp) {
                            if (resp == null) {
                                return;
                            }
                            // On "1", the registered email is passed to UserInfoActivity and the
                            // response is persisted before the account is added below.
                            if ("1".equals(resp.getRet())) {
                                accountName = resp.getData().getEmail();
                                Intent intent = new Intent(InputPwdActivity.this, UserInfoActivity.class);
                                intent.putExtra("account", accountName);
                                startActivity(intent);

                                DataPersistenceManager.getInstance().persist(resp);

                            } else {
                                // On any other ret, the code and message are logged, the message
                                // is shown inline, and the method returns before any account is
                                // added.
                                String errorCode = resp.getErrCode();
                                String errorMsg = resp.getErrMsg();
                                String desc = "errorCode=" + errorCode + ", errorMsg=" + errorMsg;
                                Logger.d(TAG, desc);

                                showError(true, errorMsg);
                                return;
                            }

                            // The result bundle carries status OK, the email as account name, the
                            // account type, the stored auth token, the access token from the
                            // response and the password.
                            Bundle userData = new Bundle();
                            userData.putString(KEY_STATUS, "OK");
                            userData.putString(AccountManager.KEY_ACCOUNT_NAME, resp.getData().getEmail());
                            userData.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.oneplustv.account");
                            userData.putString(AccountManager.KEY_AUTHTOKEN, PreferenceUtil.getAuthToken());
                            userData.putString(KEY_ACCESSTOKEN, resp.getData().getToken());
                            userData.putString("USER_PASS", pwd1);

                            Account account = new Account(resp.getData().getEmail(), "com.oneplustv.account");
                            // addAccountExplicitly stores the password with the account; if an
                            // account with this name and type already exists it returns false, and
                            // the steps below still run.
                            mAccountManager.addAccountExplicitly(account, pwd1, null);
                            // Stores the token saved in PreferenceUtil under the "Full access"
                            // token type for this account.
                            mAccountManager.setAuthToken(account, "Full access", PreferenceUtil.getAuthToken());
                            // Runs only on API 26 and up, where AccountManager supports account
                            // visibility per package.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                PackageUtils.setAccountVisible(mAccountManager, account);
                            }

                            DataPersistenceManager.getInstance().persist(resp);
                            Intent res = new Intent();
                            res.putExtras(userData);
                            // setAccountAuthenticatorResult supplies the bundle that
                            // AccountAuthenticatorActivity returns to the account requester when
                            // it finishes, and setResult gives the same extras to a caller that
                            // used startActivityForResult.
                            setAccountAuthenticatorResult(res.getExtras());
                            setResult(RESULT_OK, res);
                        }

                        @Override
                        public void onRegister(RegisterResponse resp) {
                            if (resp == null) {
                                return;
                            }
                            if ("1".equals(resp.getRet())) {
                                accountName = resp.getData().getEmail();
                                Intent intent = new Intent(InputPwdActivity.this, UserInfoActivity.class);
                                intent.putExtra("account", accountName);
                                startActivity(intent);

                                DataPersistenceManager.getInstance().persist(resp.getData());

                            } else {
                                String errorCode = resp.getErrCode();
                                String errorMsg = resp.getErrMsg();
                                String desc = "errorCode=" + errorCode + ", errorMsg=" + errorMsg;
                                Logger.d(TAG, desc);

                                showError(true, errorMsg);
                                return;
                            }

                            Bundle userData = new Bundle();
                            userData.putString(KEY_STATUS, "OK");
                            userData.putString(AccountManager.KEY_ACCOUNT_NAME, resp.getData().getEmail());
                            userData.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.oneplustv.account");
                            userData.putString(AccountManager.KEY_AUTHTOKEN, PreferenceUtil.getAuthToken());
                            userData.putString(KEY_ACCESSTOKEN, resp.getData().getToken());
                            userData.putString("USER_PASS", pwd1);

                            Account account = new Account(resp.getData().getEmail(), "com.oneplustv.account");
                            mAccountManager.addAccountExplicitly(account, pwd1, null);
                            mAccountManager.setAuthToken(account, "Full access", PreferenceUtil.getAuthToken());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                PackageUtils.setAccountVisible(mAccountManager, account);
                            }

                            DataPersistenceManager.getInstance().persist(resp.getData());
                            Intent res = new Intent();
                            res.putExtras(userData);
                            setAccountAuthenticatorResult(res.getExtras());
                            setResult(RESULT_OK, res);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }
        });
    }

    /**
     * With bshow false the message text is left as it was and only the layout is hidden; GONE also
     * frees its space in the layout.
     */
    private void showError(boolean bshow, String errorMsg) {
        if (bshow) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mErrorMsg.setText(errorMsg);
        } else {
            mErrorLayout.setVisibility(View.GONE);
        }
    }

    private Animator loadPressedAnimator() {
        return AnimatorInflater.loadAnimator(this, R.animator.button_pressed);
    }

    private Animator loadUnpressedAnimator() {
        return AnimatorInflater.loadAnimator(this, R.animator.button_unpressed);
    }

    /**
     * D-pad center and Enter are the keys that count as pressing the submit button; no other key
     * plays the animations.
     */
    private boolean isOkKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
    }

}
