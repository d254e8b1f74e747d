/*
 * Asks the account SDK to send a password-reset verification code to an entered email and, on
 * success, opens VerificationCodeActivity with the email, a reset flag and a ticket. The email is
 * stored in mEmail when the button is pressed and the ticket in mTicket when a result with ret "1"
 * arrives, and onSuccess reads both fields to build the next intent. A non-cancelable progress
 * dialog covers the request and is closed by the terminal callbacks; errors go to an inline layout
 * that editing hides. A RESULT_OK from verification is passed to the caller and this screen
 * finishes.
 */
package com.ixlalor.tv.library.account.common.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.callback.IResetPwdGetVerifyCodeCallback;
import com.ixlalor.tv.library.account.common.view.AutoShowEditText;
import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.ResetPwdCodeData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.ResetPwdCodeResponse;
import com.ixlalor.tv.library.account.retrofit.params.ResetPwdGetVerCodeParam;
import com.ixlalor.tv.library.account.util.Logger;
import com.ixlalor.tv.library.account.util.ToastUtils;
import com.ixlalor.tv.library.account.util.ValidatorUtils;

public class ResetPwdActivity extends Activity {
    private static final String TAG = ResetPwdActivity.class.getSimpleName();

    /**
     * Request code that onActivityResult matches to pick out the result of the verification screen
     * started in onSuccess.
     */
    private static final int REQ_CODE_VERIFICATION = 1;

    private LinearLayout mErrorLayout;
    private Button mNextBtn;
    private AutoShowEditText mEmailEditText;
    private Dialog mProgressDialog;
    private TextView mErrorMsg;

    // 输入合法邮箱号后获取到的ticket
    private String mTicket;
    // 输入的邮箱
    private String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pwd_layout);
        initView();
        initDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike a prefill done once at creation, this runs on every resume, so when ACCOUNT_NAME
        // is present it replaces the field's text each time the screen returns to the foreground,
        // including after the verification screen closes.
        String accountStr = getIntent().getStringExtra("ACCOUNT_NAME");
        if (!TextUtils.isEmpty(accountStr)) {
            mEmailEditText.setText(accountStr);
        }
        mEmailEditText.setShowPopupWindow(true);
    }

    private void initView() {
        mErrorLayout = findViewById(R.id.error_layout);
        mErrorMsg = findViewById(R.id.error_msg);
        mEmailEditText = findViewById(R.id.email);
        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Goes through showError(false, ...), which only hides the layout, so editing
                // clears a visible error.
                if (mErrorLayout.getVisibility() == View.VISIBLE) {
                    showError(false, "");
                }
            }
        });
        mNextBtn = findViewById(R.id.next);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showError(false, "");
                // Kept in a field rather than only passed on, because onSuccess later needs the
                // same email for the verification intent.
                mEmail = mEmailEditText.getText().toString();
                // Empty input is rejected before the format check so it gets the more specific
                // message.
                if (TextUtils.isEmpty(mEmail)) {
                    showError(true,
                            getString(R.string.oneplus_account_error_info_email_cannot_be_empty));
                    return;
                }

                if (!ValidatorUtils.validateEmail(mEmail)) {
                    showError(true, getString(R.string.oneplus_account_error_info_email_is_invalid));
                    return;
                } else {
                    // Shown only if not already visible; the SDK callbacks close it.
                    if (null != mProgressDialog && !mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }

                    getVerifyCode4ResetPwd(mEmail);
                }
            }
        });
    }

    private void initDialog() {
        mProgressDialog = new Dialog(this, R.style.CustomProgressDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_custom_progress, null);
        // Layout params are in pixels, giving a fixed 120 by 120 pixel progress view.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(120, 120);
        mProgressDialog.setContentView(dialogView, layoutParams);
        // Non-cancelable, so the back key cannot close it while the request is pending.
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled: the data intent is forwarded and this screen finishes; any
        // other result leaves the entered email in place.
        if (requestCode == REQ_CODE_VERIFICATION) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private void getVerifyCode4ResetPwd(String accountName) {
        Logger.d(TAG, "#getVerifyCode4ResetPwd : accountName = " + accountName);

        AccountSdk.getInstance(this).resetPwdGetVerifyCode(new ResetPwdGetVerCodeParam(accountName),
                new IResetPwdGetVerifyCodeCallback() {
                    @Override
                    public void onVerifyCodeGot(AbstractResultData<ResetPwdCodeData> result) {
                        Logger.d(TAG, "#onVerifyCodeGot : result " + result);
                        if (null != result) {
                            // ret "1" stores the ticket from the result data; ret "0" shows the
                            // server message; null results and other ret values change nothing.
                            if ("1".equals(result.getRet())) {
                                ResetPwdCodeData resetPwdCodeData = result.getData();
                                mTicket = resetPwdCodeData.getTicket();
                                Logger.d(TAG, "#onVerifyCodeGot : mTicket = " + mTicket);

                            } else if ("0".equals(result.getRet())) {
                                String errorCode = result.getErrCode();
                                String errorMsg = result.getErrMsg();
                                Logger.e("errorCode=" + errorCode + ", errorMsg=" + errorMsg);
                                // The server message is shown as given, with no fallback to the
                                // error code.
                                showError(true, errorMsg);
                            }
                        }
                    }

                    @Override
                    public void onVerifyCodeGot(ResetPwdCodeResponse result) {
                        Logger.d(TAG, "#onVerifyCodeGot : result " + result);
                        if (null != result) {
                            if ("1".equals(result.getRet())) {
                                // Same handling as the other overload, for the gateway response
                                // type.
                                mTicket = result.getData().getTicket();
                                Logger.d(TAG, "#onVerifyCodeGot : mTicket = " + mTicket);
                            } else if ("0".equals(result.getRet())) {
                                String errorCode = result.getErrCode();
                                String errorMsg = result.getErrMsg();
                                Logger.e(errorMsg);
                                showError(true, errorMsg);
                            }
                        }
                    }

                    @Override
                    public void onSuccess() {
                        ToastUtils.showShortToast(getString(
                                R.string.oneplus_account_reset_pwd_code_send_successful));
                        // The pwd_reset flag and ticket tell the shared verification screen it is
                        // completing a password reset for mEmail.
                        Intent intent = new Intent(ResetPwdActivity.this, VerificationCodeActivity.class);
                        intent.putExtra("account", mEmail);
                        intent.putExtra("pwd_reset", true);
                        intent.putExtra("ticket", mTicket);
                        startActivityForResult(intent, REQ_CODE_VERIFICATION);
                        // Closed only after the verification screen has been launched.
                        if (null != mProgressDialog && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A plain failure only closes the dialog; no message is shown for it.
                        if (null != mProgressDialog && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is closed before the exception message is shown inline, so
                        // the error is not left behind it.
                        if (null != mProgressDialog && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        showError(true, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Guarded by isShowing, so this is harmless after another callback has
                        // already closed the dialog.
                        if (null != mProgressDialog && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Hiding only changes visibility; the last message text stays in the view until the next error
     * replaces it.
     */
    private void showError(boolean isErrorShow, String msg) {
        if (isErrorShow) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mErrorMsg.setText(msg);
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

    private boolean isOkKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
    }
}
