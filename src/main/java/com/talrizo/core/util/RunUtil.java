package com.talrizo.core.util;

import com.talrizo.core.app.ControllerHost;

/**
 * Runs location work once the location permission is granted (through PermissionUtil).
 */
public class RunUtil {

    public static void requestPermission(ControllerHost host, Runnable onGranted, Runnable onDenied) {
        PermissionUtil.checkPermissionLocation(host, onGranted, onDenied);
    }

    public static void requestPermissionForRun(ControllerHost host, Runnable onGranted, Runnable onDenied) {
        PermissionUtil.checkPermissionLocation(host, onGranted, onDenied);
    }

    public static void runWithLocationPermission(ControllerHost host, Runnable onGranted, Runnable onDenied) {
        PermissionUtil.checkPermissionLocation(host, onGranted, onDenied);
    }

    public static void execute(ControllerHost host, Runnable onGranted, Runnable onDenied) {
        PermissionUtil.checkPermissionLocation(host, onGranted, onDenied);
    }
}
