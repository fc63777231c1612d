package com.talrizo.core.util;

import android.content.Context;

/**
 * Device checks under the names its callers use; the work is done by DeviceNetworkUtils.
 */
public class DeviceUtil {

    public static boolean isSDCardExist() {
        return DeviceNetworkUtils.isExternalStorageMounted();
    }

    public static String getWapProxy(Context context) {
        return DeviceNetworkUtils.getWapProxy(context);
    }

    public static boolean isWapConnection(Context context) {
        return DeviceNetworkUtils.isWapConnection(context);
    }

    public static boolean isWiFiConnected(Context context) {
        return DeviceNetworkUtils.isWiFiConnected(context);
    }

    public static String[] parseHostAndPort(String hostAndPort) {
        return DeviceNetworkUtils.parseHostAndPort(hostAndPort);
    }
}
