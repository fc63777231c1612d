package com.valnovio.talrizo.app;

import com.talrizo.core.app.App;
import com.talrizo.core.app.AppManager;
import com.talrizo.lib.push.PushManager;
import com.talrizo.location.LocationManager;
import com.valnovio.talrizo.BuildConfig;
import com.valnovio.talrizo.business.PushMessageHandler;

/**
 * The program's Application. App.onCreate hands it to AppManager as the AppEnvironment; the
 * outside SDKs (push, location) start only once the user has agreed to the privacy terms, either
 * at launch when the consent is stored or from the terms screen through initSdks().
 */
public class BaseApplication extends App implements PushManager.IPushListener {

    private boolean sdksStarted;

    public static BaseApplication getInstance() {
        return (BaseApplication) App.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (AppManager.getInstance().hasAgreedPrivacy()) {
            initSdks();
        }
    }

    public synchronized void initSdks() {
        if (sdksStarted) {
            return;
        }
        sdksStarted = true;
        // PushManager keeps its listeners weakly: the application is the one that lives as long as
        // the process.
        PushManager.getInstance().addListener(this);
        PushManager.getInstance().init(this);
        LocationManager.getInstance().initClient(this);
    }

    @Override
    public void onGetClientId(String clientid) {
        PushMessageHandler.handleGetClientId(this, clientid);
    }

    @Override
    public void onGetPushMessage(String pushMessage) {
        PushMessageHandler.handleGetPushMessage(this, pushMessage);
    }

    @Override
    public LocationManager getLocationManager() {
        return LocationManager.getInstance();
    }

    @Override
    public String getCurrentVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getClientName() {
        return AppName[CLIENT_INDEX_ANDROID];
    }

    @Override
    public boolean isTV() {
        return false;
    }

    @Override
    public String getPlatform() {
        return AppName[CLIENT_INDEX_ANDROID];
    }

    @Override
    public String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getAppId() {
        return BuildConfig.APPLICATION_ID;
    }

    @Override
    public boolean isDebugMode() {
        return "debug".equals(BuildConfig.BUILD_TYPE);
    }

    @Override
    public boolean isProduction() {
        return true;
    }

    @Override
    public boolean userServerToAuth() {
        return false;
    }

    @Override
    public boolean isTestEnv() {
        return false;
    }
}
