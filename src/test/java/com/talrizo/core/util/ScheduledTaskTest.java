/*
 * Checks ScheduledTask and TaskScheduler. Each run() calls onTick until stop() is called.
 * TaskScheduler keeps running later tasks after one of them throws.
 */
package com.talrizo.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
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
        // The two runs before stop count two ticks, and the run after stop adds none, so the count
        // stays at 2.
        task.run();
        task.run();
        task.stop();
        task.run();
        assertEquals(2, ticks.get());
    }

    @Test
    public void tasksStillRunAfterOneThrows() throws Exception {
        final CountDownLatch failed = new CountDownLatch(1);
        TaskScheduler.schedule(new ScheduledTask() {
            @Override
            public void onTick() {
                failed.countDown();
                throw new IllegalArgumentException("task failed");
            }
        }, 0);
        // The latch shows the failing task ran within two seconds. The sleep then gives the
        // scheduler time to finish with its exception before the next task is scheduled.
        assertTrue(failed.await(2, TimeUnit.SECONDS));
        Thread.sleep(200);

        final CountDownLatch ran = new CountDownLatch(1);
        // If this second task reaches its latch, the scheduler still runs tasks after the failure.
        TaskScheduler.schedule(new ScheduledTask() {
            @Override
            public void onTick() {
                ran.countDown();
            }
        }, 0);
        assertTrue(ran.await(2, TimeUnit.SECONDS));
    }
}
