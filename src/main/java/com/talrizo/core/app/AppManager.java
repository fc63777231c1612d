/*
 * Process-wide registry of the app's state: the AppEnvironment passed to init, the activities that
 * callers push and pop with addActivity and removeActivity, a cached channel name and a
 * privacy-consent flag kept as a marker file. Most getters fall back to a default or null while no
 * environment is set, so init should run before anything that needs the application context. The
 * activity list is treated as a stack: the last added entry is the top, and getActivityByDeep
 * counts down from it. exitApp combines finishing every tracked activity with killing the process
 * unless a run service was flagged alive.
 */
package com.talrizo.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.talrizo.core.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * Holds entries in the order addActivity was called, so the last element counts as the top;
     * nothing here synchronizes access to it.
     */
    private List<Activity> activities = new ArrayList<Activity>();

    private AppEnvironment environment;

    private String channel;

    private boolean inFront;

    private boolean serviceAlive;


    /**
     * Reads a manifest meta-data entry through the shared instance; any failure, such as no
     * environment yet or a missing key (get returns null and toString throws), yields null.
     */
    public static String getApplicationInfoMetaValue(String key) {
        try {
            Context context = getInstance().getAppContext();
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key).toString();
        } catch (Exception e) {
        }
        return null;
    }

    public void addActivity(Activity activity) {
        this.activities.add(activity);
    }

    /**
     * In-memory cache of consent; only hasAgreedPrivacy sets it to true, after finding the marker
     * file.
     */
    boolean privacyAgreed = false;

    /**
     * Agreeing writes an empty marker file but leaves the flag as it is, so the next
     * hasAgreedPrivacy call picks it up; refusing clears both the flag and the file.
     */
    public void agreePrivacy(boolean agree) {
        if (agree) {
            FileUtil.save(new File(getAppContext().getFilesDir(), "agreePrivacy"), new byte[]{});
        } else {
            this.privacyAgreed = false;
            FileUtil.deleteFileByPath(new File(getAppContext().getFilesDir(), "agreePrivacy").getAbsolutePath());
        }
    }

    public void finishAllActivities() {
        // Works on a copy so removeActivity calls made while activities finish cannot change the
        // list being walked.
        List<Activity> list = new ArrayList<Activity>();
        list.addAll(activities);
        for (Activity activity : list) {
            activity.finish();
        }
    }

    public AppEnvironment getEnvironment() {
        return this.environment;
    }


    public Context getAppContext() {
        return environment != null ? environment.getApplicationContext() : null;
    }

    public String getChannel() {
        // Looked up once and cached; a failed lookup leaves the field null, so the next call tries
        // again.
        if (this.channel == null) {
            if (this.environment != null) {
                try {
                    this.channel = this.environment.getApplicationContext().getPackageManager().getApplicationInfo(environment.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL").toString();
                } catch (Exception e) {
                }
            }
        }
        return this.channel;
    }

    public String getPlatform() {
        return environment != null ? environment.getPlatform() : "android";
    }

    /**
     * Finishes every tracked activity that is not an instance of any given class; with no classes
     * it finishes all of them, and overridePendingTransition(0, 0) suppresses the exit animation.
     */
    public void finishActivities(Class<?>... classes) {
        try {
            for (Activity a : activities) {
                boolean flag = false;
                for (Class<?> c : classes) {
                    if (c.isInstance(a)) {
                        flag = true;
                        break;
                    }
                }

                if (flag) {
                    continue;
                }

                a.finish();
                a.overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
        }
    }

    public Activity getTopActivity() {
        // With the list [A, B, C] this returns C, and null for an empty list.
        return this.activities.size() > 0 ? this.activities.get(this.activities.size() - 1) : null;
    }

    public Activity getActivityByDeep(int deep) {
        // deep 0 is the top; with [A, B, C], deep 1 returns B and deep 3 returns null because 3 is
        // not less than the size.
        return this.activities.size() > deep ? this.activities.get(this.activities.size() - 1 - deep) : null;
    }

    public String getAppMeta(String key) {
        try {
            return this.environment.getApplicationContext().getPackageManager().getApplicationInfo(environment.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).metaData.get(key).toString();
        } catch (Exception e) {
        }
        return null;
    }

    public List<Activity> getRunningActivities() {
        // Returns a copy, so callers cannot alter the tracked list.
        return new ArrayList<Activity>(this.activities);
    }

    public List<String> getRunningActivityNames() {
        List<String> list = new ArrayList<String>();
        for (Activity a : activities) {
            list.add(a.getClass().getName());
        }
        return list;
    }

    public String getAppVersion() {
        return this.environment != null ? this.environment.getAppVersion() : "";
    }

    /**
     * True as soon as one tracked activity is an instance of one of the classes; with no classes
     * it is false.
     */
    public boolean hasActivity(Class<?>... classes) {
        try {
            for (Activity a : activities) {
                boolean flag = false;
                for (Class<?> c : classes) {
                    if (c.isInstance(a)) {
                        flag = true;
                        break;
                    }
                }

                if (flag) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public String getAppId() {
        return this.environment != null ? this.environment.getAppId() : null;
    }

    /**
     * Returns this for chaining; a channel already cached stays cached after a new environment is
     * set.
     */
    public AppManager init(AppEnvironment environment) {
        if (this.environment != environment) {
            this.environment = environment;
        }
        return this;
    }

    public String getUmengAppKey() {
        return getAppMeta("UMENG_APPKEY");
    }

    /**
     * Needs a non-null application context; once true, the answer stays cached until
     * agreePrivacy(false).
     */
    public boolean hasAgreedPrivacy() {
        if (this.privacyAgreed) {
            return true;
        }
        this.privacyAgreed = FileUtil.isFileExist(new File(getAppContext().getFilesDir(), "agreePrivacy").getAbsolutePath());
        return this.privacyAgreed;
    }

    public boolean isXiaomi() {
        // Compares the cached channel with "mi" ignoring case; a null channel gives false.
        return "mi".equalsIgnoreCase(getChannel());
    }

    public boolean isInFront() {
        return this.inFront;
    }

    /**
     * Closes every screen; the process is ended too unless a run service is alive.
     */
    public void exitApp() {
        finishAllActivities();
        // serviceAlive is whatever setRunServiceAlive last stored.
        if (!this.serviceAlive) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public boolean isDebugMode() {
        return environment != null ? this.environment.isDebugMode() : false;
    }

    public boolean isProduction() {
        return this.environment != null ? environment.isProduction() : false;
    }

    public boolean isServerAuthEnabled() {
        return this.environment != null ? this.environment.userServerToAuth() : false;
    }

    public void removeActivity(Activity activity) {
        this.activities.remove(activity);
    }

    public void setIsInFront(boolean inFront) {
        this.inFront = inFront;
    }

    public synchronized void setRunServiceAlive(boolean alive) {
        this.serviceAlive = alive;
    }
}
