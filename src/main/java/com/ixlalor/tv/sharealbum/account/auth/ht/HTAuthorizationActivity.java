package com.ixlalor.tv.sharealbum.account.auth.ht;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlalor.tv.library.account.util.HTCommonUtil;
import com.ixlalor.tv.library.account.util.HandlerUtils;
import com.ixlalor.tv.sharealbum.account.R;
import com.ixlalor.tv.sharealbum.account.util.AuthErrorCode;
import com.ixlalor.tv.sharealbum.account.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HTAuthorizationActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "HTAuthorizationActivity";

    /**
     * Action of the broadcast that closes this page; CloseActivityReceiver is registered for it
     * only while the activity is started.
     */
    private static final String ACTION_CLOSE_AUTH_PAGE = "com.ixlalor.tv.android.ACTION_AUTH_ACTIVITY_CLOSE";

    /**
     * Action of every result broadcast sent to the caller; it carries access_token on success, or
     * error and error_description otherwise.
     */
    private static final String ACTION_AUTH_GOT_ACCESS_TOKEN = "com.ixlalor.tv.android.ACTION_AUTH_GOT_ACCESS_TOKEN";
    /**
     * Error code put into the access token broadcast when an exception occurred
     */

    private static final String AUTH_EXP_ERROR_CODE = "10005000";

    private View mView;

    private BroadcastReceiver mCloseReceiver;

    private String clientId;

    private String clientSecret;

    private String privateKey;

    private String packageName;

    private String state;

    private Dialog mProgressDialog;

    /**
     * One worker thread, so repeated clicks run their authorization tasks one after another rather
     * than at the same time.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    protected String mUrl;

    protected WebView mWebView;

    public static final String FILE_COPYRIGHT = "file:///android_asset/op_heytap_copyright_en.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the provider is in place before the layout's WebView is
        // created; if it fails, the exception is only logged and the page still opens.
        hookWebView();

        setContentView(R.layout.account_ht_authorization_activity);
        parseIntent();

        initDialog();
        mView = findViewById(R.id.authorization);
        mView.setOnClickListener(this);
        mCloseReceiver = new CloseActivityReceiver();

        initWebView();
        // Only stored here; onStart loads it, so the page is reloaded each time the activity comes
        // back to the foreground.
        mUrl = FILE_COPYRIGHT;
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLOSE_AUTH_PAGE);
        // Paired with unregisterReceiver in onStop; the two calls must stay balanced, since
        // unregistering a receiver that is not registered throws.
        registerReceiver(mCloseReceiver, intentFilter);
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mCloseReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown rejects new tasks but lets an already queued authorization task still run after
        // the activity is destroyed.
        mExecutor.shutdown();
    }

    private void initWebView() {
        mWebView = findViewById(R.id.copy_webview);
        mWebView.getSettings().setNeedInitialFocus(false);
        mWebView.setBackgroundColor(0);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;
            }
        });
    }

    private void initDialog() {
        mProgressDialog = new Dialog(this, com.ixlalor.tv.library.account.R.style.CustomProgressDialog);
        View view = LayoutInflater.from(this)
                .inflate(com.ixlalor.tv.library.account.R.layout.dialog_custom_progress, null);
        // Fixed 120 by 120 pixel size for the spinner content, not scaled by screen density.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(120, 120);
        mProgressDialog.setContentView(view, params);
        // The user can dismiss the spinner while the task runs; onComplete then finds it not
        // showing and skips dismiss.
        mProgressDialog.setCancelable(true);
    }

    /**
     * Copies each known extra into its field; an absent extra leaves the field null, and a null
     * packageName later stops every result broadcast from being sent.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("appId")) {
                clientId = intent.getStringExtra("appId");
            }

            if (intent.hasExtra("clientSecret")) {
                clientSecret = intent.getStringExtra("clientSecret");
            }

            if (intent.hasExtra("privateKey")) {
                privateKey = intent.getStringExtra("privateKey");
            }

            if (intent.hasExtra("packageName")) {
                packageName = intent.getStringExtra("packageName");
            }

            if (intent.hasExtra("state")) {
                state = intent.getStringExtra("state");
            }
        }

        // secrets are masked in the log
        Logger.d(TAG, "\nci=" + clientId
                + "\ncs=" + (clientSecret == null ? null : "***")
                + "\npk=" + (privateKey == null ? null : "***")
                + "\npkg=" + packageName
                + "\nstate=" + state);
    }

    /**
     * Shows the progress dialog first, then hands the login check and package registration to the
     * worker thread, with results arriving at ihtTokenCallback.
     */
    @Override
    public void onClick(View view) {
        showProgressDialog();

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "authHTRegisterPackage: pkg=" + packageName);
                boolean notLogged = !HTCommonUtil.checkLocalHT();
                Logger.d(TAG, "need login to HT = " + notLogged);
                HTCommonUtil.authHTRegisterPackage(packageName, notLogged, "IN", ihtTokenCallback);
            }
        });
    }

    private void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    /**
     * mProgressDialog is created in onCreate, so it is non-null by the time any callback reaches
     * here.
     */
    private void closeProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * One instance shared by all clicks, so htToken keeps the last non-empty token across
     * attempts.
     */
    private HTCommonUtil.IHTTokenCallback ihtTokenCallback = new HTCommonUtil.IHTTokenCallback() {

        // Stays empty until onHTToken delivers a non-empty value, so onSuccess without a prior
        // token sends an empty access_token.
        private String htToken = "";

        @Override
        public void onHTToken(String ht_token) {
            if (!TextUtils.isEmpty(ht_token)) {
                htToken = ht_token;
                Logger.d(TAG, "login to HT, ht_token received");
            }
        }

        @Override
        public void onSuccess() {
            // User authentication succeeded

            // post broadcast to sender app
            Intent intent = new Intent(ACTION_AUTH_GOT_ACCESS_TOKEN);
            intent.putExtra("access_token", htToken);
            sendAccessTokenGotBroadcast(intent);
        }

        @Override
        public void onFailure(String error, String errorDescription) {
            // Failed to get the access token

            // post broadcast to sender app
            Intent intent = new Intent(ACTION_AUTH_GOT_ACCESS_TOKEN);
            intent.putExtra("error", error);
            intent.putExtra("error_description", errorDescription);
            sendAccessTokenGotBroadcast(intent);
        }

        @Override
        public void onError(Throwable throwable) {
            //The access token is not obtained due to an exception
            Intent intent = new Intent(ACTION_AUTH_GOT_ACCESS_TOKEN);
            intent.putExtra("error", AUTH_EXP_ERROR_CODE);
            // getMessage may return null, in which case error_description is null.
            intent.putExtra("error_description", throwable.getMessage());
            sendAccessTokenGotBroadcast(intent);
        }

        @Override
        public void onComplete() {
            closeProgressDialog();
        }
    };

    private void sendAccessTokenGotBroadcast (final Intent intent) {
        // the result goes only to the app that asked for it
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        intent.setPackage(packageName);
        // The send is handed to HandlerUtils.runUITask rather than made on the calling thread, so
        // the worker-thread callbacks can use this method too.
        HandlerUtils.runUITask(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back reports a cancel to the caller, with the cancel code and message from
        // AuthErrorCode, before the activity finishes with the default result.
        Intent intent = new Intent(ACTION_AUTH_GOT_ACCESS_TOKEN);
        intent.putExtra("error", String.valueOf(AuthErrorCode.AUTH_CODE_CANCEL));
        intent.putExtra("error_description", AuthErrorCode.AUTH_MSG_CANCEL);
        sendAccessTokenGotBroadcast(intent);
        super.onBackPressed();
    }

    private class CloseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "CloseActivityReceiver:: onReceiver, action=" + intent.getAction());
            // Checked again although the filter registered in onStart holds only this action.
            if (ACTION_CLOSE_AUTH_PAGE.equals(intent.getAction())) {
                Logger.d(TAG, "CloseActivityReceiver:: onReceiver, finish AuthActivity!");
                // RESULT_OK tells the starter that the page closed by request rather than through
                // back, which leaves the default RESULT_CANCELED.
                HTAuthorizationActivity.this.setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Creates the WebView provider by reflection and stores it in
     * WebViewFactory.sProviderInstance. It returns early if a provider already exists or the API
     * level is below 22.
     */
    public static void hookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Object sProviderInstance = field.get(null);
            if (sProviderInstance != null) {
                Log.i(TAG, "sProviderInstance isn't null");
                return;
            }

            Method getProviderClassMethod = null;
            // API 23 and up use getProviderClass, API 22 uses getFactoryClass, and older levels
            // skip the hook.
            if (sdkInt > Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                Log.i(TAG, "Don't need to Hook WebView");
                return;
            }
            getProviderClassMethod.setAccessible(true);
            Class<?> factoryProviderClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            // Below API 26 the provider is built through its constructor taking a WebViewDelegate;
            // from 26 on, a static factory method on the provider class is called instead.
            if (sdkInt < Build.VERSION_CODES.O) {
                Constructor<?> providerConstructor = factoryProviderClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    sProviderInstance = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else {
                Field chromiumMethodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                chromiumMethodName.setAccessible(true);
                String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
                if (chromiumMethodNameStr == null) {
                    // Falls back to "create" when the field holds no method name.
                    chromiumMethodNameStr = "create";
                }
                Method staticFactory = factoryProviderClass.getMethod(chromiumMethodNameStr, delegateClass);
                if (staticFactory != null) {
                    sProviderInstance = staticFactory.invoke(null, delegateConstructor.newInstance());
                }
            }
            if (sProviderInstance != null) {
                // For a static field the object argument is ignored, so this sets the shared
                // provider.
                field.set("sProviderInstance", sProviderInstance);
                Log.i(TAG, "Hook success!");
            } else {
                Log.i(TAG, "Hook failed!");
            }
        } catch (Throwable e) {
            // Any failure, such as a missing hidden member, is logged and swallowed so onCreate
            // carries on.
            Log.w(TAG, e);
        }
    }
}
