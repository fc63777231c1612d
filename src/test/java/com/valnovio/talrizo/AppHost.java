package com.valnovio.talrizo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.auth.request.EmailLoginRequest;
import com.talrizo.core.auth.request.MobileLoginRequest;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.CommonUtils;
import com.valnovio.talrizo.module.FlowUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a run under Robolectric (no app logic): starts activities the way the system
 * would (the launcher's, then every one the app starts, with clear-top/singleTask and results),
 * runs the main looper on the simulated clock while the app's own threads run, finds and taps
 * views by id name or text, and prints the screen as text (Robolectric draws nothing on Arm).
 * Only what a user sees counts: views shown on the window, not on a pager's page beside the one
 * in view; a disabled view prints as such and takes no tap.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** Activities wholly covered by a later one: stopped, as the system does, and restarted when back on top. */
    private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
    private int toastsSeen;
    private final StringBuilder toasts = new StringBuilder();

    /** Called after each step of run() (the launcher prints the screen when it changed). */
    public Runnable onStep;

    public AppHost() {
        signed(app);
        clockNow();
        awaitEarlierQueries();
        // singletons outlive a test: drop the session an earlier one left, so that its late queries carry no stale token
        ContextManager.getInstance().release();
        // a device's shared storage is mounted (the photo screens check it) and holds its public folders (DCIM ...)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // the manifest's content providers, made as the system does when the app's process starts
        try {
            PackageInfo withProviders = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
            for (android.content.pm.ProviderInfo p : withProviders.providers == null ? new android.content.pm.ProviderInfo[0] : withProviders.providers) {
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class))
                        .create(app.getPackageManager().resolveContentProvider(p.authority, android.content.pm.PackageManager.GET_META_DATA));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An installed package is signed: Robolectric's own package info has no signature (requests carry its hash). */
    public static void signed(Application app) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.signatures == null) {
            info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x03, 0x02, 0x01, 0x00})};
        }
        soundsPlay();
    }

    /**
     * Robolectric's MediaPlayer plays no data source it was not told about: every clip the app plays
     * (its silent voice and sound clips) lasts 100 ms, so the players report their end as on a device.
     */
    public static void soundsPlay() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * The device's clock reads the real date and time: Android's own date calls (DateUtils.isToday)
     * read the looper's clock, which Robolectric starts near 1970, while the app reads the real one.
     */
    public static void clockNow() {
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * Starts the local server stand-in on 18080, the port of server.xml's "Local" entry. Another
     * run on this machine may hold the port for a while: waits up to five minutes for it.
     */
    public static void startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                stubserver.LocalServer.start(18080);
                return;
            } catch (java.net.BindException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, as the home screen does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        start(intent, -1);
        return top();
    }

    /** An intent from outside the app (a link, a push): the system starts what it resolves to. */
    public Activity open(Intent intent) {
        start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
        return top();
    }

    /**
     * What a previous run leaves behind once the user agreed to the terms and logged in: the
     * consent marker and the user and token the login stores (as LoginManager does), from the app's
     * own login request; the rest of that run (its start-up) is gone with its process.
     */
    public void storeUser(String account, String password) {
        AppManager.getInstance().agreePrivacy(true);
        FlowUtil.initApp(app);
        final boolean[] done = {false};
        String md5 = CommonUtils.getMD5(password);
        ActionTask.execute(CommonUtils.isEmailAddress(account) ? new EmailLoginRequest(app, account, md5) : new MobileLoginRequest(app, account, md5),
                UserResponseBean.class, (request, response, bean) -> {
                    if (ResponseBean.isSuccess(bean)) {
                        ContextManager.getInstance().setToken(bean.getUser().getToken());
                        ContextManager.getInstance().setUser(bean.getUser());
                        ContextManager.getInstance().store(app);
                    }
                    done[0] = true;
                });
        for (int i = 0; i < 150 && !done[0]; i++) {
            run(100);
        }
        if (!ContextManager.getInstance().isLoggedIn()) {
            throw new IllegalStateException("no login for " + account + " on the local server");
        }
    }

    /**
     * Queries an earlier test sent with its token may still run on the request pool; reaching the next test's server,
     * they get -999, which logs that test's user out. Let them end first, while no server answers them.
     */
    static void awaitEarlierQueries() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 10000; pool.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the main looper for ms, following every activity start and finish. The looper's clock
     * is kept in step with the real one: the app times some waits with handler delays (the
     * looper's clock) and others with System.currentTimeMillis on its own threads (the real one).
     */
    public void run(long ms) {
        long step = 20;
        long start = System.nanoTime();
        for (long t = 0; t < ms; t += step) {
            noteToasts();
            if (onStep != null) {
                onStep.run();
            }
            long ahead = t + step - (System.nanoTime() - start) / 1000000;
            if (ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // up to the real clock: the time a step's own work took is not lost
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, System.currentTimeMillis() - android.os.SystemClock.uptimeMillis())));
            for (View root : roots()) {
                frame(root);
                if (root.isDirty()) {
                    draw(root);
                }
            }
            noteToasts();
            follow();
        }
    }

    /** The scroll part of a drawn frame (Robolectric draws none): a pager's page change moves on and ends. */
    private static void frame(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            v.computeScroll();
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                frame(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Notes each show of a toast since the last look, with the text it had (the app reuses one Toast). */
    private void noteToasts() {
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            String text = ShadowToast.getTextOfLatestToast();
            if (text == null && ShadowToast.getLatestToast().getView() != null) {
                // a toast with its own view: the words shown in it
                StringBuilder words = new StringBuilder();
                texts(ShadowToast.getLatestToast().getView(), words);
                text = words.toString().trim();
            }
            toasts.append("-- toast \"").append(text).append("\"\n");
        }
    }

    /** The words a view and its shown children hold. */
    private static void texts(View v, StringBuilder words) {
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                words.append(' ').append(((TextView) v).getText());
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), words);
            }
        }
    }

    /** Runs until the top activity is of the given class, or ms of simulated time have passed. */
    public boolean runUntil(Class<? extends Activity> cls, long ms) {
        for (long t = 0; t < ms; t += 200) {
            if (cls.isInstance(top())) {
                return true;
            }
            run(200);
        }
        return cls.isInstance(top());
    }

    /** Runs until a view matching key (as find) is shown, or ms of simulated time have passed. */
    public boolean runUntilShown(String key, long ms) {
        for (long t = 0; t < ms && find(key) == null; t += 200) {
            run(200);
        }
        return find(key) != null;
    }

    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowActivity.IntentForResult next = top() != null ? shadowOf(top()).getNextStartedActivityForResult() : null;
            Intent plain = next == null && top() == null ? shadowOf(app).getNextStartedActivity() : null;
            if (next != null) {
                // Robolectric logs each start twice (started, and started for a result): the twin goes too,
                // or it comes back when the last screen closes
                shadowOf(app).getNextStartedActivity();
            }
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
                allow(next);
                changed = true;
            } else if (next != null || plain != null) {
                start(next != null ? next.intent : plain, next != null ? next.requestCode : -1);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    ActivityController<? extends Activity> c = stack.remove(i);
                    // its windows go with it: a dialog it left shown is gone
                    for (Dialog d : ShadowDialog.getShownDialogs()) {
                        if (d.isShowing() && owner(d.getContext()) == a) {
                            d.dismiss();
                        }
                    }
                    int requestCode = requestCodes.remove(i);
                    try {
                        if (!stopped.remove(c)) {
                            c.pause().stop();
                        }
                        c.destroy();
                    } catch (RuntimeException ignored) {
                        // already past these states
                    }
                    if (requestCode >= 0 && i > 0) {
                        ShadowActivity finished = shadowOf(a);
                        shadowOf(stack.get(i - 1).get()).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
                    }
                    if (i == stack.size() && i > 0) {
                        if (stopped.remove(stack.get(i - 1))) {
                            stack.get(i - 1).restart();
                        }
                        stack.get(i - 1).resume();
                    }
                    changed = true;
                    break;
                }
            }
        }
    }

    /** The system's permission prompt: the user allows what the app asks for, and the app gets the answer. */
    private void allow(ShadowActivity.IntentForResult request) {
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(app).grantPermissions(names);
        System.out.println("[host] permission allowed: " + java.util.Arrays.toString(names));
        top().onRequestPermissionsResult(request.requestCode, names, new int[names.length]);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                if (requestCode >= 0 && pickPhoto(intent, requestCode)) {
                    return;
                }
                System.out.println("[host] no activity for " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        Class<? extends Activity> cls;
        int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            launchMode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (Exception e) {
            System.out.println("[host] cannot start " + component.getClassName() + ": " + e);
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                c.get().finish();
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) && cls.isInstance(top())) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.getClass() == cls && !a.isFinishing()) {
                    boolean reuse = launchMode != ActivityInfo.LAUNCH_MULTIPLE || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
                    for (int j = stack.size() - 1; j > i; j--) {
                        stack.get(j).get().finish();
                    }
                    if (reuse) {
                        stack.get(i).newIntent(intent);
                        return;
                    }
                    a.finish();
                    break;
                }
            }
        }
        ActivityController<? extends Activity> below = top() != null && !top().isFinishing() ? stack.get(stack.size() - 1) : null;
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (requestCode >= 0 && top() != null) {
            // started for a result: it knows its caller, as the system tells it
            shadowOf(controller.get()).setCallingActivity(top().getComponentName());
        }
        stack.add(controller);
        requestCodes.add(requestCode);
        controller.setup();
        android.content.res.TypedArray style = controller.get().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        if (below != null && !style.getBoolean(0, false) && !style.getBoolean(1, false) && !controller.get().isFinishing()) {
            below.stop();
            stopped.add(below);
        }
        style.recycle();
    }

    /** The system's photo picker (an album the app asks for a result): the user picks the first photo of the camera folder (launch.photos). */
    private boolean pickPhoto(Intent intent, int requestCode) {
        if (!Intent.ACTION_PICK.equals(intent.getAction()) && !Intent.ACTION_GET_CONTENT.equals(intent.getAction())
                || intent.getType() == null || !intent.getType().startsWith("image/") || top() == null) {
            return false;
        }
        java.io.File[] photos = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera").listFiles();
        if (photos == null || photos.length == 0) {
            return false;
        }
        java.util.Arrays.sort(photos);
        System.out.println("[host] photo picked: " + photos[0].getName());
        shadowOf(top()).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photos[0])));
        return true;
    }

    private static Context owner(Context c) {
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper && ((android.content.ContextWrapper) c).getBaseContext() != c) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    /** Taps the "my" tab of the home screen: the start-up billboard comes over it once its image is in, and back closes it. */
    public void openMyTab() {
        tap("id:tab3");
        run(1000);
        if (title().contains("BillBoardActivity")) {
            back();
            run(500);
        }
    }

    /**
     * Back as on a device: the framework's onBackPressed (what no callback or override of the screen
     * takes) ends in the screen's own finish(); Robolectric's marks it finished without calling it.
     */
    @org.robolectric.annotation.Implements(Activity.class)
    public static class DeviceBack extends ShadowActivity {
        @org.robolectric.annotation.RealObject
        private Activity real;

        @org.robolectric.annotation.Implementation
        protected void onBackPressed() {
            real.finishAfterTransition();
        }
    }

    /** Presses back: a popup menu or a dialog shown over the screen takes it first (a cancelable one closes), else the top activity. */
    public void back() {
        if (popup() != null) {
            popup().dismiss();
            return;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                dialogs.get(i).onBackPressed();
                return;
            }
        }
        if (top() != null) {
            top().onBackPressed();
        }
    }

    /**
     * "id:name" finds the first shown view with that resource id name, "id:name#2" the second (in
     * the print's order); anything else by text (whole text, else contained).
     */
    public View find(String key) {
        int slash = key.lastIndexOf('/');
        if (key.startsWith("id:") && key.substring(slash + 1).matches("[0-9]+")) {
            int n = Integer.parseInt(key.substring(slash + 1));
            List<View> listed = new ArrayList<>();
            under(find(key.substring(0, slash)), listed);
            return listed.size() < n ? null : listed.get(n - 1);
        }
        int n = 1;
        int hash = key.lastIndexOf('#');
        if (key.startsWith("id:") && key.substring(hash + 1).matches("[0-9]+")) {
            n = Integer.parseInt(key.substring(hash + 1));
            key = key.substring(0, hash);
        }
        List<View> roots = roots();
        for (int pass = 0; pass < 2; pass++) {
            List<View> found = new ArrayList<>();
            for (View root : roots) {
                find(root, key, pass == 1, found);
            }
            if (found.size() >= n) {
                return found.get(n - 1);
            }
        }
        return null;
    }

    /** Adds the views the print lists under v (print order) to listed: "id:NAME/3" is the third of them. */
    private static void under(View v, List<View> listed) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            if (seen(child)) {
                if (listed(child)) {
                    listed.add(child);
                }
                under(child, listed);
            }
        }
    }

    /**
     * A finger's drag on the shown view: down at its centre on the screen, ten moves 20 ms apart
     * to dx,dy pixels further, up (a quick one flings on); its window takes them as from the screen.
     */
    public void drag(String key, int dx, int dy) {
        View v = find(key);
        if (v == null) {
            throw new IllegalStateException("nothing shown matches \"" + key + "\"\n" + screen());
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE,
                    at[0] + v.getWidth() / 2f + dx * Math.min(i, 10) / 10f, at[1] + v.getHeight() / 2f + dy * Math.min(i, 10) / 10f, 0);
            e.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
            if (i < 11) {
                run(20);
            }
        }
    }

    /** The popup menu on screen (its rows are no views Robolectric shows), or null. */
    private static android.widget.PopupMenu popup() {
        android.widget.PopupMenu m = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        return m != null && shadowOf(m).isShowing() ? m : null;
    }

    /** Taps the view or the nearest parent that takes a click; false when that one is disabled (nothing happens). */
    public boolean tap(String key) {
        android.widget.PopupMenu menu = popup();
        for (int i = 0; menu != null && i < menu.getMenu().size(); i++) {
            if (key.contentEquals(menu.getMenu().getItem(i).getTitle())) {
                // a row of the popup menu: its listener takes it, and the menu closes
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                menu.dismiss();
                return true;
            }
        }
        View v = find(key);
        if (v == null) {
            throw new IllegalStateException("nothing shown matches \"" + key + "\"\n" + screen());
        }
        View clickable = v;
        while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
            if (clickable.getParent() instanceof AdapterView) {
                // a row of a list (a dialog's too): the list takes the tap as an item click
                AdapterView<?> list = (AdapterView<?>) clickable.getParent();
                int position = list.getPositionForView(clickable);
                if (!clickable.isEnabled() || !list.isEnabled()) {
                    return false;
                }
                list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
                return true;
            }
            clickable = (View) clickable.getParent();
        }
        View target = clickable.hasOnClickListeners() ? clickable : v;
        if (!target.isEnabled() || !v.isEnabled() && v.isClickable()) {
            return false;
        }
        target.performClick();
        return true;
    }

    public void type(String key, String text) {
        View v = find(key);
        if (!(v instanceof EditText)) {
            throw new IllegalStateException("no text field matches \"" + key + "\"\n" + screen());
        }
        ((EditText) v).setText(text);
        // as after typing, the cursor stands after the last word (what the app inserts at it follows them)
        ((EditText) v).setSelection(((EditText) v).length());
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).getWindow() != null) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    private void find(View v, String key, boolean contains, List<View> found) {
        if (!seen(v)) {
            return;
        }
        if (key.startsWith("id:")) {
            if (key.substring(3).equals(idName(v))) {
                found.add(v);
            }
        } else if (v instanceof TextView) {
            String text = String.valueOf(((TextView) v).getText()).trim();
            if (contains ? text.contains(key) : text.equals(key)) {
                found.add(v);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                find(g.getChildAt(i), key, contains, found);
            }
        }
    }

    /** Shown up to the window, and not a pager's page that lies wholly beside the one in view. */
    private static boolean seen(View v) {
        if (!v.isShown()) {
            return false;
        }
        if (v.getParent() instanceof ViewPager) {
            ViewPager pager = (ViewPager) v.getParent();
            return v.getRight() > pager.getScrollX() && v.getLeft() < pager.getScrollX() + pager.getWidth();
        }
        return true;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() == 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The top activity and its fragments, e.g. to tell when the screen changed. */
    public String title() {
        Activity a = top();
        StringBuilder b = new StringBuilder("== ").append(a == null ? "(no activity)" : a.getClass().getName());
        if (a instanceof FragmentActivity) {
            List<String> names = new ArrayList<>();
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f.isAdded()) {
                    names.add(f.getClass().getSimpleName());
                }
            }
            b.append("  fragments ").append(names);
        }
        return b.toString();
    }

    /** The screen as text: activity, its fragments, shown dialogs, the shown views with ids or texts, each toast shown since. */
    public String screen() {
        Activity a = top();
        StringBuilder b = new StringBuilder(title()).append('\n');
        for (View root : roots()) {
            draw(root);
            if (a == null || root != a.getWindow().getDecorView()) {
                b.append("-- dialog\n");
            }
            print(root, 1, b);
        }
        if (popup() != null) {
            b.append("-- popup menu\n");
            for (int i = 0; i < popup().getMenu().size(); i++) {
                b.append("  \"").append(popup().getMenu().getItem(i).getTitle()).append("\" [tap]\n");
            }
        }
        noteToasts();
        b.append(toasts);
        toasts.setLength(0);
        return b.toString();
    }

    /** Draws the window as a device's frame does (Robolectric draws none): a view that sets its value while drawing (a ruler) shows it. */
    private static void draw(View root) {
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        }
    }

    /** A view the print lists: one with an id (not the frame's own), a text or hint, or a click listener. */
    private static boolean listed(View v) {
        String id = idName(v);
        return id != null && !id.startsWith("action_") && !"content".equals(id) || v instanceof TextView && String.valueOf(((TextView) v).getText()).trim().length() > 0
                || v instanceof EditText && ((EditText) v).getHint() != null && ((EditText) v).getHint().length() > 0 || v.hasOnClickListeners();
    }

    private void print(View v, int depth, StringBuilder b) {
        if (!seen(v)) {
            return;
        }
        String id = idName(v);
        String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()).trim() : "";
        String hint = v instanceof EditText && ((EditText) v).getHint() != null ? ((EditText) v).getHint().toString() : "";
        boolean shown = listed(v);
        if (shown) {
            for (int i = 0; i < depth; i++) {
                b.append("  ");
            }
            b.append(v.getClass().getSimpleName());
            if (id != null) {
                b.append(" #").append(id);
            }
            if (!text.isEmpty()) {
                b.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            if (!hint.isEmpty()) {
                b.append(" hint=\"").append(hint).append('"');
            }
            if (v.hasOnClickListeners()) {
                b.append(" [tap]");
            }
            if (v.isSelected()) {
                b.append(" [selected]");
            }
            if (v instanceof android.widget.Checkable && ((android.widget.Checkable) v).isChecked()) {
                b.append(" [checked]");
            }
            if (!v.isEnabled()) {
                b.append(" [disabled]");
            }
            b.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), shown ? depth + 1 : depth, b);
            }
        }
    }
}
