package com.valnovio.talrizo.module.timer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.talrizo.core.bean.TimerBean;
import com.talrizo.core.bean.TimerStepBean;
import com.valnovio.talrizo.JobSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The run screen plays a timer's steps round after round, then offers to restart.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerRunActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    /** Runs the timer to its end ("重启") and returns each value the view with this id showed, in turn. */
    private static List<String> runToEnd(TimerBean timer, String idName) {
        TimerManager.getInstance().setCurrentTimer(timer);
        TimerRunActivity run = JobSupport.open(TimerRunActivity.class, new Intent(JobSupport.context(), TimerRunActivity.class));
        TextView shown = (TextView) JobSupport.view(run, idName), button = (TextView) JobSupport.view(run, "start_stop_button");
        List<String> seen = new ArrayList<>();
        JobSupport.runUntil("the timer ends", () -> {
            String now = shown.getText().toString();
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) seen.add(now);
            return "重启".contentEquals(button.getText());
        });
        return seen;
    }

    @Test
    public void oneStepTimerRunsEveryRound() {
        JobSupport.startLoggedIn();
        TimerBean timer = TimerManager.getInstance().createDefaultTimer();
        timer.setCountdown(1);
        timer.setRound(2);
        timer.getSteps().get(0).setDuration(1);
        assertEquals(Arrays.asList("2", "1", "0"), runToEnd(timer, "round"));
    }

    @Test
    public void timerWithoutCountdownRunsItsRoundsOnce() {
        JobSupport.startLoggedIn();
        TimerBean timer = TimerManager.getInstance().createDefaultTimer();
        timer.setCountdown(0);
        timer.setRound(2);
        // steps of 2 s, so that a busy machine's slow turns do not pass one unseen
        timer.getSteps().get(0).setName("A");
        timer.getSteps().get(0).setDuration(2);
        TimerStepBean b = TimerManager.getInstance().createDefaultStep();
        b.setName("B");
        b.setDuration(2);
        timer.getSteps().add(b);
        assertEquals(Arrays.asList("A", "B", "A", "B"), runToEnd(timer, "step_current"));
    }
}
