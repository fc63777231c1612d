package com.talrizo.core.ui;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

import java.lang.ref.WeakReference;

public class WeakInstanceHolder {
    private static WeakReference<SpringSystem> instanceRef;

    public static Spring getInstance() {
        SpringSystem holder = null;
        if (instanceRef != null) {
            holder = instanceRef.get();
        }
        // Builds a new holder through SpringSystem.create() when none was stored or the stored one has been
        // collected.
        if (holder == null) {
            holder = SpringSystem.create();
            instanceRef = new WeakReference<SpringSystem>(holder);
        }
        return holder.createSpring();
    }

}
