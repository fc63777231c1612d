/*
 * Redraws the user header on the UI thread with the list whose states were just fetched.
 */
package com.valnovio.talrizo.module.search;

class UserStateRunnable implements Runnable{
    final UserStateCallback stateCallback ;
    UserStateRunnable(UserStateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    public void run() {
        stateCallback.activity.updateUsers(stateCallback.users);
    }

}
