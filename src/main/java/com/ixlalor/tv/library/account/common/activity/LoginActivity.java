/*
 * Runs a TV sign-in screen with two routes to an account: an email and password form, and a QR
 * code scanned on another device. Both routes finish the same way on a "1" ret. The account and
 * its auth token go into AccountManager, the login data is persisted, and a result Bundle is
 * handed back through setAccountAuthenticatorResult and setResult. The screen then either finishes
 * or moves on to UserInfoActivity. onStart fetches a QR code and a background SyncQRCodeTask polls
 * its status every five seconds until the code is confirmed or expires, or onStop ends polling
 * through mStopped. Sub-screens report back through onActivityResult by request code.
 */
package com.ixlalor.tv.library.account.common.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.callback.IGetQRCodeCallback;
import com.ixlalor.tv.library.account.callback.ILoginCallback;
import com.ixlalor.tv.library.account.common.qrcode.QRCodeUtil;
import com.ixlalor.tv.library.account.common.view.AutoShowEditText;
import com.ixlalor.tv.library.account.common.view.CustomDialog;
import com.ixlalor.tv.library.account.common.view.PasswordToggleEditText;
import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.GetQRCodeData;
import com.ixlalor.tv.library.account.model.LoginData;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LoginResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.QRCodeResponse;
import com.ixlalor.tv.library.account.retrofit.interceptor.network.NetworkUnavailableException;
import com.ixlalor.tv.library.account.retrofit.params.LoginParam;
import com.ixlalor.tv.library.account.retrofit.params.QRCodeLoginParam;
import com.ixlalor.tv.library.account.retrofit.util.crypto.RsaUtil;
import com.ixlalor.tv.library.account.util.HandlerUtils;
import com.ixlalor.tv.library.account.util.Logger;
import com.ixlalor.tv.library.account.util.PackageUtils;
import com.ixlalor.tv.library.account.util.PreferenceUtil;
import com.ixlalor.tv.library.account.util.ToastUtils;
import com.ixlalor.tv.library.account.util.ValidatorUtils;

import retrofit2.Response;

/**
 * As an AccountAuthenticatorActivity, the Bundle given to setAccountAuthenticatorResult is
 * delivered to the account manager's caller when this activity finishes, so every path that sets
 * it must also finish or go on to a screen that later finishes it.
 */
public class LoginActivity extends AccountAuthenticatorActivity implements TextView.OnEditorActionListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Launch extra: when true, onCreate focuses the email field and shows the token-expired dialog
     * over the form.
     */
    public static final String ACCOUNT_EXPIRED = "ACCOUNT_EXPIRED";
    /**
     * Request codes for sub-screens started for a result; onActivityResult branches on each value,
     * so the codes must stay distinct.
     */
    private static final int REQ_CODE_INPUT_ACCOUNT = 1;
    private static final int REQ_CODE_PWD_RESET = 2;
    private static final int REQ_CODE_SECURITY_CHECK = 3;
    private static final int REQ_CODE_USER_INFO = 4;
    private static final int REQ_CODE_IMAGE_CODE_VERIFY = 8001;
    private static final int REQ_CODE_TWO_FACTOR_AUTHENTICATION = 8002;

    /**
     * Compared with the SHOW_FORM_PACKAGE extra; only this value is forwarded to UserInfoActivity,
     * and it also triggers the pause in onResume.
     */
    private static final String SETTINGS_PACKAGE_NAME = "com.android.tv.settings";

    private AutoShowEditText mLoginEmailEt;
    private PasswordToggleEditText mPassword;
    private Button mLoginBtn;
    private Button mRegisterBtn;
    private LinearLayout mErrorLayout;
    private LinearLayout mErrorLayout2;
    private TextView mErrorMsg;
    private TextView mErrorMsg2;
    /**
     * Set from the from_auth_sdk extra. When true, an already signed-in user is not redirected,
     * and a successful login finishes this screen instead of opening UserInfoActivity.
     */
    private boolean fromAuthSdk = false;

    private ImageView mQRCode;
    private AccountManager mAccountManager;

    /**
     * The current QR polling thread. startSyncTask tells the previous one to exit before replacing
     * it, but that thread leaves its loop only at its next check, up to one interval later.
     */
    private SyncQRCodeTask mSyncQRCodeTask;

    private CheckBox mHiddenPwdCheckBox;
    private TextView mForgotPwd;

    /**
     * Modal spinner for the form login; it is not cancelable, so only the login callbacks close
     * it.
     */
    private Dialog mProgressDialog;

    /**
     * Set from the start_from_oobe extra. When true, UserInfoActivity is started for a result so
     * this screen stays beneath it and relays its result code, and a back press reports
     * RESULT_CANCELED.
     */
    private boolean startFromOobe = false;

    /**
     * True from onStop until the next onStart; startSyncTask reads it so a QR code arriving while
     * the screen is stopped does not start a poller.
     */
    private boolean mStopped = false;

    /**
     * Key set to "OK" in the result Bundle built by the form and QR login paths.
     */
    private static final String KEY_STATUS = "Status";

    /**
     * Server error code that isLoginDoubleCheck matches; it sends the user to
     * SecurityCheckActivity with the typed credentials.
     */
    private static final String CODE_DOUBLE_CHECK = "201503";

    private static final String ERR_CODE_IGNORED = "100101";

    /**
     * Used both as a key in the result Bundle and to read the access token returned by the
     * register and security-check screens.
     */
    private static final String KEY_ACCESSTOKEN = "accessToken";

    private static final String KEY_ERROR_MSG = "ErrorMessage";

    private static final String PREF_KEY_HIDDEN_PWD = "hidden_pwd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(TAG, "onCreate();");

        setContentView(R.layout.login_page);

        // initView must run before the expired-account check below, because that check focuses
        // mLoginEmailEt.
        initView();

        initDialog();

        Intent intent = getIntent();
        startFromOobe = intent.getBooleanExtra("start_from_oobe", false);
        fromAuthSdk = intent.getBooleanExtra("from_auth_sdk", false);

        Logger.d(TAG, "startFromOobe=" + startFromOobe + ", from_auth_sdk=" + fromAuthSdk);

        // A user who is already signed in goes to UserInfoActivity, unless the auth SDK asked for
        // a fresh login. From OOBE the call is for a result so the outcome can be relayed;
        // otherwise this screen finishes.
        if(AccountSdk.getInstance(this).isLogin() && !fromAuthSdk) {
            String packageName = intent.getStringExtra("SHOW_FORM_PACKAGE");
            intent = new Intent(this, UserInfoActivity.class);
            // Only the settings package value is forwarded; any other SHOW_FORM_PACKAGE value is
            // dropped.
            if(packageName != null && packageName.equals(SETTINGS_PACKAGE_NAME)) {
                intent.putExtra("SHOW_FORM_PACKAGE", packageName);
            }

            if(startFromOobe) {
                intent.putExtra("start_from_oobe", true);
                startActivityForResult(intent, REQ_CODE_USER_INFO);
            } else {
                startActivity(intent);
                finish();
            }
        }

        if(intent.getBooleanExtra(ACCOUNT_EXPIRED, false)) {
            mLoginEmailEt.requestFocus();
            showExpiredAccountDialog();
        }

        // Read only inside the login and QR callbacks, which start after onCreate returns, so
        // assigning it last is enough.
        mAccountManager = AccountManager.get(this);
    }

    /**
     * Builds the spinner dialog once per activity; the form's click handler shows it and the login
     * callbacks dismiss it.
     */
    private void initDialog() {
        mProgressDialog = new Dialog(this, R.style.CustomProgressDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View progressDialog = inflater.inflate(R.layout.dialog_custom_progress, null);
        // ViewGroup.LayoutParams take raw pixels, so the spinner is 120 by 120 pixels whatever the
        // screen density.
        final ViewGroup.LayoutParams lp =
                new ViewGroup.LayoutParams(120, 120);
        mProgressDialog.setContentView(progressDialog, lp);
        // With cancel disabled, the back key cannot close the spinner while a login request is
        // still in flight.
        mProgressDialog.setCancelable(false);
    }

    /**
     * Shown when the server reports SERVICE_TERMINATED_USER_LOGIN. The single button only
     * dismisses, and the form stays as it was.
     */
    private void showTerminatedAccountDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.dialog_message_restore_terminated));

        builder.setCancelable(true);
        builder.setNegativeButton(R.string.dialog_button_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Shown from onCreate when the ACCOUNT_EXPIRED extra is true; dismissing it leaves focus on
     * the email field.
     */
    private void showExpiredAccountDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.oneplus_account_token_expired));

        builder.setCancelable(true);
        builder.setNegativeButton(R.string.oneplus_account_token_expired_got_it,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Binds the layout views and installs the listeners for sign-in, register, forgot password and
     * the show-password checkbox. Listeners read fields such as fromAuthSdk at click time, so
     * those values may be set after this method runs.
     */
    private void initView() {
        mLoginEmailEt = findViewById(R.id.username);
        mLoginEmailEt.setShowPopupWindow(true);

        mPassword = findViewById(R.id.password);
        mPassword.setHint(getString(R.string.login_password_hit));

        mLoginBtn = findViewById(R.id.signin);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d(TAG, "to login");
                showError(false, "");
                final String username = mLoginEmailEt.getText().toString();
                final String password = mPassword.getText().toString();
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {

                    if (!ValidatorUtils.validateEmail(username)) {
                        showError(true, getString(R.string.oneplus_account_error_info_email_is_invalid));
                        return;
                    }

                    if (mProgressDialog != null) {
                        mProgressDialog.show();
                    }

                    // Only the RSA-encrypted password goes into the request. The plain text is
                    // kept in the closure for the AccountManager entry, the result Bundle and the
                    // security-check screen.
                    String encryptedPassword = RsaUtil.encryptString(password, RsaUtil.PUBLIC_KEY);
                    Logger.d(TAG, "RSAEncrypt Password done");

                    AccountSdk.getInstance(LoginActivity.this).login(new LoginParam(username, encryptedPassword),
                            new ILoginCallback() {
                                // Handles a LoginResponse. ret "1" is success and ret "0" is an
                                // error to classify; any other ret changes nothing here, and the
                                // spinner is left to the other callbacks.
                                @Override
                                public void onLogin(LoginResponse result) {
                                    Logger.d(TAG, "onLogin.... result=" + result);
                                    if ("1".equals(result.getRet())) {
                                        if ("1".equals(result.getRet())) {
                                            LoginData data = result.getData();

                                            // Result Bundle for the account manager caller:
                                            // account name, account type, the stored auth token,
                                            // the server access token and the password.
                                            Bundle bundle = new Bundle();
                                            bundle.putString(KEY_STATUS, "OK");
                                            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, data.getEmail());
                                            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.oneplustv.account");
                                            bundle.putString(AccountManager.KEY_AUTHTOKEN, PreferenceUtil.getAuthToken());
                                            bundle.putString(KEY_ACCESSTOKEN, data.getToken());
                                            bundle.putString("USER_PASS", password);

                                            final Account account = new Account(data.getEmail(), "com.oneplustv.account");
                                            // The account is created first, then its auth token is
                                            // stored under the "Full access" token type.
                                            mAccountManager.addAccountExplicitly(account, password, null);
                                            mAccountManager.setAuthToken(account,
                                                    "Full access", PreferenceUtil.getAuthToken());

                                            // Account visibility is an API 26+ AccountManager
                                            // feature, so older releases skip this step.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                PackageUtils.setAccountVisible(mAccountManager, account);
                                            }

                                            DataPersistenceManager.getInstance().persist(result.getData());

                                            Intent intent = new Intent();
                                            intent.putExtras(bundle);
                                            // The Bundle is kept until finish(); setResult
                                            // separately serves callers that used
                                            // startActivityForResult.
                                            setAccountAuthenticatorResult(intent.getExtras());
                                            setResult(RESULT_OK, intent);
                                        }
                                    } else if ("0".equals(result.getRet())) {
                                        String errCode = result.getErrCode();
                                        String errMsg = result.getErrMsg();

                                        Logger.d(TAG, "login error , errCode = " + errCode + " , errMsg = " + errMsg);

                                        // Checked in order: image-code risk opens
                                        // SecurityCheckActivity with the server's ticket, a
                                        // terminated account shows the dialog, and code 201503
                                        // opens SecurityCheckActivity with the credentials. Any
                                        // other code shows the server message under the form. For
                                        // example, SERVICE_TERMINATED_USER_LOGIN shows only the
                                        // dialog and leaves the error row hidden.
                                        if (isNeedImageVerifyCode(errCode)) {
                                            Intent intent = new Intent(LoginActivity.this, SecurityCheckActivity.class);
                                            intent.putExtra("ticket", result.getData().getTicket());
                                            startActivityForResult(intent, REQ_CODE_IMAGE_CODE_VERIFY);
                                        } else if (isTerminatedAccountCode(errCode)) {
                                            showTerminatedAccountDialog();
                                        } else if (isLoginDoubleCheck(errCode)) {
                                            Intent intent = new Intent(LoginActivity.this, SecurityCheckActivity.class);
                                            intent.putExtra("username", username);
                                            intent.putExtra("password", password);
                                            startActivityForResult(intent, REQ_CODE_SECURITY_CHECK);
                                        } else {
                                            showError(true, errMsg);
                                        }
                                    }
                                }

                                @Override
                                public void onLogin(Response<AbstractResultData<LoginData>> result) {
                                    Logger.d(TAG, "onLogin.... result=" + result);
                                    if ("1".equals(result.body().getRet())) {
                                        if ("1".equals(result.body().getRet())) {
                                            LoginData data = result.body().getData();

                                            Bundle bundle = new Bundle();
                                            bundle.putString(KEY_STATUS, "OK");
                                            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, data.getEmail());
                                            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.oneplustv.account");
                                            bundle.putString(AccountManager.KEY_AUTHTOKEN, PreferenceUtil.getAuthToken());
                                            bundle.putString(KEY_ACCESSTOKEN, data.getToken());
                                            bundle.putString("USER_PASS", password);

                                            final Account account = new Account(data.getEmail(), "com.oneplustv.account");
                                            mAccountManager.addAccountExplicitly(account, password, null);
                                            mAccountManager.setAuthToken(account,
                                                    "Full access", PreferenceUtil.getAuthToken());

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                PackageUtils.setAccountVisible(mAccountManager, account);
                                            }

                                            DataPersistenceManager.getInstance().persist(result.body());

                                            Intent intent = new Intent();
                                            intent.putExtras(bundle);
                                            setAccountAuthenticatorResult(intent.getExtras());
                                            setResult(RESULT_OK, intent);
                                        }
                                    } else if ("0".equals(result.body().getRet())) {
                                        String errCode = result.body().getErrCode();
                                        String errMsg = result.body().getErrMsg();

                                        Logger.d(TAG, "login error , errCode = " + errCode + " , errMsg = " + errMsg);

                                        if (isNeedImageVerifyCode(errCode)) {
                                            Intent intent = new Intent(LoginActivity.this, SecurityCheckActivity.class);
                                            intent.putExtra("ticket", result.body().getData().getTicket());
                                            startActivityForResult(intent, REQ_CODE_IMAGE_CODE_VERIFY);
                                        } else if (isTerminatedAccountCode(errCode)) {
                                            showTerminatedAccountDialog();
                                        } else if (isLoginDoubleCheck(errCode)) {
                                            Intent intent = new Intent(LoginActivity.this, SecurityCheckActivity.class);
                                            intent.putExtra("username", username);
                                            intent.putExtra("password", password);
                                            startActivityForResult(intent, REQ_CODE_SECURITY_CHECK);
                                        } else {
                                            showError(true, errMsg);
                                        }
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    Logger.d(TAG, "onSuccess....");
                                    ToastUtils.showShortToast(getString(R.string.oneplus_account_login_successful));

                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }

                                    if (fromAuthSdk) {
                                        finish();
                                    } else {
                                        Intent intent = new Intent(LoginActivity.this, UserInfoActivity.class);
                                        if(startFromOobe) {
                                            intent.putExtra("start_from_oobe", true);
                                            startActivityForResult(intent, REQ_CODE_USER_INFO);
                                        } else {
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    Logger.d(TAG, "onFailure....");
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Logger.d(TAG, "onError....");
                                    showError(true, e.getMessage());
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    Logger.d(TAG, "onComplete....");
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                }
                            });
                } else {
                    // Either field empty gives a toast and no request, and the spinner stays
                    // hidden.
                    ToastUtils.showShortToast(getString(R.string.oneplus_account_username_password_cannot_be_empty));
                }
            }
        });

        mHiddenPwdCheckBox = findViewById(R.id.hiddenpwd);
        // The checkbox uses custom drawables, so onCheckboxChanged must swap them by hand to show
        // the checked state.
        mHiddenPwdCheckBox.setButtonDrawable(R.drawable.checkbox_unchecked_selector);

        mHiddenPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                onCheckboxChanged(isChecked);
            }
        });

        mErrorLayout = findViewById(R.id.error_layout);
        mErrorMsg = findViewById(R.id.error_msg);

        // Second error row, used only for QR code errors through showError2, so form and QR
        // messages never overwrite each other.
        mErrorLayout2 = findViewById(R.id.error_layout2);
        mErrorMsg2 = findViewById(R.id.error_msg2);

        mRegisterBtn = findViewById(R.id.register);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterInputAccountActivity.class);
                // Passes the typed email and the caller flags on, so the register flow can return
                // its result and access token to this screen.
                intent.putExtra("ACCOUNT_NAME", mLoginEmailEt.getText().toString());
                intent.putExtra("from_auth_sdk", fromAuthSdk);

                if (startFromOobe) {
                    intent.putExtra("start_from_oobe", true);
                }

                Logger.d(TAG, "from_auth_sdk LoginActivity is : " + fromAuthSdk);

                startActivityForResult(intent, REQ_CODE_INPUT_ACCOUNT);
            }
        });

        mQRCode = findViewById(R.id.qr_code);

        mForgotPwd = findViewById(R.id.forgotpwd);
        String content = getString(R.string.text_forgot_password);
        // Underlined through an HTML u tag so the text reads as a link.
        mForgotPwd.setText(Html.fromHtml("<u>" + content + "</u>"));

        mForgotPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ResetPwdActivity.class);
                intent.putExtra("ACCOUNT_NAME", mLoginEmailEt.getText().toString());
                // On RESULT_OK, onActivityResult copies the returned email into the email field
                // and moves focus to the password.
                startActivityForResult(intent, REQ_CODE_PWD_RESET);
            }
        });
    }

    /**
     * Comparing from the constant's side makes a null errCode give false instead of throwing; the
     * same holds for the next two checks.
     */
    private boolean isLoginDoubleCheck(String errCode) {
        if(CODE_DOUBLE_CHECK.equals(errCode)) {
            return true;
        }

        return false;
    }

    private boolean isNeedImageVerifyCode(String errCode) {
        if("SERVICE_LOGIN_RISK_IMAGECODE".equals(errCode)) {
            return true;
        }

        return false;
    }

    private boolean isTerminatedAccountCode(String errCode) {
        if("SERVICE_TERMINATED_USER_LOGIN".equals(errCode)) {
            return true;
        }

        return false;
    }

    /**
     * Asks the server for a new login QR code. On ret "1", it builds the scan URL as the redirect
     * URL plus "?qrcode=" plus the code, so redirect R and code C give "R?qrcode=C". It then
     * renders a 400 by 400 bitmap on the UI thread and starts polling that code. The code is saved
     * in preferences under "qrcode", and a failed fetch clears it to an empty string.
     */
    private void getQRCode() {

        AccountSdk.getInstance(this).getQRCode(new QRCodeLoginParam(QRCodeLoginParam.QRType.GET_CODE), new IGetQRCodeCallback() {

            @Override
            public void onQRCodeGot(QRCodeResponse result) {
                if(result != null) {
                    if ("1".equals(result.getRet())) {
                        GetQRCodeData data = result.getData();

                        final String qrcode = data.getQrcode();
                        String redirect = data.getRedirectUrl();

                        final String url = redirect + "?qrcode=" + qrcode;

                        // The bitmap and the poller start are posted to the UI thread because the
                        // callback may arrive off it; the preference write below may therefore run
                        // before the image appears.
                        HandlerUtils.runUITask(new Runnable() {

                            @Override
                            public void run() {
                                Logger.d(TAG, "qrcode url=" + url);
                                if (!TextUtils.isEmpty(url)) {
                                    Bitmap bmp = QRCodeUtil.generateQRCode(400, 400, url, LoginActivity.this);
                                    mQRCode.setImageBitmap(bmp);

                                    startSyncTask(qrcode);
                                }
                            }
                        });

                        PreferenceUtil.putString(PreferenceUtil.USER_PREFERENCES, "qrcode", qrcode);
                    } else {
                        String errCode = result.getErrCode();
                        String errMsg = result.getErrMsg();

                        // The two auth error codes are kept out of the QR error row in this
                        // overload only; the overload below shows every error message.
                        if(!errCode.equals("auth.unauthorized-request") && !errCode.equals("auth.access-token-illegal")) {
                            showError2(true, errMsg);
                        }

                        PreferenceUtil.putString(PreferenceUtil.USER_PREFERENCES, "qrcode", "");
                    }
                }
            }

            @Override
            public void onQRCodeGot(AbstractResultData<GetQRCodeData> result) {
                if(result != null) {
                    if ("1".equals(result.getRet())) {
                        GetQRCodeData data = result.getData();

                        final String qrcode = data.getQrcode();
                        String redirect = data.getRedirectUrl();

                        final String url = redirect + "?qrcode=" + qrcode;

                        HandlerUtils.runUITask(new Runnable() {

                            @Override
                            public void run() {
                                Logger.d(TAG, "qrcode url=" + url);
                                if (!TextUtils.isEmpty(url)) {
                                    Bitmap bmp = QRCodeUtil.generateQRCode(400, 400, url, LoginActivity.this);
                                    mQRCode.setImageBitmap(bmp);

                                    startSyncTask(qrcode);
                                }
                            }
                        });

                        PreferenceUtil.putString(PreferenceUtil.USER_PREFERENCES, "qrcode", qrcode);
                    } else {
                        String errCode = result.getErrCode();
                        String errMsg = result.getErrMsg();

                        showError2(true, errMsg);

                        PreferenceUtil.putString(PreferenceUtil.USER_PREFERENCES, "qrcode", "");
                    }
                }
            }

            @Override
            public void onSuccess() {
                Logger.d(TAG, "getQRCode onSuccess!");
                showError2(false, "");
            }

            @Override
            public void onFailure() {
                Logger.d(TAG, "getQRCode onFailure!");
            }

            @Override
            public void onError(Throwable e) {
                Logger.d(TAG, "getQRCode onError, errorMsg=" + e.getMessage());
                // Fetch errors, such as no network, appear in the QR error row, and the old bitmap
                // stays on screen.
                showError2(true, e.getMessage());
            }

            @Override
            public void onComplete() {
                Logger.d(TAG, "getQRCode onComplete!");
            }

        });
    }

    /**
     * Exits any previous poller before the mStopped check, so even a code that arrives late still
     * cancels the old poller; only one thread is kept in the field.
     */
    public void startSyncTask(String qrcode) {
        if (mSyncQRCodeTask != null) {
            mSyncQRCodeTask.exit();
        }
        // a code that comes after onStop is not polled; onStart fetches a new one
        if (mStopped) {
            return;
        }

        mSyncQRCodeTask = new SyncQRCodeTask(qrcode);
        mSyncQRCodeTask.start();
    }

    /**
     * Only raises the exit flag; the field keeps the old thread, so calling again, or calling
     * startSyncTask afterwards, is harmless.
     */
    public void stopSyncTask() {
        if (mSyncQRCodeTask != null) {
            mSyncQRCodeTask.exit();
        }
    }

    // Polls the server every few seconds to see whether the QR code has been scanned and confirmed.
    private class SyncQRCodeTask extends Thread {

        /**
         * Volatile because the UI thread (exit) and the callback (onSuccess) write it while the
         * polling thread reads it in its loop.
         */
        private volatile boolean isStop = false;

        private String qrcode;

        /**
         * Milliseconds between status checks: one request every five seconds while the code is
         * shown.
         */
        private static final int TIME_INTERVAL = 5000;

        public SyncQRCodeTask(String qrcode) {
            this.qrcode = qrcode;
        }

        @Override
        public void run() {

            Logger.d(TAG, "SyncQRCodeThread running!");

            while (!isStop) {
                syncQRCode();
                try {
                    sleep(TIME_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Logger.d(TAG, "SyncQRCodeThread exit!");
        }

        public void exit() {
            this.isStop = true;
        }

        /**
         * Sends a SYNC_CODE request for this thread's code. A "1" ret means the code was scanned
         * and confirmed on another device; it then signs everyone out and creates the account as
         * the form login does, with a fixed marker in place of a password.
         */
        private void syncQRCode() {
            AccountSdk.getInstance(LoginActivity.this).getQRCode(new QRCodeLoginParam(QRCodeLoginParam.QRType.SYNC_CODE, qrcode), new IGetQRCodeCallback() {

                @Override
                public void onQRCodeGot(QRCodeResponse result) {
                    if(result != null) {
                        if ("1".equals(result.getRet())) {

                            // logoutAll runs first so that any account already signed in on this
                            // device is replaced by the one confirmed through the QR code.
                            AccountSdk.getInstance(LoginActivity.this).logoutAll();

                            GetQRCodeData data = result.getData();

                            Bundle bundle = new Bundle();
                            bundle.putString(KEY_STATUS, "OK");
                            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, data.getEmail());
                            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.oneplustv.account");
                            bundle.putString(AccountManager.KEY_AUTHTOKEN, PreferenceUtil.getAuthToken());
                            bundle.putString(KEY_ACCESSTOKEN, data.getToken());
                            bundle.putString("USER_PASS", "login_from_h5");

                            final Account account = new Account(data.getEmail(), "com.oneplustv.account");
                            mAccountManager.addAccountExplicitly(account, "login_from_h5", null);
                            mAccountManager.setAuthToken(account,
                                    "Full access", PreferenceUtil.getAuthToken());

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                PackageUtils.setAccountVisible(mAccountManager, account);
                            }

                            DataPersistenceManager.getInstance().persist(result.getData());

                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            setAccountAuthenticatorResult(intent.getExtras());
                            setResult(RESULT_OK, intent);

                        } else if ("0".equals(result.getRet())){

                            String errCode = result.getErrCode();

                            // An expired code stops this poller and fetches a fresh code; its
                            // arrival starts a new poller for the new code. Only this overload
                            // handles expiry.
                            if( "FIELD_QRCODE_EXPIRE".equals(errCode)) {
                                stopSyncTask();
                                getQRCode();
                            }
                        }
                    }
                }

                @Override
                public void onQRCodeGot(AbstractResultData<GetQRCodeData> result) {
                    if(result != null) {
                        if ("1".equals(result.getRet())) {

                            AccountSdk.getInstance(LoginActivity.this).logoutAll();

                            GetQRCodeData data = result.getData();

                            Bundle bundle = new Bundle();
                            bundle.putString(KEY_STATUS, "OK");
                            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, data.getEmail());
                            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.oneplustv.account");
                            bundle.putString(AccountManager.KEY_AUTHTOKEN, PreferenceUtil.getAuthToken());
                            bundle.putString(KEY_ACCESSTOKEN, data.getToken());
                            bundle.putString("USER_PASS", "login_from_h5");

                            final Account account = new Account(data.getEmail(), "com.oneplustv.account");
                            mAccountManager.addAccountExplicitly(account, "login_from_h5", null);
                            mAccountManager.setAuthToken(account,
                                    "Full access", PreferenceUtil.getAuthToken());

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                PackageUtils.setAccountVisible(mAccountManager, account);
                            }

                            // This overload persists the whole result object rather than its data.
                            DataPersistenceManager.getInstance().persist(result);

                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            setAccountAuthenticatorResult(intent.getExtras());
                            setResult(RESULT_OK, intent);

                        }
                    }
                }

                @Override
                public void onSuccess() {
                    // Setting the flag directly ends this thread's loop after its current sleep,
                    // before navigation leaves the screen.
                    isStop = true;

                    ToastUtils.showShortToast(getString(R.string.oneplus_account_login_successful));

                    if(fromAuthSdk) {
                        finish();
                    } else {
                        Intent intent = new Intent(LoginActivity.this, UserInfoActivity.class);
                        if (startFromOobe) {
                            intent.putExtra("start_from_oobe", true);
                            startActivityForResult(intent, REQ_CODE_USER_INFO);
                        } else {
                            startActivity(intent);
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                    if(e instanceof NetworkUnavailableException) {
                        Logger.w(TAG, "No network, please check!");
                        showError2(true, e.getMessage());
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A finished registration ends this screen too. The auth SDK caller also receives the
        // access token returned by the register flow.
        if (requestCode == REQ_CODE_INPUT_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                if (fromAuthSdk) {
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_ACCESSTOKEN, data.getStringExtra(KEY_ACCESSTOKEN));
                    setAccountAuthenticatorResult(bundle);
                }
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQ_CODE_PWD_RESET) {
            if (resultCode == RESULT_OK) {
                // The reset flow returns the account email. It is placed in the field with its
                // popup suppressed, and focus moves on to the password.
                String email = data.getStringExtra("email");
                Logger.d(email);
                mLoginEmailEt.setText(email);
                mLoginEmailEt.showPopWindow(false);
                mPassword.requestFocus();
            }
        } else if (requestCode == REQ_CODE_SECURITY_CHECK) {
            if (resultCode == RESULT_OK) {
                // The security check returns an access token, which becomes the authenticator
                // result; navigation then follows the same rules as a direct login.
                Bundle bundle = new Bundle();
                bundle.putString(KEY_ACCESSTOKEN, data.getStringExtra(KEY_ACCESSTOKEN));
                setAccountAuthenticatorResult(bundle);
                setResult(RESULT_OK);

                if (fromAuthSdk) {
                    finish();
                } else {
                    Intent intent = new Intent(LoginActivity.this, UserInfoActivity.class);
                    if (startFromOobe) {
                        intent.putExtra("start_from_oobe", true);
                        startActivityForResult(intent, REQ_CODE_USER_INFO);
                    } else {
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }else if (requestCode == REQ_CODE_IMAGE_CODE_VERIFY) {
            if(resultCode == RESULT_OK) {
                // The image-code path sets only RESULT_OK, with no authenticator Bundle, then
                // navigates like the other success paths.
                setResult(RESULT_OK);

                if (fromAuthSdk) {
                    finish();
                } else {
                    Intent intent = new Intent(LoginActivity.this, UserInfoActivity.class);
                    if (startFromOobe) {
                        intent.putExtra("start_from_oobe", true);
                        startActivityForResult(intent, REQ_CODE_USER_INFO);
                    } else {
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }else if (requestCode == REQ_CODE_USER_INFO) {
            Logger.d(TAG, "requestCode = REQ_CODE_USER_INFO");
            // Only the OOBE flow opened UserInfoActivity for a result, so only then is its result
            // code passed on and this screen finished.
            if(!fromAuthSdk && startFromOobe) {
                setResult(resultCode);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared before getQRCode so that the new code's arrival can start a poller; a fresh code
        // is fetched on every start.
        mStopped = false;
        getQRCode();

        Logger.d(TAG, "onStart();");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.d(TAG, "onResume();");

        Intent intent = getIntent();
        String showFormPkg = intent.getStringExtra("SHOW_FORM_PACKAGE");
        Logger.d("Show " + showFormPkg);

        // When opened from the settings package, the main thread is held for 300 ms here; other
        // launchers get no pause.
        if(showFormPkg != null && showFormPkg.equals(SETTINGS_PACKAGE_NAME)) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is set before stopping so that a QR fetch still in flight cannot start a new
        // poller once it returns.
        mStopped = true;
        stopSyncTask();
    }

    /**
     * Shows or hides the form error row. Hiding leaves the old text in place until the next time
     * the row is shown.
     */
    private void showError(boolean bErrorVisible, String errorMsg) {
        if (bErrorVisible) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mErrorMsg.setText(errorMsg);
        } else {
            mErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showError, for the QR code error row.
     */
    private void showError2(boolean bErrorVisible, String errorMsg) {
        if (bErrorVisible) {
            mErrorLayout2.setVisibility(View.VISIBLE);
            mErrorMsg2.setText(errorMsg);
        } else {
            mErrorLayout2.setVisibility(View.GONE);
        }
    }

    private Animator loadPressedAnimator() {
        return AnimatorInflater.loadAnimator(this, R.animator.button_pressed);
    }

    private Animator loadUnpressedAnimator() {
        return AnimatorInflater.loadAnimator(this, R.animator.button_unpressed);
    }

    /**
     * Swaps the checkbox drawable to match its state, then brings the password field in line by
     * clicking the field's own toggle only when the two disagree. For example, checked while the
     * field is masked (PasswordTransformationMethod) matches the condition, so the click reveals
     * the text; unchecked while masked does not, so nothing is clicked.
     */
    private void onCheckboxChanged(boolean checked) {
        if(checked) {
            mHiddenPwdCheckBox.setButtonDrawable(R.drawable.checkbox_checked_selector);
        } else {
            mHiddenPwdCheckBox.setButtonDrawable(R.drawable.checkbox_unchecked_selector);
        }
        // the same switch as the field's eye button: checked shows the password
        TextView field = mPassword.findViewById(R.id.password_msg);
        if (checked == field.getTransformationMethod() instanceof PasswordTransformationMethod) {
            mPassword.findViewById(R.id.toggle_view).performClick();
        }
    }

    @Override
    public void onBackPressed() {
        // From OOBE, an explicit RESULT_CANCELED tells the setup flow that no login happened
        // before the default handling finishes the screen.
        if(startFromOobe) {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    private boolean isOkKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER;
    }
}
