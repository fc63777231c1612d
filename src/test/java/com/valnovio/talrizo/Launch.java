package com.valnovio.talrizo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileWriter;
import java.io.PrintWriter;

import stubserver.LocalServer;

/**
 * The start command (README): runs the program from its launcher activity under Robolectric,
 * against the local server stand-in, and prints each screen. Not a test: surefire runs it only
 * when named, `mvn -q -Dtest=Launch test`.
 *
 * -Dlaunch.ms=6000        simulated time the program runs before the first print
 * -Dlaunch.user=ACCOUNT:PASSWORD   start with a stored user: consent given and the login stored
 *                         as an earlier run leaves it (AppHost.storeUser), e.g. 13800000001:coach123
 * -Dlaunch.taps="STEP;STEP..."   after the first print, one step at a time, each followed by
 *                         launch.step ms (default 2000) and a print: "id:NAME" ("id:NAME#2" the
 *                         second shown) or a shown text taps the view (a disabled one takes no tap);
 *                         "type:id:NAME=TEXT" (or "type:TEXT=VALUE") fills a text field;
 *                         "code:id:NAME=ACCOUNT" fills it with the last code the local server sent
 *                         to ACCOUNT; "open:URL" opens a link from outside (as another app or a QR code
 *                         hands it to the system); "back"; "wait:MS"; "id:NAME/3" taps the third view
 *                         listed under it; "drag:id:NAME=DX,DY" drags the view by DX,DY pixels as a
 *                         finger; "push:JSON" a push message from the push server
 * -Dlaunch.photos=PATH,PATH   files copied into the device's camera folder (DCIM/Camera) first
 * -Dlaunch.out=target/launch.txt   where the prints also go (surefire keeps the console for itself)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launch.ConsentedEarlier.class, shadows = AppHost.DeviceBack.class)
public class Launch {

    /**
     * The app on a device where its user agreed to the terms in an earlier run (launch.user): the
     * stored consent is there when the app starts, so it starts the push SDK as it does there.
     */
    public static class ConsentedEarlier extends com.valnovio.talrizo.app.BaseApplication {
        @Override
        public void onCreate() {
            if (!System.getProperty("launch.user", "").isEmpty()) {
                com.talrizo.core.app.AppManager.getInstance().init(this).agreePrivacy(true);
            }
            super.onCreate();
        }
    }

    private PrintWriter out;

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
        out = new PrintWriter(new FileWriter(System.getProperty("launch.out", "target/launch.txt")), true);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
        if (out != null) {
            out.close();
        }
    }

    private void print(String s) {
        System.out.print(s);
        out.print(s);
        out.flush();
    }

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        String user = System.getProperty("launch.user", "");
        if (!user.isEmpty()) {
            host.storeUser(user.substring(0, user.indexOf(':')), user.substring(user.indexOf(':') + 1));
        }
        // photos on the device (its camera folder), for the screens that pick one
        for (String photo : System.getProperty("launch.photos", "").split(",")) {
            if (!photo.trim().isEmpty()) {
                java.io.File camera = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera");
                camera.mkdirs();
                java.nio.file.Files.copy(java.nio.file.Paths.get(photo.trim()), new java.io.File(camera, new java.io.File(photo.trim()).getName()).toPath());
            }
        }
        // every change of activity or fragments is shown as it happens, the whole screen after each step
        final String[] shown = {""};
        host.onStep = () -> {
            if (host.top() != null && !host.title().equals(shown[0])) {
                shown[0] = host.title();
                print("[now] " + shown[0].substring(3) + "\n");
            }
        };
        host.launch();
        host.run(Long.getLong("launch.ms", 6000));
        print(host.screen());
        long step = Long.getLong("launch.step", 2000);
        for (String s : System.getProperty("launch.taps", "").split(";")) {
            s = s.trim();
            if (s.isEmpty()) {
                continue;
            }
            print("[step] " + s + "\n");
            if (s.equals("back")) {
                host.back();
            } else if (s.startsWith("wait:")) {
                host.run(Long.parseLong(s.substring(5)));
                print(host.screen());
                continue;
            } else if (s.startsWith("open:")) {
                host.open(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(s.substring(5))));
            } else if (s.startsWith("drag:")) {
                String[] by = s.substring(s.lastIndexOf('=') + 1).split(",");
                host.drag(s.substring(5, s.lastIndexOf('=')), Integer.parseInt(by[0].trim()), Integer.parseInt(by[1].trim()));
            } else if (s.startsWith("push:")) {
                com.igexin.sdk.PushManager.getInstance().receive(host.app, s.substring(5));
            } else if (s.startsWith("type:")) {
                int eq = s.lastIndexOf('=');
                host.type(s.substring(5, eq), s.substring(eq + 1));
            } else if (s.startsWith("code:")) {
                int eq = s.lastIndexOf('=');
                String code = LocalServer.lastCode(s.substring(eq + 1));
                if (code == null) {
                    throw new IllegalStateException("the local server sent no code to " + s.substring(eq + 1));
                }
                host.type(s.substring(5, eq), code);
            } else if (!host.tap(s)) {
                print("[disabled] the tap does nothing\n");
            }
            host.run(step);
            print(host.screen());
        }
    }
}
