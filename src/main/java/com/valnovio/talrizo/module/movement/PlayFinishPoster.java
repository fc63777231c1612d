package com.valnovio.talrizo.module.movement;

/** Hands the item play finish over to the UI thread. */
class PlayFinishPoster implements Runnable {
    final StructedPlanDetailActivity owner;
    final long time;
    PlayFinishPoster(StructedPlanDetailActivity owner, long time) {
        this.owner = owner;
        this.time = time;
    }
    @Override
    public void run() {
        // Handing off by the UI thread keeps the same time value, so later session checks still
        // match.
        com.talrizo.core.thread.MainThreadUtil.runOnUiThread(new PlayFinishUiRunner(this));
    }
}
