package com.valnovio.talrizo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.AppEnvironment;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.login.LoginManager;
import com.valnovio.talrizo.module.FlowUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.LocalServer;

/**
 * Shared support for the job tests: the local server stand-in on 18080 with fresh state, the app's
 * managers set up as the launch does (FlowUtil.initApp), logged out or logged in as the seed user
 * through LoginManager the way the login screen does; running the main looper until something holds;
 * finding views by id name or visible text. Call stop() in @After.
 */
public final class JobSupport {
    /** The seed user of stubs/server/seed.json. */
    public static final String MOBILE = "13800000001", PASSWORD = "coach123";
    public static final long TIMEOUT_MS = 20000;

    private JobSupport() {
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fresh server, app initialised, nobody logged in. */
    public static Application startLoggedOut() {
        final Application app = context();
        if (!(app instanceof App)) {
            // The manifest names no Application yet: hand AppManager an environment as App would.
            AppManager.getInstance().init(new AppEnvironment() {
                public Context getApplicationContext() { return app; }
                public String getPlatform() { return "android"; }
                public String getAppVersion() { return BuildConfig.VERSION_NAME; }
                public String getAppId() { return BuildConfig.APPLICATION_ID; }
                public boolean isDebugMode() { return true; }
                public boolean isProduction() { return false; }
                public boolean userServerToAuth() { return false; }
                public boolean isTestEnv() { return true; }
            });
        }
        AppHost.signed(app);
        AppHost.clockNow();
        AppHost.awaitEarlierQueries();
        startServer();
        AppHost.soundsPlay();
        // singletons outlive a test: drop any session left by an earlier one
        ContextManager.getInstance().release();
        FlowUtil.initApp(app);
        return app;
    }

    /** Another run on this machine may hold 18080 for a while (it stops the server after each test): wait for it. */
    private static void startServer() {
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            try {
                LocalServer.start(18080);
                return;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("port 18080 stays busy", e);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }
        }
    }

    /** Fresh server, logged in as the seed user (LoginManager.requestLogin, then initResource as SplashActivity.onLogin). */
    public static Application startLoggedIn() {
        Application app = startLoggedOut();
        login(MOBILE, PASSWORD);
        return app;
    }

    /** Logs in through LoginManager and waits for the answer; fails the test when refused. */
    public static UserResponseBean login(String account, String password) {
        final AtomicReference<UserResponseBean> result = new AtomicReference<>();
        final boolean[] done = {false};
        LoginManager.getInstance().requestLogin(context(), account, password, (request, response, bean) -> {
            result.set(bean);
            done[0] = true;
        });
        runUntil("login answered", () -> done[0]);
        assertTrue("login refused: " + (result.get() == null ? null : result.get().getMessage()),
                ResponseBean.isSuccess(result.get()));
        FlowUtil.initResource(context());
        idle();
        return result.get();
    }

    /**
     * What the local server answers to a GET of path (e.g. "/user/getFeedbacks?x=1") sent with the
     * current token: for asserting what the server holds.
     */
    public static String serverAnswer(String path) {
        return serverAnswerAs(ContextManager.getInstance().getToken(), path);
    }

    /** The same, sent as another user (the token from otherUser). */
    public static String serverAnswerAs(String token, String path) {
        String url = "http://127.0.0.1:18080" + path + (path.contains("?") ? "&" : "?") + "token=" + (token == null ? "" : token);
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(url, e);
        }
    }

    /**
     * Makes another account on the server (code, sign-up, nickname) without touching the app's
     * session (password "x1", so JobSupport.login(mobile, "x1") works); returns its user JSON ("id", "token", "username"). Act as it with serverAnswerAs.
     */
    public static org.json.JSONObject otherUser(String mobile, String name) {
        try {
            serverAnswerAs(null, "/user/getVerifyCode?mobile=" + mobile);
            String reply = serverAnswerAs(null, "/user/mobileRegister?mobile=" + mobile + "&password=" + com.talrizo.core.util.CommonUtils.getMD5("x1") + "&code=" + LocalServer.lastCode(mobile));
            org.json.JSONObject user = new org.json.JSONObject(reply).getJSONObject("user");
            serverAnswerAs(user.getString("token"), "/user/update?username=" + java.net.URLEncoder.encode(name, "UTF-8"));
            user.put("username", name);
            return user;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void stop() {
        LocalServer.stop();
        // the app's shared timer outlives the test (static): cancel what this test left on it, so
        // its periodic queries do not reach the next test's server with this test's token
        try {
            java.lang.reflect.Field f = com.talrizo.core.util.TaskScheduler.class.getDeclaredField("timer");
            f.setAccessible(true);
            synchronized (com.talrizo.core.util.TaskScheduler.class) {
                java.util.Timer timer = (java.util.Timer) f.get(null);
                if (timer != null) timer.cancel();
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (background work and the server answer meanwhile) until condition holds,
     * moving the looper's clock on 50 ms a turn so that delayed posts come due; fails after TIMEOUT_MS.
     */
    public static void runUntil(String what, BooleanSupplier condition) {
        runUntil(what, 50, condition);
    }

    /**
     * Runs what is due on the main looper, without moving its clock, until condition holds: for what
     * the app's wall-clock timers (TaskScheduler) do while the looper's delayed posts must wait.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        runUntil(what, 0, condition);
    }

    private static void runUntil(String what, long stepMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(stepMs));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs the main looper until the app starts an activity of this class; returns its intent (the
     * activities started before it are passed over).
     */
    public static Intent runUntilStarted(final Class<? extends Activity> cls) {
        final Intent[] found = {null};
        final long[] giveUp = {System.currentTimeMillis() + TIMEOUT_MS - 100};
        final StringBuilder others = new StringBuilder();
        runUntil(cls.getSimpleName() + " started", () -> {
            Intent it;
            while ((it = Shadows.shadowOf(context()).getNextStartedActivity()) != null) {
                if (it.getComponent() != null && cls.getName().equals(it.getComponent().getClassName())) {
                    found[0] = it;
                    return true;
                }
                others.append(" ").append(it.getComponent());
            }
            if (System.currentTimeMillis() > giveUp[0]) fail(cls.getSimpleName() + " not started; started instead:" + others);
            return false;
        });
        return found[0];
    }

    /** Waits for the app to start an activity of this class (runUntilStarted), then creates and shows it with that intent. */
    public static <T extends Activity> T openStarted(Class<T> cls) {
        return open(cls, runUntilStarted(cls));
    }

    /** Creates, starts and resumes the activity with this intent, and runs what it posts. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = org.robolectric.Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE ...) of the alert dialog shown last. */
    public static void clickDialogButton(int which) {
        idle();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) fail("no alert dialog shown");
        dialog.getButton(which).performClick();
        idle();
    }

    /** The view with this id name (R.id.name) under the activity's window, or null. */
    public static View view(Activity activity, String idName) {
        return view(activity.getWindow().getDecorView(), idName);
    }

    public static View view(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    /**
     * Lays v out at its window's full size (placeholder layouts may wrap a list to 0x0, and a
     * RecyclerView of no size makes no rows); returns v.
     */
    public static View laidOut(View v) {
        View root = v.getRootView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        return v;
    }

    /** The first shown TextView (or button) whose text equals text, or null. */
    public static TextView viewWithText(Activity activity, String text) {
        return viewWithText(activity.getWindow().getDecorView(), text);
    }

    public static TextView viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = viewWithText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
