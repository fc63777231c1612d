package com.talrizo.core.app;

/**
 * The notification listener under the name some screens import: the same as
 * {@link NotificationCenter.NotificationListener}.
 */
public interface NotificationListener extends NotificationCenter.NotificationListener {
}
