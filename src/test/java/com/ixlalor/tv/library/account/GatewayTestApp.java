package com.ixlalor.tv.library.account;

import android.provider.Settings;

import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.persist.store.AccountManagerStore;
import com.ixlalor.tv.sharealbum.app.ShareAlbumApplication;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.GatewayServer;

/**
 * The app with the account gateway stand-in: the gateway is started once per sandbox and
 * Settings.Global account_sdk_auth_url_conf points at it before the account SDK first reads it
 * (WebConstants.Host reads it once). Tests using it run in a sandbox of their own
 * (instrumentedPackages), so no earlier test can have fixed the gateway address.
 */
public class GatewayTestApp extends ShareAlbumApplication {
    public static GatewayServer gateway;
    public static String gatewayUrl;

    @Override
    public void onCreate() {
        if (gateway == null) {
            gateway = new GatewayServer();
            try {
                gatewayUrl = gateway.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Settings.Global.putString(getContentResolver(), "account_sdk_auth_url_conf", gatewayUrl + "/");
        // each test's app is a new process: the SDK and its stores must not keep the last one's
        ReflectionHelpers.setStaticField(AccountSdk.class, "mContext", null);
        ReflectionHelpers.setStaticField(DataPersistenceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AccountManagerStore.class, "instance", null);
        super.onCreate();
    }

    /** Records the calls made on a callback interface; await waits for onComplete or a last onError. */
    public static class Calls {
        public final List<Object[]> calls = new CopyOnWriteArrayList<>();

        @SuppressWarnings("unchecked")
        public <T> T as(Class<T> type) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, m, args) -> {
                if (m.getDeclaringClass() == Object.class) {
                    return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : "Calls";
                }
                Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                call[0] = m.getName();
                if (args != null) {
                    System.arraycopy(args, 0, call, 1, args.length);
                }
                calls.add(call);
                return null;
            });
        }

        /** The first argument of the first call named so, or null. */
        public Object arg(String name) {
            for (Object[] c : calls) {
                if (c[0].equals(name) && c.length > 1 && c[1] != null) {
                    return c[1];
                }
            }
            return null;
        }

        public boolean has(String name) {
            for (Object[] c : calls) {
                if (c[0].equals(name)) {
                    return true;
                }
            }
            return false;
        }

        public Calls await(String... names) {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                for (String n : names) {
                    if (has(n)) {
                        ShadowLooper.idleMainLooper();
                        return this;
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            throw new AssertionError("no " + String.join("/", names) + " in " + names());
        }

        public String names() {
            StringBuilder b = new StringBuilder();
            for (Object[] c : calls) {
                b.append(c[0]).append(' ');
            }
            return b.toString();
        }
    }

    /** Idles the main looper until the condition holds (work done on other threads). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
