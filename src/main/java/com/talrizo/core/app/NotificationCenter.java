/*
 * Process-wide publish and subscribe keyed by string: listeners register for a key, are held by
 * weak references, and receive the key plus an argument whenever notify is called with that key.
 * Adding and removing are synchronized on the singleton; notify trims cleared references and
 * copies the live listeners under the same lock, then delivers outside it, logging any exception
 * and moving on to the next listener.
 */
package com.talrizo.core.app;

import com.talrizo.core.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationCenter {

    public interface NotificationListener {
        public void onNotification(String key, Object object);
    }

    private static final NotificationCenter instance = new NotificationCenter();

    public static NotificationCenter getInstance() {
        return instance;
    }

    /**
     * The map itself is concurrent, but each list is a plain ArrayList guarded by the synchronized
     * methods; keys cannot be null because ConcurrentHashMap rejects them.
     */
    private Map<String, List<WeakReference<NotificationListener>>> listenersByKey = new ConcurrentHashMap<String, List<WeakReference<NotificationListener>>>();

    /**
     * Matches by identity, so an equal but distinct listener is not found.
     */
    private <T> boolean listContains(List<WeakReference<T>> list, T obj) {
        if (list == null || obj == null) {
            return false;
        }

        for (WeakReference<T> ref : list) {
            if (ref.get() == obj) {
                return true;
            }
        }
        return false;
    }

    private <T> List<T> listGet(List<WeakReference<T>> list) {
        List<T> l = new ArrayList<T>();
        if (list == null) {
            return l;
        }

        for (WeakReference<T> ref : list) {
            T t = ref.get();
            if (t != null) {
                l.add(t);
            }
        }

        return l;
    }


    /**
     * Walks backwards so removals do not shift unvisited indexes; every reference to the object is
     * removed.
     */
    private <T> void listRemove(List<WeakReference<T>> list, T obj) {
        if (list == null || obj == null) {
            return;
        }

        for (int i = list.size() - 1; i >= 0; i--) {
            WeakReference<T> ref = list.get(i);
            if (ref.get() == obj) {
                list.remove(ref);
            }
        }
    }

    /**
     * Drops references whose listener has been collected, again iterating from the end.
     */
    private <T> void listTrim(List<WeakReference<T>> list) {
        if (list == null) {
            return;
        }

        for (int i = list.size() - 1; i >= 0; i--) {
            WeakReference<T> ref = list.get(i);
            if (ref.get() == null) {
                list.remove(i);
            }
        }
    }

    /**
     * A listener already registered for this key is skipped; the same listener may still hold
     * entries under other keys.
     */
    public synchronized void addListener(NotificationListener listener, String key) {
        List<WeakReference<NotificationListener>> listeners = this.listenersByKey.get(key);
        if (listContains(listeners, listener)) {
            return;
        }

        if (listeners == null) {
            listeners = new ArrayList<WeakReference<NotificationListener>>();
            this.listenersByKey.put(key, listeners);
        }
        listeners.add(new WeakReference<NotificationListener>(listener));
    }

    public void notify(String key, Object arg) {
        List<NotificationListener> listenerList = null;
        synchronized (this) {
            List<WeakReference<NotificationListener>> listeners = this.listenersByKey.get(key);
            listTrim(listeners);
            // Trimming can leave an empty list in the map; that case returns just like a key never
            // used.
            if (listeners == null || listeners.size() == 0) {
                return;
            }
            listenerList = new ArrayList<NotificationListener>(listGet(listeners));
        }

        for (NotificationListener l : listenerList) {
            try {
                l.onNotification(key, arg);
            } catch (Exception e) {
                ViewUtil.printError("NC", e);
                // 触发失败不影响整体
            }
        }
    }

    public synchronized void removeListener(NotificationListener listener, String key) {
        List<WeakReference<NotificationListener>> listeners = this.listenersByKey.get(key);
        listRemove(listeners, listener);
    }

    /**
     * Removes the listener under every key; emptied lists stay in the map.
     */
    public synchronized void removeListener(NotificationListener listener) {
        for (Map.Entry<String, List<WeakReference<NotificationListener>>> e : this.listenersByKey.entrySet()) {
            List<WeakReference<NotificationListener>> listeners = e.getValue();
            listRemove(listeners, listener);
        }
    }
}
