package com.talrizo.core.util;

import com.talrizo.core.app.ControllerHost;

/**
 * Runs contact-book work once the contacts permission is granted (through PermissionUtil).
 */
public class ContactsUtil {

    public static void requestContactsPermission(ControllerHost host, Runnable onGranted, Runnable onDenied) {
        PermissionUtil.checkPermissionReadContacts(host, onGranted, onDenied);
    }
}
