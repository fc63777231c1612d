package com.talrizo.core.app;

import android.content.Context;

/**
 * What the app tells {@link AppManager#init(AppEnvironment)} about itself: its context, build and
 * server settings.
 */
public interface AppEnvironment {
    Context getApplicationContext();

    String getPlatform();

    String getAppVersion();

    String getAppId();

    boolean isDebugMode();

    boolean isProduction();

    /** true: the login and bind calls listed in AuthWhitelist go to the auth host */
    boolean userServerToAuth();

    boolean isTestEnv();
}
