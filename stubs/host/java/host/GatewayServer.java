/*
 * Stand-in for the account gateway the account SDK talks to: the api router (POST/GET /v2/api/router,
 * parameters method, access_token, biz_content as com.ixlalor.alita.sdk.client.AlitaClient sends them,
 * reply {ret, errCode, errMsg, data}) and the OAuth paths (/v2/oauth/token, /v2/oauth/authorize/sdk,
 * /v2/oauth/check_token, /uc/oauth2/v1.0/getUserInfo). A plain sign-in stand-in: plain JDK HTTP server on
 * 127.0.0.1, accounts, codes, tickets, QR codes and tokens in memory.
 *
 * It cannot read passwords: the app RSA-encrypts them with the real service's public key, whose private
 * key nobody here has. So it checks what it can: a password must be a well-formed ciphertext of that
 * key (Base64 of 128 bytes); anything else is a refused password. Three refused passwords for an e-mail,
 * or an e-mail marked risky (markRisky), make the next sign-in answer SERVICE_LOGIN_RISK_IMAGECODE with a
 * ticket; the captcha image (a PNG of the code) and its code go with that ticket.
 * Mailed codes and QR codes waiting for a phone are printed to System.out; opening the QR page
 * (redirectUrl?qrcode=...[&email=...]) as the phone would confirms the sign-in on the TV.
 */
package host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class GatewayServer {
    static final int REFUSED_BEFORE_RISK = 3;
    static final long QR_LIFETIME_MS = 5 * 60 * 1000L;
    static final long TOKEN_LIFETIME_MS = 30L * 24 * 3600 * 1000;

    private static final class Account {
        String userId, openId, email, userName, token;
        long createTime;
        final Set<String> authApps = new LinkedHashSet<>();
    }

    /** A mailed code (register / reset) or a held risky sign-in (image code). */
    private static final class Ticket {
        String email, code, password;
    }

    private static final class Qr {
        long created;
        String email;
    }

    private static final class OAuthGrant {
        String clientId, email, scope;
        long expires;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> userTokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> refused = new ConcurrentHashMap<>();
    private final Set<String> risky = ConcurrentHashMap.newKeySet();
    private final Set<String> passwordRefused = ConcurrentHashMap.newKeySet();
    private final Map<String, Ticket> registerTickets = new ConcurrentHashMap<>();
    private final Map<String, Ticket> resetTickets = new ConcurrentHashMap<>();
    private final Map<String, Ticket> riskTickets = new ConcurrentHashMap<>();
    private final Map<String, Qr> qrCodes = new ConcurrentHashMap<>();
    private final Set<String> gatewayTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> revokedTokens = ConcurrentHashMap.newKeySet();
    private volatile boolean tokensRefused;
    private final Map<String, OAuthGrant> authCodes = new ConcurrentHashMap<>();
    private final Map<String, OAuthGrant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, OAuthGrant> refreshTokens = new ConcurrentHashMap<>();
    private final List<String> calls = new ArrayList<>();
    private HttpServer server;
    private String baseUrl;

    public String start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v2/api/router", this::router);
        server.createContext("/v2/oauth/", this::oauth);
        server.createContext("/uc/oauth2/v1.0/getUserInfo", this::userInfo);
        server.createContext("/h5/qrlogin", this::qrPage);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("[gateway] account gateway at " + baseUrl);
        return baseUrl;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Adds a signed-up account (any well-formed encrypted password signs it in). */
    public void addAccount(String email) {
        account(email);
        System.out.println("[gateway] account " + email + " is signed up");
    }

    /** Marks an e-mail risky: its next sign-in needs the image code. */
    public void markRisky(String email) {
        risky.add(email);
    }

    /**
     * The account's password was changed elsewhere: its sign-ins are refused as a wrong password
     * (until set back to false or a password reset).
     */
    public void setPasswordRefused(String email, boolean refusedNow) {
        if (refusedNow) {
            passwordRefused.add(email);
        } else {
            passwordRefused.remove(email);
        }
    }

    /** The QR codes handed out so far run out, as they do after QR_LIFETIME_MS. */
    public void expireQrCodes() {
        for (Qr qr : qrCodes.values()) {
            qr.created -= QR_LIFETIME_MS + 1;
        }
    }

    /** Revokes every gateway token issued so far: the next call with one answers auth.access-token-illegal. */
    public void revokeGatewayTokens() {
        revokedTokens.addAll(gatewayTokens);
        gatewayTokens.clear();
    }

    /** Every token is answered auth.access-token-illegal, new ones too (until set back to false). */
    public void setTokensRefused(boolean refusedNow) {
        tokensRefused = refusedNow;
    }

    /** The last code mailed to this e-mail (what its owner reads in the mail), or null. */
    public String mailedCode(String email) {
        String code = null;
        for (Map<String, Ticket> tickets : java.util.Arrays.asList(registerTickets, resetTickets)) {
            for (Ticket t : tickets.values()) {
                if (t.email.equals(email)) {
                    code = t.code;
                }
            }
        }
        return code;
    }

    /** The code drawn in the captcha image of this ticket (what the user reads off the screen), or null. */
    public String captchaCode(String ticket) {
        Ticket t = riskTickets.get(ticket);
        return t == null ? null : t.code;
    }

    /** The gateway methods and OAuth paths called so far, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    // ---------------------------------------------------------------- api router

    private void router(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String method = p.getOrDefault("method", "");
        record(method);
        String token = p.getOrDefault("access_token", "");
        JsonObject biz = new JsonObject();
        try {
            if (p.get("biz_content") != null) {
                biz = JsonParser.parseString(p.get("biz_content")).getAsJsonObject();
            }
        } catch (RuntimeException e) {
            reply(ex, fail("isv.invoker-request-error", "biz_content is not a JSON object", null));
            return;
        }
        Map<String, Object> result;
        if (token.isEmpty()) {
            result = fail("isv.missing-token", "access_token is missing", null);
        } else if (tokensRefused || revokedTokens.contains(token) || !gatewayTokens.contains(token) && !accessTokens.containsKey(token)) {
            result = fail("auth.access-token-illegal", "access token is illegal", null);
        } else {
            result = dispatch(method, biz);
        }
        reply(ex, result);
    }

    private synchronized Map<String, Object> dispatch(String method, JsonObject biz) {
        switch (method) {
            case "account.tv.account.login":
                return login(str(biz, "account"), str(biz, "password"));
            case "account.tv.register.verifycode.get":
                return mailCode(str(biz, "account"), true);
            case "account.tv.register":
                return register(str(biz, "code"), str(biz, "password"), str(biz, "ticket"));
            case "account.tv.passwordreset.verifycode.get":
                return mailCode(str(biz, "account"), false);
            case "account.tv.passwordreset":
                return resetPassword(str(biz, "code"), str(biz, "password"), str(biz, "ticket"));
            case "account.tv.login.imagecode.get":
                return imageCode(str(biz, "ticket"), num(biz, "width", 490), num(biz, "height", 90));
            case "account.tv.login.imagecode.verify":
                return verifyImageCode(str(biz, "imageCode"), str(biz, "ticket"));
            case "account.tvh5.login.qrcode":
                return qrCode(num(biz, "type", 1), str(biz, "qrcode"));
            case "account.tv.logout":
                return logout(str(biz, "token"));
            case "account.tv.authtoken":
                return authToken(str(biz, "token"));
            case "user.get.internal":
                return withUser(str(biz, "token"), a -> ok(record(a, false)));
            case "user.get.intenal.tvsdk":
                return withUser(str(biz, "token"), a -> ok(userInfo(a)));
            case "account.tv.token.authlogin":
                return authLogin(str(biz, "token"), str(biz, "packageName"));
            default:
                return fail("isp.api-not-deployed", "no such method: " + method, null);
        }
    }

    private Map<String, Object> login(String email, String password) {
        Account a = accounts.get(email);
        if (a == null) {
            return fail("SERVICE_ACCOUNT_NOT_EXIST", "No account for " + email, null);
        }
        if (risky.contains(email) || refused.getOrDefault(email, 0) >= REFUSED_BEFORE_RISK) {
            Ticket t = new Ticket();
            t.email = email;
            t.password = password;
            t.code = randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 4);
            String id = newId("rt");
            riskTickets.put(id, t);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("ticket", id);
            return fail("SERVICE_LOGIN_RISK_IMAGECODE", "Security check needed", data);
        }
        if (!wellFormedPassword(password) || passwordRefused.contains(email)) {
            refused.merge(email, 1, Integer::sum);
            return fail("FIELD_PWD_WRONG", "Wrong account or password", null);
        }
        refused.remove(email);
        return ok(record(signIn(a), false));
    }

    private Map<String, Object> mailCode(String email, boolean register) {
        if (email.isEmpty()) {
            return fail("FIELD_ACCOUNT_EMPTY", "Account is empty", null);
        }
        if (register == accounts.containsKey(email)) {
            return register ? fail("SERVICE_ACCOUNT_EXIST", "Account already exists", null)
                    : fail("SERVICE_ACCOUNT_NOT_EXIST", "No account for " + email, null);
        }
        Ticket t = new Ticket();
        t.email = email;
        t.code = randomCode("0123456789", 6);
        String id = newId(register ? "reg" : "rst");
        (register ? registerTickets : resetTickets).put(id, t);
        System.out.println("[gateway] mail to " + email + ": your " + (register ? "sign-up" : "password reset")
                + " code is " + t.code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ticket", id);
        data.put("coolingTime", "60");
        return ok(data);
    }

    private Map<String, Object> register(String code, String password, String ticket) {
        Ticket t = registerTickets.get(ticket);
        if (t == null || !t.code.equals(code)) {
            return fail("FIELD_VERIFY_CODE_WRONG", "Wrong verification code", null);
        }
        if (!wellFormedPassword(password)) {
            return fail("FIELD_PWD_FORMAT_WRONG", "Password not readable", null);
        }
        registerTickets.remove(ticket);
        Account a = account(t.email);
        return ok(record(signIn(a), false));
    }

    private Map<String, Object> resetPassword(String code, String password, String ticket) {
        Ticket t = resetTickets.get(ticket);
        if (t == null || !t.code.equals(code)) {
            return fail("FIELD_VERIFY_CODE_WRONG", "Wrong verification code", null);
        }
        if (!wellFormedPassword(password)) {
            return fail("FIELD_PWD_FORMAT_WRONG", "Password not readable", null);
        }
        resetTickets.remove(ticket);
        refused.remove(t.email);
        passwordRefused.remove(t.email);
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> imageCode(String ticket, int width, int height) {
        Ticket t = riskTickets.get(ticket);
        if (t == null) {
            return fail("FIELD_TICKET_INVALID", "Ticket expired", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ticket", ticket);
        data.put("imageCodesByteStr", captcha(t.code, width, height));
        return ok(data);
    }

    private Map<String, Object> verifyImageCode(String imageCode, String ticket) {
        Ticket t = riskTickets.get(ticket);
        if (t == null) {
            return fail("FIELD_TICKET_INVALID", "Ticket expired", null);
        }
        if (!t.code.equalsIgnoreCase(imageCode)) {
            t.code = randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 4);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("ticket", ticket);
            data.put("imageCodesByteStr", captcha(t.code, 490, 90));
            return fail("FIELD_IMAGECODE_WRONG", "Wrong image code", data);
        }
        riskTickets.remove(ticket);
        if (!wellFormedPassword(t.password)) {
            refused.merge(t.email, 1, Integer::sum);
            return fail("FIELD_PWD_WRONG", "Wrong account or password", null);
        }
        risky.remove(t.email);
        refused.remove(t.email);
        return ok(record(signIn(accounts.get(t.email)), false));
    }

    private Map<String, Object> qrCode(int type, String qrcode) {
        if (type == 1) {
            String code = newId("qr");
            Qr qr = new Qr();
            qr.created = System.currentTimeMillis();
            qrCodes.put(code, qr);
            String redirect = baseUrl + "/h5/qrlogin";
            System.out.println("[gateway] QR code waiting for a phone: " + redirect + "?qrcode=" + code);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("qrcode", code);
            data.put("redirectUrl", redirect);
            return ok(data);
        }
        Qr qr = qrCodes.get(qrcode);
        if (qr == null || System.currentTimeMillis() - qr.created > QR_LIFETIME_MS) {
            qrCodes.remove(qrcode);
            return fail("FIELD_QRCODE_EXPIRE", "QR code expired", null);
        }
        if (qr.email == null) {
            return fail("QRCODE_HAS_NOT_LOGIN", "Waiting for the phone", null);
        }
        qrCodes.remove(qrcode);
        return ok(record(signIn(accounts.get(qr.email)), true));
    }

    private Map<String, Object> logout(String token) {
        Account a = userTokens.remove(token);
        if (a == null) {
            return fail("SERVICE_AUTH_TOKEN_INVALID", "Token invalid", null);
        }
        a.token = null;
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> authToken(String token) {
        return withUser(token, a -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token", a.token);
            data.put("expireTime", String.valueOf(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            System.out.println("[gateway] user token " + a.token + " renewed, expireTime " + data.get("expireTime"));
            data.put("authApp", new ArrayList<>(a.authApps));
            return ok(data);
        });
    }

    private Map<String, Object> authLogin(String token, String packageName) {
        return withUser(token, a -> {
            if (!packageName.isEmpty()) {
                a.authApps.add(packageName);
            }
            Map<String, Object> r = ok(null);
            r.put("data", newId("ht"));
            return r;
        });
    }

    private Map<String, Object> withUser(String token, java.util.function.Function<Account, Map<String, Object>> f) {
        Account a = userTokens.get(token);
        return a == null ? fail("SERVICE_AUTH_TOKEN_INVALID", "Token invalid", null) : f.apply(a);
    }

    // ---------------------------------------------------------------- OAuth

    private void oauth(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/v2/oauth/".length());
        record("oauth/" + path);
        Map<String, String> p = params(ex);
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (this) {
            if (path.equals("token")) {
                token(p, r);
            } else if (path.equals("authorize/sdk")) {
                Account a = userTokens.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
                if (a == null) {
                    oauthError(r, "unauthorized", "no signed-in user");
                } else {
                    OAuthGrant g = new OAuthGrant();
                    g.clientId = p.getOrDefault("client_id", "");
                    g.email = a.email;
                    g.scope = p.getOrDefault("scope", "user");
                    String code = newId("ac");
                    authCodes.put(code, g);
                    r.put("code", code);
                    r.put("state", p.getOrDefault("state", ""));
                    r.put("scope", g.scope);
                }
            } else if (path.equals("check_token")) {
                OAuthGrant g = grant(p.get("token"));
                if (g == null) {
                    oauthError(r, "invalid_token", "token is not valid");
                } else {
                    r.put("client_id", g.clientId);
                    r.put("scope", g.scope);
                    r.put("exp", g.expires / 1000);
                }
            } else {
                oauthError(r, "invalid_request", "no such path");
            }
        }
        reply(ex, r);
    }

    private void token(Map<String, String> p, Map<String, Object> r) {
        String grantType = p.getOrDefault("grant_type", "");
        OAuthGrant g;
        if (grantType.equals("client_credentials")) {
            String token = newId("gt");
            gatewayTokens.add(token);
            r.put("access_token", token);
            r.put("token_type", "bearer");
            r.put("expires_in", 7200);
            r.put("scope", "gateway");
            return;
        } else if (grantType.equals("authorization_code")) {
            g = authCodes.remove(p.getOrDefault("code", ""));
            if (g != null && !g.clientId.isEmpty() && !g.clientId.equals(p.getOrDefault("client_id", ""))) {
                g = null;
            }
        } else if (grantType.equals("refresh_token")) {
            g = refreshTokens.remove(p.getOrDefault("refresh_token", ""));
        } else {
            oauthError(r, "unsupported_grant_type", "grant_type " + grantType);
            return;
        }
        if (g == null) {
            oauthError(r, "invalid_grant", "code or refresh token is not valid");
            return;
        }
        g.expires = System.currentTimeMillis() + 7200 * 1000L;
        String access = newId("at");
        String refresh = newId("rf");
        accessTokens.put(access, g);
        refreshTokens.put(refresh, g);
        System.out.println("[gateway] access token " + access + " issued to client " + g.clientId + " for " + g.email);
        r.put("access_token", access);
        r.put("token_type", "bearer");
        r.put("expires_in", 7200);
        r.put("refresh_token", refresh);
        r.put("scope", g.scope);
    }

    private void userInfo(HttpExchange ex) throws IOException {
        record("uc/getUserInfo");
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, Object> r = new LinkedHashMap<>();
        String token = "";
        try {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            token = str(o, "access_token");
        } catch (RuntimeException ignored) {
            // no JSON body: the token check below answers
        }
        synchronized (this) {
            OAuthGrant g = grant(token);
            if (g == null) {
                oauthError(r, "invalid_token", "token is not valid");
            } else {
                r.putAll(userInfo(accounts.get(g.email)));
            }
        }
        reply(ex, r);
    }

    private OAuthGrant grant(String accessToken) {
        OAuthGrant g = accessToken == null ? null : accessTokens.get(accessToken);
        return g != null && g.expires > System.currentTimeMillis() ? g : null;
    }

    private static void oauthError(Map<String, Object> r, String error, String description) {
        r.put("error", error);
        r.put("error_description", description);
    }

    // ---------------------------------------------------------------- the phone's QR page

    private void qrPage(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String message;
        synchronized (this) {
            Qr qr = qrCodes.get(p.getOrDefault("qrcode", ""));
            String email = p.getOrDefault("email", accounts.isEmpty() ? "" : accounts.keySet().iterator().next());
            if (qr == null) {
                message = "This QR code has expired.";
            } else if (!accounts.containsKey(email)) {
                message = "No account to sign in with (add &email=... of a signed-up account).";
            } else {
                qr.email = email;
                message = "Signed in on the TV as " + email + ".";
                System.out.println("[gateway] phone confirmed QR code " + p.get("qrcode") + " for " + email);
            }
        }
        byte[] html = ("<html><body><p>" + message.replace("<", "&lt;") + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, html.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(html);
        }
    }

    // ---------------------------------------------------------------- helpers

    private Account account(String email) {
        return accounts.computeIfAbsent(email, e -> {
            Account a = new Account();
            a.email = e;
            a.userId = String.valueOf(100000 + accounts.size());
            a.openId = newId("op");
            a.userName = e.contains("@") ? e.substring(0, e.indexOf('@')) : e;
            a.createTime = System.currentTimeMillis();
            return a;
        });
    }

    private Account signIn(Account a) {
        if (a.token == null) {
            a.token = newId("ut");
            userTokens.put(a.token, a);
        }
        return a;
    }

    private Map<String, Object> record(Account a, boolean qr) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("userId", a.userId);
        d.put("openId", a.openId);
        d.put("email", a.email);
        d.put("encodeEmail", a.email);
        d.put("userName", a.userName);
        d.put("encodeUserName", a.userName);
        d.put("avatar", "");
        d.put("token", a.token);
        d.put("tokenValidTime", String.valueOf(System.currentTimeMillis()));
        d.put("expireTime", String.valueOf(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        d.put("emailVerified", "1");
        d.put("createTime", String.valueOf(a.createTime));
        if (qr) {
            d.put("type", "2");
        }
        return d;
    }

    private static Map<String, Object> userInfo(Account a) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("openId", a.openId);
        d.put("userName", a.userName);
        d.put("email", a.email);
        d.put("avatar", "");
        return d;
    }

    /** RSA-1024 ciphertext in Base64 (line breaks allowed) is 128 bytes. */
    private static boolean wellFormedPassword(String password) {
        try {
            return Base64.getMimeDecoder().decode(password).length == 128;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String captcha(String code, int width, int height) {
        width = Math.max(width, 60);
        height = Math.max(height, 20);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x999999));
        for (int x = 0; x < width; x += 12) {
            g.drawLine(x, 0, x + height / 2, height);
        }
        g.setColor(new Color(0x202040));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, height * 2 / 3));
        g.drawString(code, width / 10, height * 3 / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private String randomCode(String alphabet, int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return b.toString();
    }

    private static String newId(String prefix) {
        return prefix + "-" + UUID.randomUUID().toString().replace("-", "");
    }

    private synchronized void record(String call) {
        calls.add(call);
    }

    private static Map<String, Object> ok(Map<String, Object> data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ret", "1");
        r.put("errCode", "");
        r.put("errMsg", "");
        r.put("data", data);
        return r;
    }

    private static Map<String, Object> fail(String errCode, String errMsg, Map<String, Object> data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ret", "0");
        r.put("errCode", errCode);
        r.put("errMsg", errMsg);
        r.put("data", data);
        return r;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key, int fallback) {
        try {
            return o.has(key) ? o.get(key).getAsInt() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void reply(HttpExchange ex, Map<String, Object> result) throws IOException {
        byte[] body = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
