package com.ixlalor.tv.library.account.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.GatewayTestApp;
import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.callback.ISdkAuthUserInfoCallback;
import com.ixlalor.tv.library.account.common.view.CircleImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class AccountScreensTest extends ScreenTestBase {

    /**
     * The id must name a TextView, or a subclass such as EditText, in the activity's current
     * layout; any other view type fails the cast.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Walks the whole register path: account entry, then the code screen's password-format and
     * terms checks, a refused code, and finally the real mailed code that creates and signs in the
     * account.
     */
    @Test
    public void registerWithMailedCode() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.register);
        RegisterInputAccountActivity input = next(login, RegisterInputAccountActivity.class);
        type(input, R.id.account, "new.user@example.com");
        click(input, R.id.create);
        // The code screen is launched for a result, so the test takes that request and later opens
        // the screen itself from the same intent, which carries the typed address as an extra.
        ShadowActivity.IntentForResult verify = started(input, VerificationCodeActivity.class);
        // a code screen that ends without a result (no data) leaves the address as it was
        shadowOf(input).receiveResult(verify.intent, Activity.RESULT_CANCELED, null);
        assertEquals("new.user@example.com", text(input, R.id.account));
        VerificationCodeActivity code = open(VerificationCodeActivity.class, verify.intent);

        type(code, R.id.code, gateway.mailedCode("new.user@example.com"));
        type(code, R.id.password_msg, "abcdefgh");
        click(code, R.id.next);
        assertEquals(code.getString(R.string.password_format_error), text(code, R.id.password_error_msg));

        // With a valid password and code, the still unticked terms box is what stops the step, and
        // it is reported as a toast rather than in an error view.
        type(code, R.id.password_msg, "abcd1234");
        click(code, R.id.next);
        assertEquals(code.getString(R.string.oneplus_account_accept_user_agreement), ShadowToast.getTextOfLatestToast());

        ((CheckBox) code.findViewById(R.id.checkbox)).setChecked(true);
        // a wrong code is refused: the screen says so and nothing is signed up, nor reported as an SDK error
        GatewayTestApp.Calls sdkErrors = new GatewayTestApp.Calls();
        // The recording proxy is registered as the SDK callback only around the refused code and
        // removed right after the check, so it catches any onError raised by that one request.
        AccountSdk.getInstance(app).registerAuthUserInfoCallback(sdkErrors.as(ISdkAuthUserInfoCallback.class));
        type(code, R.id.code, "000000x");
        click(code, R.id.next);
        // The code is checked off the main thread; waitFor keeps idling the main looper until the
        // error view turns visible, or fails after 20 seconds.
        GatewayTestApp.waitFor(() -> code.findViewById(R.id.code_error_msg).getVisibility() == View.VISIBLE);
        assertEquals("Wrong verification code", text(code, R.id.code_error_msg));
        assertNull(sdkErrors.arg("onError"));
        AccountSdk.getInstance(app).unregisterAuthUserInfoCallback();
        // A refused code must leave no system account and set no result on the code screen, which
        // reads as RESULT_CANCELED.
        assertEquals(0, accounts().length);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(code).getResultCode());

        // With the right code the screen starts UserInfoActivity with the new address in its
        // "account" extra, and finishes once sign-up is done.
        type(code, R.id.code, gateway.mailedCode("new.user@example.com"));
        click(code, R.id.next);
        ShadowActivity.IntentForResult info = started(code, UserInfoActivity.class);
        assertEquals("new.user@example.com", info.intent.getStringExtra("account"));
        // The account is written asynchronously, so the test waits for the screen to finish before
        // reading accounts().
        GatewayTestApp.waitFor(code::isFinishing);
        assertEquals("new.user@example.com", accounts()[0].name);
        assertTrue(AccountSdk.getInstance(app).isLogin());
        assertEquals(code.getString(R.string.oneplus_account_error_info_register_successful), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Forgotten password: the typed address carries over to the reset screen, then to the code
     * screen, and back to the sign-in page once the password is changed.
     */
    @Test
    public void resetPasswordReturnsToSignInWithTheEmail() {
        gateway.addAccount("forgot@example.com");
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.username, "forgot@example.com");
        click(login, R.id.forgotpwd);
        // The reset screen is started for a result, so its outcome can later flow back to the
        // login page.
        ShadowActivity.IntentForResult resetRequest = started(login, ResetPwdActivity.class);
        ResetPwdActivity reset = open(ResetPwdActivity.class, resetRequest.intent);
        assertEquals("forgot@example.com", text(reset, R.id.email));
        click(reset, R.id.next);

        ShadowActivity.IntentForResult verify = started(reset, VerificationCodeActivity.class);
        VerificationCodeActivity code = open(VerificationCodeActivity.class, verify.intent);
        // In the reset flow the terms container is hidden, so a code and a new password are enough
        // to go on.
        assertEquals(View.GONE, code.findViewById(R.id.account_terms_container).getVisibility());
        type(code, R.id.code, gateway.mailedCode("forgot@example.com"));
        type(code, R.id.password_msg, "newPass123");
        click(code, R.id.next);
        GatewayTestApp.waitFor(code::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());

        // Results are handed back in the order the screens were stacked: the code screen's OK ends
        // the reset screen, and the reset screen's result refills the username and puts focus on
        // the password field.
        returnResult(reset, verify, code);
        assertTrue(reset.isFinishing());
        returnResult(login, resetRequest, reset);
        assertEquals("forgot@example.com", text(login, R.id.username));
        assertTrue(login.findViewById(R.id.password_msg).hasFocus());
    }

    /**
     * Signs in, checks the account name and the initials on the avatar, then signs out through the
     * confirm dialog and checks that the SDK and the system account are cleared.
     */
    @Test
    public void userInfoShowsTheAccountAndLogsOut() throws Exception {
        LoginActivity login = signIn("anna.maria.berg@example.com");
        UserInfoActivity info = next(login, UserInfoActivity.class);
        assertEquals("anna.maria.berg@example.com", text(info, R.id.account));
        // The initials live in CircleImageView's private mText, read here by reflection; in the
        // three cases of this test "anna.maria.berg@…" gives "AMB", "tvuser" gives "T" and
        // "@example.com" gives "".
        Field initials = CircleImageView.class.getDeclaredField("mText");
        initials.setAccessible(true);
        assertEquals("AMB", initials.get(info.findViewById(R.id.user_icon)));

        click(info, R.id.login_out);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(info.getString(R.string.dialog_message_text),
                ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        // The positive button of the confirm dialog is what signs out; the dialog alone changes
        // nothing.
        confirm.findViewById(R.id.positive_button).performClick();

        // Signing out starts the login page and finishes the info page.
        started(info, LoginActivity.class);
        assertTrue(info.isFinishing());
        assertFalse(AccountSdk.getInstance(app).isLogin());
        assertEquals("", AccountSdk.getInstance(app).getAccountName());
        // the app holds the system account: signing out removes it, so the album asks to sign in
        assertEquals(0, accounts().length);

        // a name without '@', or with nothing before it, still opens; signing out with no account left does not block
        UserInfoActivity other = open(UserInfoActivity.class, new Intent().putExtra("account", "tvuser"));
        assertEquals("T", initials.get(other.findViewById(R.id.user_icon)));
        click(other, R.id.login_out);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // With no account left, confirming still closes the dialog instead of leaving it on
        // screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        other = open(UserInfoActivity.class, new Intent().putExtra("account", "@example.com"));
        assertEquals("", initials.get(other.findViewById(R.id.user_icon)));
    }

    /**
     * Opens pages straight from an intent, as other screens or apps would, and checks each one's
     * first reaction.
     */
    @Test
    public void pagesStartedByIntentOpen() {
        // the terms link on the register code screen, the privacy link of the sign-in consent screen
        VerificationCodeActivity code = open(VerificationCodeActivity.class,
                new Intent().putExtra("account", "terms@example.com").putExtra("from_auth_sdk", false));
        click(code, R.id.account_terms);
        CopyrightActivity terms = next(code, CopyrightActivity.class);
        assertEquals(CopyrightActivity.FILE_COPYRIGHT,
                shadowOf((WebView) terms.findViewById(R.id.copy_webview)).getLastLoadedUrl());
        CopyrightActivity privacy = open(CopyrightActivity.class, new Intent().putExtra("show_privacy", true));
        assertEquals(CopyrightActivity.FILE_PRIVACY_POLICY,
                shadowOf((WebView) privacy.findViewById(R.id.copy_webview)).getLastLoadedUrl());

        // InputPwdActivity takes the address and the code from extras and builds its title from
        // the address.
        InputPwdActivity setPwd = open(InputPwdActivity.class,
                new Intent().putExtra("account", "set@example.com").putExtra("code", "123456"));
        assertEquals("Set a password for set@example.com", text(setPwd, R.id.title));
        type(setPwd, R.id.pwd1, "abcd1234");
        // The confirmation differs by one extra character, so the mismatch is reported on the
        // screen before any request is sent.
        type(setPwd, R.id.pwd2, "abcd12345");
        click(setPwd, R.id.submit);
        assertEquals(setPwd.getString(R.string.oneplus_account_pwd_confirmpwd_are_not_same), text(setPwd, R.id.error_msg));
        // the gateway refuses the code: the screen says so, nothing is signed up nor reported as an SDK error
        GatewayTestApp.Calls sdkErrors = new GatewayTestApp.Calls();
        AccountSdk.getInstance(app).registerAuthUserInfoCallback(sdkErrors.as(ISdkAuthUserInfoCallback.class));
        type(setPwd, R.id.pwd2, "abcd1234");
        click(setPwd, R.id.submit);
        GatewayTestApp.waitFor(() -> "Wrong verification code".equals(text(setPwd, R.id.error_msg)));
        assertNull(sdkErrors.arg("onError"));
        AccountSdk.getInstance(app).unregisterAuthUserInfoCallback();
        assertEquals(0, accounts().length);

        // The account list page greets with text starting "Hello", and its show button finishes
        // it.
        TestShowAccountActivity list = open(TestShowAccountActivity.class, new Intent());
        assertTrue(text(list, R.id.info).startsWith("Hello"));
        click(list, R.id.show);
        assertTrue(list.isFinishing());
    }
}
