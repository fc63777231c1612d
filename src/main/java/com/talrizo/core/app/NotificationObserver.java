package com.talrizo.core.app;

/**
 * A {@link NotificationCenter.NotificationListener} whose callback is named onNotify.
 */
public interface NotificationObserver extends NotificationCenter.NotificationListener {
    void onNotify(String name, Object param);

    @Override
    default void onNotification(String key, Object object) {
        onNotify(key, object);
    }
}
