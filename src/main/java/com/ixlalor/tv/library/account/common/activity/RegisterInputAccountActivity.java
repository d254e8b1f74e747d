/*
 * Collects an email address, checks it locally, asks the account SDK to send a registration
 * verification code, and on success opens VerificationCodeActivity for a result. The intent extras
 * read in onCreate prefill the field and set two flags that are passed on to the verification
 * screen. A non-cancelable progress dialog is shown before the request and closed by the SDK's
 * terminal callbacks, while server and local errors go to an inline error layout that any edit
 * hides again. A RESULT_OK from verification is forwarded to this activity's caller before it
 * finishes; a cancel refills the field with the account the verification screen returned.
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
import com.ixlalor.tv.library.account.callback.IRegisterCodeCallback;
import com.ixlalor.tv.library.account.common.view.AutoShowEditText;
import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.RegisterCodeData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.RegisterCodeResponse;
import com.ixlalor.tv.library.account.retrofit.params.RegisterCodeParam;
import com.ixlalor.tv.library.account.util.Logger;
import com.ixlalor.tv.library.account.util.ToastUtils;
import com.ixlalor.tv.library.account.util.ValidatorUtils;

public class RegisterInputAccountActivity extends Activity {
    /**
     * Request code that onActivityResult matches to recognise the answer from
     * VerificationCodeActivity, which onSuccess starts with it.
     */
    private static final int REQ_CODE_VERIFY_CODE = 1;

    private final String TAG = "RegisterInputAccount";
    private AutoShowEditText mAccountEt;
    private LinearLayout mErrorLayout;
    private TextView mErrorMsg;
    private Button mCreateBtn;
    private Dialog mProgressDialog;
    /**
     * Both flags come from the launching intent in onCreate and are only read again in onSuccess,
     * where they are copied into the verification intent.
     */
    private boolean fromAuthSdk = false;
    private boolean isfromOobe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_input_account_layout);
        initView();
        initDialog();
        // An empty or absent ACCOUNT_NAME leaves the field as the layout defines it; otherwise the
        // given account is prefilled.
        String accountStr = getIntent().getStringExtra("ACCOUNT_NAME");
        fromAuthSdk = getIntent().getBooleanExtra("from_auth_sdk", false);
        isfromOobe = getIntent().getBooleanExtra("start_from_oobe", false);
        if (!TextUtils.isEmpty(accountStr)) {
            mAccountEt.setText(accountStr);
        }
        mAccountEt.setShowPopupWindow(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAccountEt.requestFocus();
        mAccountEt.setSelection(mAccountEt.getText().toString().length());
    }

    private void initView() {
        mAccountEt = findViewById(R.id.account);
        mErrorLayout = findViewById(R.id.error_layout);
        mErrorMsg = findViewById(R.id.error_msg);
        mCreateBtn = findViewById(R.id.create);
        mCreateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any earlier message first so only the outcome of this click is shown.
                showError(false, "");
                String accountStr = mAccountEt.getText().toString();
                // The empty check comes before the format check so an empty field gets its own
                // message rather than the invalid-email one.
                if (TextUtils.isEmpty(accountStr)) {
                    showError(true, getString(R.string.oneplus_account_error_info_email_cannot_be_empty));
                    return;
                }

                if (!ValidatorUtils.validateEmail(accountStr)) {
                    showError(true, getString(R.string.oneplus_account_error_info_email_is_invalid));
                    return;
                } else {
                    // The dialog is only shown when not already visible; it is dismissed later by
                    // the SDK callbacks.
                    if (null != mProgressDialog && !mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    getVerifyCode4Register(accountStr);
                }
            }
        });

        mAccountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit hides a visible error, so a stale message never sits next to changed
                // input.
                if (mErrorLayout.getVisibility() == View.VISIBLE) {
                    mErrorLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initDialog() {
        mProgressDialog = new Dialog(this, R.style.CustomProgressDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_custom_progress, null);
        // ViewGroup.LayoutParams takes pixels, so the progress view is 120 by 120 pixels
        // regardless of screen density.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(120, 120);
        mProgressDialog.setContentView(dialogView, layoutParams);
        // Non-cancelable so the back key cannot close the dialog while the request is pending;
        // only the callbacks below dismiss it.
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_VERIFY_CODE) {
            // On success the verification screen's data intent is handed unchanged to this
            // activity's caller, then this screen closes.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel the screen stays open, and an "account" extra, when present, replaces
                // the field's text.
                if (data != null && data.hasExtra("account")) {
                    mAccountEt.setText(data.getStringExtra("account"));
                }
            }
        }
    }

    /**
     * 获取注册验证码
     *
     * @param accountName 账号名（邮箱）
     */
    private void getVerifyCode4Register(final String accountName) {
        AccountSdk.getInstance(this).registerCode(new RegisterCodeParam(accountName), new IRegisterCodeCallback() {
            @Override
            public void onRegisterCode(AbstractResultData<RegisterCodeData> result) {
                // Both overloads treat ret "1" as success with nothing to do here and ret "0" as
                // an error; any other ret value is ignored.
                if ("1".equals(result.getRet())) { // success
                } else if ("0".equals(result.getRet())) {
                    String errorCode = result.getErrCode();
                    String errorMsg = result.getErrMsg();
                    Logger.e(errorMsg);
                    // Falls back to the error code when the server gives no message, so the error
                    // line still shows e.g. the code string instead of nothing.
                    if (errorMsg == null) {
                        showError(true, errorCode);
                    } else {
                        showError(true, errorMsg);
                    }
                }
            }

            @Override
            public void onRegisterCode(RegisterCodeResponse result) {
                if ("1".equals(result.getRet())) { // success
                } else if ("0".equals(result.getRet())) {
                    String errorCode = result.getErrCode();
                    String errorMsg = result.getErrMsg();
                    Logger.e("errorCode=" + errorCode + ", errorMsg=" + errorMsg);
                    if (errorMsg == null) {
                        showError(true, errorCode);
                    } else {
                        showError(true, errorMsg);
                    }
                }
            }

            @Override
            public void onSuccess() {
                ToastUtils.showShortToast(getString(R.string.oneplus_account_register_code_send_successful));

                // Carries the entered account plus both launch flags so the verification screen
                // knows where the flow started.
                Intent intent = new Intent(RegisterInputAccountActivity.this, VerificationCodeActivity.class);
                intent.putExtra("account", accountName);
                intent.putExtra("from_auth_sdk", fromAuthSdk);
                // start_from_oobe is only added when true, so the receiver sees it absent
                // otherwise.
                if (isfromOobe) {
                    intent.putExtra("start_from_oobe", true);
                }
                Logger.d(TAG, "from_auth_sdk RegisterInputAccount is : " + fromAuthSdk);
                // The dialog is closed after the verification screen is launched, since a
                // successful send ends this screen's wait.
                startActivityForResult(intent, REQ_CODE_VERIFY_CODE);
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure() {
                // A plain failure is reported as a toast, while onError shows the exception
                // message in the inline error layout.
                ToastUtils.showShortToast(getString(R.string.oneplus_account_send_register_code_failed));
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                showError(true, e.getMessage());
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onComplete() {
                // Each dismissal is guarded by isShowing, so whichever callbacks run, a dialog
                // already closed by an earlier one is left alone.
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Showing sets the message and reveals the layout; hiding only changes visibility, so the old
     * text stays in the view until the next show.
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
