package com.talrizo.core.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's state under the older name some views use: a view of {@link AppManager}.
 */
public class AppSession {
    private static final AppSession instance = new AppSession();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AppSession getInstance() {
        return instance;
    }

    public Context getContext() {
        return AppManager.getInstance().getAppContext();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /** true while the app is in the background */
    public boolean isPaused() {
        return !AppManager.getInstance().isInFront();
    }
}
