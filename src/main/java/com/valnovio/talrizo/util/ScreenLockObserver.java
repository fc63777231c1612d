/*
 * Registers its receiver as soon as it is built, so broadcasts that arrive before setListener are
 * dropped. release clears the listener and unregisters the receiver, and it must be called only
 * once, because unregistering a receiver that is no longer registered throws.
 */
package com.valnovio.talrizo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen goes on or off and when the user unlocks it, from the
 * system's screen broadcasts; release stops listening.
 */
public class ScreenLockObserver {
    public interface ScreenLockListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private final Context context;
    private ScreenLockListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Read once into a local, so the listener cannot become null between the check and the
            // call if release clears the field in between.
            ScreenLockListener l = listener;
            if (l == null) return;
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                l.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                l.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                l.onUserPresent();
            }
        }
    };

    public ScreenLockObserver(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The same context unregisters in release, so it must stay usable until then.
        context.registerReceiver(receiver, filter);
    }

    public void setListener(ScreenLockListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
        context.unregisterReceiver(receiver);
    }
}
