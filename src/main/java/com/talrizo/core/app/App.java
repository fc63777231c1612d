/*
 * Keeps the running application object in a static field and forwards activity, channel and exit
 * requests to AppManager. currentApp() and getInstance() return null until onCreate has run, and
 * onCreate also registers this instance with AppManager. The platform, version and mode methods of
 * AppEnvironment are left to subclasses.
 */
package com.talrizo.core.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The application object: {@link IApplication} and {@link AppEnvironment} in one, handed to
 * {@link AppManager} when it is created. currentApp() and getInstance() give the running one.
 */
public abstract class App extends Application implements IApplication, AppEnvironment {

    private static App current;

    private Handler handler;

    public static App currentApp() {
        return current;
    }

    public static App getInstance() {
        return current;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before AppManager.init, so currentApp() already returns this instance while
        // init runs.
        current = this;
        AppManager.getInstance().init(this);
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public Activity getCurrentActivity() {
        return AppManager.getInstance().getTopActivity();
    }

    /**
     * Synchronized so that concurrent first calls create only one Handler; that Handler posts to
     * the main thread's looper.
     */
    public synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public void finishActivities(Class<?>... classes) {
        AppManager.getInstance().finishActivities(classes);
    }

    public String getChannel() {
        return AppManager.getInstance().getChannel();
    }

    public void exitApp() {
        AppManager.getInstance().exitApp();
    }
}
