/*
 * Timer task for the post-roll countdown. Each time it executes, it posts a CountDownTick to the
 * UI thread, and the tick reads this task's fragment, optional video and startTime. startTime is
 * set when startCountDown creates the task.
 */
package com.valnovio.talrizo.module.player.video;

import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.mediaplayer.view.VideoView;

class CountDownTask extends ScheduledTask {
    final AdvAfterFragment fragment;
    final VideoView view;
    long startTime = System.currentTimeMillis();

    CountDownTask(AdvAfterFragment fragment, VideoView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void execute() {
        MainThreadUtil.runOnUiThread(new CountDownTick(this));
    }
}
