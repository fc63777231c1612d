package com.talrizo.core.app;

import android.content.Context;
import android.os.PowerManager;

/**
 * One app-wide partial wake lock: enabled, it keeps the CPU running with the screen off; disabled,
 * it is let go.
 */
public class WakeLockManager {
    private static final WakeLockManager INSTANCE = new WakeLockManager();
    private PowerManager.WakeLock wakeLock;

    public static WakeLockManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setWakeLockEnabled(boolean enabled) {
        if (enabled) {
            if (wakeLock == null) {
                Context context = AppManager.getInstance().getAppContext();
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName() + ":WakeLockManager");
            }
            if (!wakeLock.isHeld()) wakeLock.acquire();
        } else if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
