/*
 * Gives shared code the location manager, application context, version, client name and TV flag of
 * the running app.
 */
package com.talrizo.core.app;

import android.content.Context;

import com.talrizo.location.LocationManager;

public interface IApplication {
    LocationManager getLocationManager();
    int CLIENT_INDEX_ANDROID=0;
    int CLIENT_INDEX_ANDROID_TV=1;
    int CLIENT_INDEX_ANDROID_TV_MI=2;
    int CLIENT_INDEX_ANDROID_TV_MI_LIGHT=3;

    /**
     * Indexed by the CLIENT_INDEX constants: 2 gives "androidTV_MI".
     */
    public static String[] AppName= {"android","androidTV","androidTV_MI","MI_LIGHT"};

    Context getApplicationContext();
    String getCurrentVersion();

    String getClientName();

    boolean isTV();
}
