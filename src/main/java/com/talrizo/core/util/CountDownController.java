package com.talrizo.core.util;

/**
 * Counts down from a total by step every intervalMillis on the TaskScheduler thread, calling
 * onCountDown(session, total, left) at each tick, the first at once and the last with left 0.
 * Example: (5000, 1000, 1000) gives 5000, 4000 ... 0 a second apart; (3, 1, 1000) gives 3, 2, 1, 0.
 * pause() keeps the count, scheduleTicks() goes on from it; the session is handed back unchanged
 * so callers can drop ticks of an older run.
 */
public abstract class CountDownController {

    private final long total;
    private final long step;
    private final long intervalMillis;
    private long session;
    private long left;
    private ScheduledTask task;

    public CountDownController(long total, long step, long intervalMillis) {
        this.total = total;
        this.step = step;
        this.intervalMillis = intervalMillis;
        this.left = total;
    }

    public abstract void onCountDown(long session, long total, long left);

    public synchronized void setSession(long session) {
        this.session = session;
    }

    public void start() {
        start(total);
    }

    public synchronized void start(long from) {
        left = from;
        scheduleTicks();
    }

    public synchronized void scheduleTicks() {
        cancelTask();
        task = new ScheduledTask() {
            @Override
            public void execute() {
                tick(this);
            }
        };
        TaskScheduler.schedule(task, 0, intervalMillis);
    }

    private void tick(ScheduledTask from) {
        long s, l;
        synchronized (this) {
            if (from != task) return;
            s = session;
            l = left;
            if (l <= 0) {
                cancelTask();
            } else {
                left = Math.max(0, l - step);
            }
        }
        onCountDown(s, total, Math.max(0, l));
    }

    public synchronized void pause() {
        cancelTask();
    }

    public synchronized void stop() {
        cancelTask();
        left = total;
    }

    private void cancelTask() {
        if (task != null) {
            task.stop();
            task = null;
        }
    }
}
