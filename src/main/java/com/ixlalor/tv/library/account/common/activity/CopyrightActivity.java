package com.ixlalor.tv.library.account.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlalor.tv.library.account.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CopyrightActivity extends Activity {
    public static final String FILE_PRIVACY_POLICY = "file:///android_asset/op_privacy_policy_en.html";
    public static final String FILE_COPYRIGHT = "file:///android_asset/copyright_en.html";
    private static final String TAG = CopyrightActivity.class.getSimpleName();
    protected WebView mWebView;
    /**
     * Set once in onCreate and read in onStart; it stays FILE_COPYRIGHT unless isShowPrivacyPolicy
     * returns true.
     */
    protected String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because the inflated layout holds the WebView, so the
        // provider must be in place first; on later launches the hook returns early because the
        // factory field is already set.
        hookWebView();
        setContentView(R.layout.copyright_activity);
        mUrl = FILE_COPYRIGHT;
        if (isShowPrivacyPolicy()) {
            mUrl = FILE_PRIVACY_POLICY;
        }
        initView();
    }

    protected void initView() {
        mWebView = findViewById(R.id.copy_webview);
        mWebView.getSettings().setNeedInitialFocus(false);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
                // Returning true marks every navigation request as handled, so tapping a link
                // leaves the current page in place and only the loadUrl from onStart puts content
                // in the view.
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate reloads the page whenever the activity comes back
        // to the foreground.
        mWebView.loadUrl(mUrl);
    }

    private boolean isShowPrivacyPolicy() {
        Intent intent = getIntent();
        return intent != null && intent.hasExtra("show_privacy") && intent.getBooleanExtra("show_privacy", false);
    }

    /**
     * hook WebView
     */
    public static void hookWebView() {
        // Returns without changes if the factory already holds a provider or the SDK is below 22.
        // The provider class comes from getProviderClass on 23 and up, and from getFactoryClass on
        // 22. Every reflection error is caught and logged as a warning, so onCreate goes on to
        // inflate the layout either way.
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

            Method getProviderClassMethod;
            if (sdkInt > Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                Log.i(TAG, "Don't need to Hook WebView");
                return;
            }
            getProviderClassMethod.setAccessible(true);
            // The getter is static, so the receiver passed to invoke is not used.
            Class<?> providerClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);

            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            // Below API 26 the provider is built through its public constructor taking a
            // WebViewDelegate; from 26 on it comes from a static factory method whose name is read
            // from the CHROMIUM_WEBVIEW_FACTORY_METHOD field, falling back to "create" when that
            // field is null.
            if (sdkInt < Build.VERSION_CODES.O) {
                Constructor<?> providerConstructor = providerClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    sProviderInstance = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else {
                Field chromiumMethodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                chromiumMethodName.setAccessible(true);
                String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
                if (chromiumMethodNameStr == null) {
                    chromiumMethodNameStr = "create";
                }
                Method staticFactory = providerClass.getMethod(chromiumMethodNameStr, delegateClass);
                if (staticFactory != null) {
                    sProviderInstance = staticFactory.invoke(null, delegateConstructor.newInstance());
                }
            }

            if (sProviderInstance != null) {
                // The field is static, so the object argument to set is not used; once stored,
                // WebViewFactory hands this provider to every later WebView in the process.
                field.set("sProviderInstance", sProviderInstance);
                Log.i(TAG, "Hook success!");
            } else {
                Log.i(TAG, "Hook failed!");
            }
        } catch (Throwable e) {
            Log.w(TAG, e);
        }
    }
}
