/*
 * Extends the core notification names with one for a failed Weibo share.
 */
package com.valnovio.talrizo.app;

public interface INotifications extends com.talrizo.core.app.INotifications {

    public static String NOTIFICATION_WEIBO_SHARE_FAIL = "NOTIFICATION_WEIBO_SHARE_FAIL";
}
