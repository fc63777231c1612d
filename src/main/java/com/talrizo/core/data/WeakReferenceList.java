/*
 * Besides matching a reference object itself, contains and remove look through each reference to
 * the object it holds.
 */
package com.talrizo.core.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

/**
 * List of weak references that drops cleared references when new ones are added.
 */
public class WeakReferenceList<T extends WeakReference> extends ArrayList<T> {
    public WeakReferenceList() {
    }

    public void purgeCleared() {
        try {
            // Walks backwards so each removal leaves the indexes still to visit unchanged; a null
            // entry throws and ends the purge early.
            for (int i = size() - 1; i >= 0; i--) {
                WeakReference item = get(i);
                if (item.get() == null) {
                    remove(i);
                }
            }
        } catch (Exception ex) {
            // leave remaining entries as they are
        }
    }

    /**
     * A null argument matches any null entry or cleared reference.
     */
    @Override
    public boolean contains(Object o) {
        if (o == null) {
            for (T t : this) {
                if (t == null || t.get() == null) return true;
            }
        } else {
            for (T t : this) {
                if (o.equals(t)) return true;
                Object ref = t.get();
                if (o.equals(ref)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        for (Object o : c) if (!contains(o)) return false;
        return true;
    }

    /**
     * If the reference itself is absent, every entry whose referent is o by identity is removed
     * along with all cleared ones, and true is reported if any went.
     */
    @Override
    public boolean remove(Object o) {
        boolean b = super.remove(o);
        if (!b) {
            try {
                // also remove references to o and cleared references
                for (int i = size() - 1; i >= 0; i--) {
                    T item = get(i);
                    if (item.get() == null || item.get() == o) {
                        // i is an int, so this calls remove(int) rather than recursing into
                        // remove(Object).
                        remove(i);
                        b = true;
                    }
                }
            } catch (Exception ex) {
                // keep what was removed so far
            }
        }
        return b;
    }

    @Override
    public boolean add(T t) {
        purgeCleared();
        return super.add(t);
    }
}
