package com.talrizo.core.util;

import java.util.TimerTask;

/**
 * A task for TaskScheduler, run on the scheduler's timer thread. Subclasses put their work in
 * execute(); onTick, onRun, runTask and onSchedule are the same hook under the other names callers
 * use (each one, unless overridden, hands on to the next). stop() ends it for good.
 */
public class ScheduledTask extends TimerTask {

    private volatile boolean stopped;

    @Override
    public void run() {
        if (!stopped) {
            execute();
        }
    }

    public void execute() {
        onTick();
    }

    public void onTick() {
        onRun();
    }

    public void onRun() {
        runTask();
    }

    public void runTask() {
        onSchedule();
    }

    public void onSchedule() {
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Cancels further runs; false when it had already been stopped. */
    public boolean stop() {
        boolean was = stopped;
        stopped = true;
        cancel();
        return !was;
    }
}
