/*
 * Stand-in for switching on the TV and opening the app from its home screen: the start launcher
 * (README "Start"), run under Robolectric with `mvn -q test -Pstart -Dstart.keys=...`. It opens
 * the app's launcher activity (or -Dstart.activity=<class or intent action> with
 * -Dstart.extras=k=v,...), then plays the steps of -Dstart.keys one by one: a remote key name
 * (DPAD_DOWN, DPAD_CENTER, BACK ...), text:<typed text>, wait:<ms>, push (delivers -Dstart.push),
 * code:<e-mail> and captcha (the user types the code read in the mail or off the screen), launch and
 * launch:<class or intent action> (the home screen opens the app again),
 * push:[.x.Service:][spt:|command:]<message>, client (a client app of AuthSdk, type -Dstart.client),
 * gettoken[:<token type>] and invalidatetoken (another app and the account manager), jobs (the
 * system's clock passes and due jobs run). Commas inside {...} stay in their step.
 * After each step host.Tv prints the screen and writes start/NN.png. The host's part only.
 */
package host;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Tv.SCREEN, shadows = {Tv.Accounts.class, Tv.Places.class, Tv.Back.class, Tv.Device.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {

    @Test
    public void start() throws Exception {
        Tv tv = new Tv();
        tv.denyPermissions = Boolean.parseBoolean(prop("start.deny"));
        tv.pngDir = new File(prop("start.out").isEmpty() ? "target/start" : prop("start.out"));
        File[] old = tv.pngDir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        String push = prop("start.push");
        String client = prop("start.client");
        List<String> steps = steps(prop("start.keys"));
        if (!prop("start.text").isEmpty()) {
            steps.add("text:" + prop("start.text"));
        }
        if (!push.isEmpty() && !steps.contains("push")) {
            steps.add(0, "push");
        }
        if (!client.isEmpty() && !steps.contains("client")) {
            steps.add(0, "client");
        }
        tv.start();
        // a signed-up account to sign in with (any password); -Dstart.account names another
        tv.gateway.addAccount(prop("start.account").isEmpty() ? "tv.user@example.com" : prop("start.account"));
        if (!prop("start.risky").isEmpty()) {
            tv.gateway.markRisky(prop("start.risky"));
        }
        AlbumServer.empty = prop("start.album").equals("empty");
        AlbumServer.failing = prop("start.album").equals("failing");
        try {
            if (prop("start.activity").isEmpty()) {
                tv.launch();
            } else {
                tv.launch(prop("start.activity"), extras(prop("start.extras")));
            }
            tv.show("start");
            for (String step : steps) {
                if (step.startsWith("text:")) {
                    tv.text(step.substring(5));
                } else if (step.startsWith("wait:")) {
                    tv.pause(Long.parseLong(step.substring(5)));
                } else if (step.equals("push")) {
                    tv.push(push);
                } else if (step.startsWith("code:")) {
                    read(tv, tv.gateway.mailedCode(step.substring(5)));
                } else if (step.equals("captcha")) {
                    // the image shows the code the gateway drew for the screen's ticket
                    read(tv, tv.gateway.captchaCode(tv.top().getIntent().getStringExtra("ticket")));
                } else if (step.equals("launch")) {
                    tv.launch();
                } else if (step.startsWith("launch:")) {
                    tv.launch(step.substring(7), extras(""));
                } else if (step.startsWith("push:")) {
                    push(tv, step.substring(5));
                } else if (step.equals("client")) {
                    tv.client(client);
                } else if (step.equals("gettoken") || step.startsWith("gettoken:")) {
                    tv.getToken(step.equals("gettoken") ? "Full access" : step.substring(9));
                } else if (step.equals("invalidatetoken")) {
                    tv.invalidateToken();
                } else if (step.equals("jobs")) {
                    tv.runJobs();
                } else {
                    tv.key(step);
                }
                tv.show(step);
            }
        } finally {
            tv.stop();
        }
    }

    /** The user types a code read elsewhere (the mail, the screen), when there is one. */
    private static void read(Tv tv, String code) {
        if (code == null) {
            System.out.println("[tv] no code to read");
        } else {
            tv.text(code);
        }
    }

    private static String prop(String name) {
        String v = System.getProperty(name, "");
        return v.startsWith("${") ? "" : v.trim();
    }

    /** The steps: split at the commas outside {...}, so that a push's JSON stays whole. */
    private static List<String> steps(String keys) {
        List<String> steps = new ArrayList<>();
        int depth = 0;
        int from = 0;
        for (int i = 0; i <= keys.length(); i++) {
            char c = i < keys.length() ? keys.charAt(i) : ',';
            depth += c == '{' ? 1 : c == '}' ? -1 : 0;
            if (c == ',' && (depth <= 0 || i == keys.length())) {
                if (!keys.substring(from, i).trim().isEmpty()) {
                    steps.add(keys.substring(from, i).trim());
                }
                from = i + 1;
            }
        }
        return steps;
    }

    /** push:[.x.Service:][spt:|command:]<message>: to that push service (AppPushMessageService when none). */
    private static void push(Tv tv, String s) {
        String service = null;
        String type = null;
        if (s.startsWith(".")) {
            service = s.substring(0, s.indexOf(':'));
            s = s.substring(service.length() + 1);
        }
        for (String kind : new String[] {"spt", "command"}) {
            if (s.startsWith(kind + ":")) {
                type = kind;
                s = s.substring(kind.length() + 1);
            }
        }
        tv.push(service, type, s);
    }

    private static Map<String, String> extras(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : s.split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                m.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
            }
        }
        return m;
    }
}
