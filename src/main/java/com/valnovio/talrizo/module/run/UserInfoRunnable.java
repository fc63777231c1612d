/*
 * Posted to the UI thread once the run owner is loaded; it enables owner map gestures and shows
 * the user's details, swallowing any exception.
 */
package com.valnovio.talrizo.module.run;

import com.talrizo.core.bean.UserBean;

class UserInfoRunnable implements Runnable {
    final UsersLoadedCallback callback;
    final UserBean user;

    UserInfoRunnable(UsersLoadedCallback callback, UserBean user) {
        this.callback = callback;
        this.user = user;
    }

    @Override
    public void run() {
        try {
            callback.activity.enableMapGestures(callback.userId);
            callback.activity.showUserInfo(user);
        } catch (Exception ex) {
        }
    }
}
