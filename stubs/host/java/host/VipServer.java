/*
 * Stand-in for the VIP entitlement server the vipreceice library talks to (POST
 * /tv/user/vip/info.json and /tv/user/active.json, form fields as VipReceiveSdk sends them).
 * It works like billing: an account is not VIP and activation is refused unless a test has
 * granted the entitlement with setVip. Plain JDK HTTP server on 127.0.0.1, state in memory.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VipServer {
    /** vipreceice.errcode.ErrorCode.ERROR_CODE_DEVICE_NOT_FOUND: no entitlement for this device. */
    static final int ERR_DEVICE_NOT_FOUND = 1000001;
    /** vipreceice.errcode.ErrorCode.ERROR_CODE_REQUEST_VIP_INFO_EXPIRES: the entitlement has lapsed. */
    static final int ERR_VIP_EXPIRES = 1000006;

    private static final class Entitlement {
        long expires;
        boolean activated;
        String dsn;
        String token;
        String secretToken;
    }

    /** Granted by tests only; shared by the server of each start, cleared when it stops. */
    private static final Map<String, Entitlement> entitlements = new ConcurrentHashMap<>();
    private HttpServer server;
    /** The port of the last start: a restart takes it again, so the address the app keeps holds. */
    private static int sPort;

    public String start() throws IOException {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", sPort), 0);
        } catch (IOException e) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        sPort = server.getAddress().getPort();
        server.createContext("/tv/user/vip/info.json", ex -> handle(ex, false));
        server.createContext("/tv/user/active.json", ex -> handle(ex, true));
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("[vip] entitlement server at " + url);
        return url;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        entitlements.clear();
    }

    /**
     * Test code only: grants the device with this identity (the account's uuid) a VIP entitlement
     * until expires (ms); the first activation claims it. Called again, it moves the expiry of
     * the same entitlement (a past time lets it lapse).
     */
    public static void setVip(String identity, long expires) {
        Entitlement e = entitlements.computeIfAbsent(identity, id -> {
            Entitlement n = new Entitlement();
            n.dsn = "DSN" + Math.abs(id.hashCode());
            n.token = UUID.randomUUID().toString();
            n.secretToken = UUID.randomUUID().toString();
            return n;
        });
        e.expires = expires;
    }

    private void handle(HttpExchange ex, boolean activate) throws IOException {
        Map<String, String> form = parseForm(ex);
        String identity = form.get("identity");
        String json;
        if (!"POST".equals(ex.getRequestMethod()) || isEmpty(identity) || isEmpty(form.get("userToken"))) {
            json = error(ERR_DEVICE_NOT_FOUND, "missing identity or user token");
        } else {
            Entitlement e = entitlements.get(identity);
            if (e == null) {
                json = activate ? error(ERR_DEVICE_NOT_FOUND, "no VIP entitlement for this device")
                        : "{\"status\":1,\"data\":{\"isVip\":0,\"isAccessVip\":0,\"expires\":0}}";
            } else if (activate && e.expires <= System.currentTimeMillis()) {
                json = error(ERR_VIP_EXPIRES, "VIP entitlement expired");
            } else {
                if (activate) {
                    e.activated = true;
                }
                json = "{\"status\":1,\"data\":{\"isVip\":" + (e.expires > System.currentTimeMillis() ? 1 : 0)
                        + ",\"isAccessVip\":" + (e.activated ? 1 : 0)
                        + ",\"expires\":" + e.expires + ",\"dsn\":\"" + e.dsn + "\",\"token\":\"" + e.token
                        + "\",\"secretToken\":\"" + e.secretToken + "\"}}";
            }
        }
        System.out.println("[vip] " + ex.getRequestURI().getPath() + " identity=" + identity + " -> " + json);
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String error(int code, String msg) {
        return "{\"status\":0,\"errCode\":" + code + ",\"errMsg\":\"" + msg + "\"}";
    }

    private static Map<String, String> parseForm(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
