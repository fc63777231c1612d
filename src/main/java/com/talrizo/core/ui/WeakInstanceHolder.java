package com.talrizo.core.ui;

import b.c.a.f;
import b.c.a.k;

import java.lang.ref.WeakReference;

public class WeakInstanceHolder {
    private static WeakReference<k> instanceRef;

    public static f getInstance() {
        k holder = null;
        if (instanceRef != null) {
            holder = instanceRef.get();
        }
        // Builds a new holder through k.h() when none was stored or the stored one has been
        // collected.
        if (holder == null) {
            holder = k.h();
            instanceRef = new WeakReference<k>(holder);
        }
        return holder.c();
    }

}
