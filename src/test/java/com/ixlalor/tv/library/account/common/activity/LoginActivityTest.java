package com.ixlalor.tv.library.account.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.GatewayTestApp;
import com.ixlalor.tv.library.account.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;

public class LoginActivityTest extends ScreenTestBase {

    /**
     * Covers the empty-field check, address completion, the show-password switch, a refused
     * password and then a successful sign-in.
     */
    @Test
    public void signInWithEmailAndPassword() {
        gateway.addAccount("anna.berg@gmail.com");
        LoginActivity login = open(LoginActivity.class, new Intent());

        // With both fields empty the page answers with a toast instead of a request.
        click(login, R.id.signin);
        assertEquals(login.getString(R.string.oneplus_account_username_password_cannot_be_empty),
                ShadowToast.getTextOfLatestToast());

        // after "@" the field offers the first suffixes; picking one completes the address
        type(login, R.id.username, "anna.berg@");
        // The suggestions appear in a popup window, found through the application's shadow; for
        // "anna.berg@" it lists three, with gmail first and outlook second.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("anna.berg@gmail.com", list.getAdapter().getItem(0));
        assertEquals("anna.berg@outlook.com", list.getAdapter().getItem(1));
        // Clicking item 0 replaces the typed text with that full address.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("anna.berg@gmail.com", ((TextView) login.findViewById(R.id.username)).getText().toString());

        gateway.setPasswordRefused("anna.berg@gmail.com", true);
        type(login, R.id.password_msg, "abcd1234");
        // "Show password" works the field's own switch
        TextView password = login.findViewById(R.id.password_msg);
        // Each click flips the field's transformation, so two clicks leave the password masked
        // again.
        click(login, R.id.hiddenpwd);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.hiddenpwd);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.signin);
        View error = login.findViewById(R.id.error_layout);
        GatewayTestApp.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Wrong account or password", ((TextView) login.findViewById(R.id.error_msg)).getText().toString());

        gateway.setPasswordRefused("anna.berg@gmail.com", false);
        click(login, R.id.signin);
        // On success the page starts UserInfoActivity, finishes, and the system account is already
        // added.
        started(login, UserInfoActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("anna.berg@gmail.com", accounts()[0].name);
        // the SDK stores the signed-in account on its own thread
        GatewayTestApp.waitFor(() -> "anna.berg@gmail.com".equals(AccountSdk.getInstance(app).getAccountName()));
    }

    /**
     * The QR code is fetched and drawn off the main thread, so the image starts empty and the test
     * waits for a drawable.
     */
    @Test
    public void signInByQrCode() throws Exception {
        gateway.addAccount("qr.user@example.com");
        LoginActivity login = open(LoginActivity.class, new Intent());
        ImageView qr = login.findViewById(R.id.qr_code);
        GatewayTestApp.waitFor(() -> qr.getDrawable() != null);
        Drawable first = qr.getDrawable();
        String firstUrl = scan(first);

        // the code runs out before anyone scans it: the page fetches and draws a new one
        gateway.expireQrCodes();
        // A replaced code shows up as a new Drawable object, so the test compares identity rather
        // than pixels.
        GatewayTestApp.waitFor(() -> qr.getDrawable() != first);
        String url = scan(qr.getDrawable());
        assertTrue(!firstUrl.equals(url));

        // the phone opens the scanned page and confirms; the next poll signs the TV in
        try (InputStream page = new URL(url + "&email=qr.user@example.com").openStream()) {
            page.read();
        }
        // The page's next poll sees the confirmation, signs in and starts UserInfoActivity;
        // started allows it up to 20 seconds.
        started(login, UserInfoActivity.class);
        assertEquals("qr.user@example.com", accounts()[0].name);
        assertTrue(AccountSdk.getInstance(app).isLogin());
    }

    @Test
    public void riskySignInPassesTheSecurityCheck() {
        gateway.addAccount("risky@example.com");
        gateway.markRisky("risky@example.com");
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.username, "risky@example.com");
        type(login, R.id.password_msg, "abcd1234");
        click(login, R.id.signin);

        // The risky sign-in starts the security check for a result, with a ticket extra that ties
        // the captcha to this attempt.
        ShadowActivity.IntentForResult check = started(login, SecurityCheckActivity.class);
        SecurityCheckActivity sca = open(SecurityCheckActivity.class, check.intent);
        ImageView captcha = sca.findViewById(R.id.imagecode);
        GatewayTestApp.waitFor(() -> captcha.getDrawable() != null);
        Drawable first = captcha.getDrawable();
        int fetched = count("account.tv.login.imagecode.get");
        click(sca, R.id.refresh);
        GatewayTestApp.waitFor(() -> captcha.getDrawable() != first);
        assertEquals(fetched + 1, count("account.tv.login.imagecode.get"));

        // captchaCode gives the right answer for that ticket, so the submit passes, sets RESULT_OK
        // and adds the account.
        type(sca, R.id.verification_code, gateway.captchaCode(check.intent.getStringExtra("ticket")));
        click(sca, R.id.submit);
        GatewayTestApp.waitFor(sca::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sca).getResultCode());
        assertEquals("risky@example.com", accounts()[0].name);

        // Handing the OK result back makes the login page go on to UserInfoActivity.
        returnResult(login, check, sca);
        started(login, UserInfoActivity.class);
    }

    /**
     * The page is created, started and stopped before its QR code arrives; once the code is drawn,
     * the polling task field must still be null. This controller bypasses open, so the test
     * destroys it itself.
     */
    @Test
    public void leftBeforeTheQrCodeComesPollsNothing() throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, new Intent()).create().start().stop();
        ImageView qr = c.get().findViewById(R.id.qr_code);
        GatewayTestApp.waitFor(() -> qr.getDrawable() != null);
        Field poller = LoginActivity.class.getDeclaredField("mSyncQRCodeTask");
        poller.setAccessible(true);
        assertNull(poller.get(c.get()));
        c.destroy();
    }

    private int count(String method) {
        int n = 0;
        for (String c : gateway.calls()) {
            n += c.equals(method) ? 1 : 0;
        }
        return n;
    }

    /** Reads the drawn QR code as the phone's camera would. */
    private static String scan(Drawable d) throws Exception {
        // The drawable must be a BitmapDrawable; its pixels are copied row by row into an array of
        // w*h ints, and the PURE_BARCODE hint tells the reader the image holds only the code, with
        // nothing around it. decode throws if no code can be read.
        Bitmap bmp = ((BitmapDrawable) d).getBitmap();
        assertNotNull(bmp);
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
