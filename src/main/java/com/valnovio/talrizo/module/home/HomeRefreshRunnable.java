package com.valnovio.talrizo.module.home;

/**
 * Redraws the home's message badge on the UI thread after a message notification.
 */
class HomeRefreshRunnable implements Runnable {

    final HomeActivity2 activity;

    HomeRefreshRunnable(HomeActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshBadge();
    }
}
