package com.talrizo.core.util;

import com.talrizo.core.app.ControllerHost;

/**
 * Runs file work once storage may be used (through PermissionUtil).
 */
public class TaskUtil {

    public static void run(ControllerHost host, Runnable onGranted, Runnable onDenied) {
        PermissionUtil.checkPermissionStoreage(host, onGranted, onDenied);
    }
}
