package com.talrizo.core.util;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ScheduledTaskTest {

    @Test
    public void workUnderAnyHookNameRunsUntilStopped() {
        final AtomicInteger ticks = new AtomicInteger();
        ScheduledTask task = new ScheduledTask() {
            @Override
            public void onTick() {
                ticks.incrementAndGet();
            }
        };
        task.run();
        task.run();
        task.stop();
        task.run();
        assertEquals(2, ticks.get());
    }
}
