package com.talrizo.core.util;

import android.content.Context;

/**
 * Network checks under the names its callers use; the work is done by DeviceNetworkUtils.
 */
public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        return DeviceNetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return DeviceNetworkUtils.isWiFiConnected(context);
    }

    public static boolean isLocationEnabled(Context context) {
        return DeviceNetworkUtils.isGpsOpened(context);
    }
}
