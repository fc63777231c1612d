/*
 * Runtime-permission helper for activities, fragments and controllers. checkPermission runs
 * onGranted at once when every permission is held; otherwise it queues a shared callback under
 * each permission in a static map and asks the host to request them. The host must forward its
 * permission result to handlePermissionCheckResult, which counts each callback down and fires it
 * once all its permissions have answered. Because the map is static, a result is matched to
 * callbacks from any host by permission name alone.
 */
package com.talrizo.core.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.BaseFragment;
import com.talrizo.core.app.Controller;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.thread.MainThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionUtil {

    /**
     * Every request uses this code, and results with any other code are ignored, so other requests
     * on the same host never reach queued callbacks.
     */
    private static final int CODE_REQUEST = 174;

    /**
     * Lists are emptied after a result for their permission, but their entries stay in the map
     * unless clearCallback removes them.
     */
    private final static Map<String, List<PermissionCallback>> callbacksByPermission = new ConcurrentHashMap<>();

    /**
     * One shared callback is queued under every permission in the request. After the results for
     * all of its permissions have arrived, onGranted runs once if any was granted and onDenied once
     * if any was refused (storage is always refused from Android 13 on, and the camera still opens).
     */
    private static void addCallback(String[] permissions, Runnable onGranted, Runnable onDenied) {
        // A null array queues nothing. pending counts array entries, so a permission listed twice
        // adds the callback twice to one list, and one result decrements it twice.
        if (permissions != null) {
            PermissionCallback callback = new PermissionCallback(onGranted, onDenied);
            callback.pending = permissions.length;
            for (String permission : permissions) {
                List<PermissionCallback> callbacks = callbacksByPermission.get(permission);
                if (callbacks == null) {
                    callbacks = new ArrayList<>();
                    callbacksByPermission.put(permission, callbacks);
                }
                callbacks.add(callback);
            }
        }
    }

    public static void checkPermission(ControllerHost host, String[] permissions, Runnable onGranted, Runnable onDenied) {
        // hasPermission is true below API 23 and for a null or empty array. In those cases
        // onGranted runs synchronously on the calling thread and onDenied is never used.
        if (hasPermission(host, permissions)) {
            if (onGranted != null) {
                try {
                    onGranted.run();
                } catch (Throwable e) {
                    ViewUtil.printError("PermissionUtil", e);
                }
            }
        } else {
            addCallback(permissions, onGranted, onDenied);
            requestPermission(host, permissions);
        }
    }

    /**
     * Asks for both permissions together: onGranted fires if either is granted and onDenied if
     * either is refused, so both can run.
     */
    public static void checkPermissionBlueTooth(ControllerHost host, Runnable onGranted, Runnable onDenied) {
        checkPermission(host, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION}, onGranted, onDenied);
    }

    /**
     * Passes no onDenied, so a refusal runs nothing; onGranted still runs if either camera or
     * storage was granted.
     */
    public static void checkPermissionCamera(ControllerHost host, Runnable onGranted) {
        checkPermission(host, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                onGranted, null);
    }

    public static void checkPermissionHuaweiDatasync(ControllerHost host, Runnable onGranted, Runnable onDenied) {
        checkPermission(host, new String[]{"com.huawei.permission.DISTRIBUTED_DATASYNC"}, onGranted, onDenied);
    }

    public static void checkPermissionLocation(ControllerHost host, Runnable onGranted, Runnable onDenied) {
        checkPermission(host, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, onGranted, onDenied);
    }

    public static void checkPermissionReadContacts(ControllerHost host, Runnable onGranted, Runnable onDenied) {
        checkPermission(host, new String[]{Manifest.permission.READ_CONTACTS}, onGranted, onDenied);
    }

    public static void checkPermissionSendSMS(ControllerHost host, Runnable onGranted, Runnable onDenied) {
        checkPermission(host, new String[]{Manifest.permission.SEND_SMS}, onGranted, onDenied);
    }

    public static void checkPermissionStoreage(ControllerHost host, Runnable onGranted, Runnable onDenied) {
        checkPermission(host, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, onGranted, onDenied);
    }

    private static void clearCallback(String permission) {
        callbacksByPermission.remove(permission);
    }

    /**
     * Must receive the arguments the host gets in its permission-result handler; null arrays or
     * arrays of different lengths are ignored. Example: for CAMERA and WRITE_EXTERNAL_STORAGE,
     * pending starts at 2. CAMERA granted sets granted and leaves 1; storage denied sets denied
     * and reaches 0, so onGranted runs, then onDenied.
     */
    public static void handlePermissionCheckResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_REQUEST && permissions != null && grantResults != null && permissions.length == grantResults.length) {
            for (int j = 0; j < permissions.length; j++) {
                String permission = permissions[j];

                boolean isGranted = grantResults[j] == PackageManager.PERMISSION_GRANTED;
                List<PermissionCallback> callbacks = callbacksByPermission.get(permission);
                if (callbacks != null) {
                    // A runnable that throws is logged and the loop moves to the next callback; if
                    // onGranted throws, onDenied of the same callback is skipped.
                    for (PermissionCallback callback : callbacks) {
                        try {
                            if (isGranted) {
                                callback.granted = true;
                            } else {
                                callback.denied = true;
                            }
                            if (--callback.pending == 0) {
                                if (callback.granted && callback.onGranted != null) {
                                    callback.onGranted.run();
                                }
                                if (callback.denied && callback.onDenied != null) {
                                    callback.onDenied.run();
                                }
                            }
                        } catch (Throwable e) {
                            ViewUtil.printError("PermissionUtil", e);
                        }
                    }
                    // Emptying the list keeps a later result for this permission from counting
                    // down the same callbacks again. A callback whose other permissions never get
                    // a result stays queued under them.
                    callbacks.clear();
                }
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so true is returned without checking;
     * otherwise it returns false at the first permission not granted.
     */
    public static boolean hasPermission(ControllerHost host, String... permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (permissions != null && permissions.length != 0) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(host.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A Controller requests through its activity, cast to BaseActivity, and a BaseFragment
     * requests itself so the result reaches the fragment. Any other host type sends no request,
     * and its callback stays queued.
     */
    private static void requestPermission(ControllerHost host, String... permissions) {
        if (host instanceof Controller) {
            ActivityCompat.requestPermissions((BaseActivity) host.getActivity(), permissions, CODE_REQUEST);
        } else if (host instanceof BaseFragment) {
            ((BaseFragment) host).requestPermissions(permissions, CODE_REQUEST);
        } else if (host instanceof BaseActivity) {
            ActivityCompat.requestPermissions((BaseActivity) host, permissions, CODE_REQUEST);
        }
    }

    public static void showPermissionSetting(final ControllerHost host, String tag, String message) {
        MainThreadUtil.runOnUiThread(new PermissionSettingDialog(host, message, tag));
    }

    /**
     * Opens this app's details page in system settings; if starting it throws, it falls back to
     * the general settings screen, and that second start is not caught.
     */
    static void startPermissionSetting(ControllerHost host, String tag) {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + host.getApplicationContext().getPackageName()));
            host.startActivity(intent);
        } catch (Exception e) {
            ViewUtil.printError("permission", e);
            Intent settingsIntent = new Intent();
            settingsIntent.setAction("android.settings.SETTINGS");
            host.startActivity(settingsIntent);
        }
    }

    public static void checkPermissionCamera(ControllerHost host, Runnable onGranted, Runnable onDenied) {
        checkPermission(host, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, onGranted, onDenied);
    }

    /**
     * Per-request state shared by the lists of all its permissions: pending counts results still
     * expected, and granted and denied record whether any result was of that kind.
     */
    private final static class PermissionCallback {
        Runnable onDenied;
        Runnable onGranted;
        int pending;
        boolean granted;
        boolean denied;

        PermissionCallback(Runnable onGranted, Runnable onDenied) {
            this.onGranted = onGranted;
            this.onDenied = onDenied;
        }
    }
}
