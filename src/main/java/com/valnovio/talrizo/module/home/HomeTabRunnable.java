package com.valnovio.talrizo.module.home;

/**
 * Shows the tab named by the launch intent's "KEY_I_TAB_INDEX" (FlowUtil.startHome); without it the
 * first tab stays. Posted so the pager has its adapter's pages before it moves.
 */
class HomeTabRunnable implements Runnable {

    final HomeActivity2 activity;

    HomeTabRunnable(HomeActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int index = activity.getIntent().getIntExtra("KEY_I_TAB_INDEX", 0);
        if (index >= 0 && index < activity.pages.length) {
            activity.selectPage(index);
        }
    }
}
