/*
 * Timer task for the pre-roll countdown. Each time it executes, it posts a PreCountDownTick to the
 * UI thread. It extends CancellableTimerTask so those ticks can tell that it was stopped.
 * startTime, set at construction, is the origin for elapsed time in image mode.
 */
package com.valnovio.talrizo.module.player.video;

import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.mediaplayer.view.VideoView;

class PreCountDownTask extends AdvPreFragment.CancellableTimerTask {
    final AdvPreFragment fragment;
    final VideoView view;
    long startTime = System.currentTimeMillis();

    PreCountDownTask(AdvPreFragment fragment, VideoView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void execute() {
        MainThreadUtil.runOnUiThread(new PreCountDownTick(this));
    }
}
