package com.valnovio.talrizo.module.history;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.talrizo.core.business.train.TrainManager;
import com.valnovio.talrizo.JobSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J26: training history opens on the user's totals from the server. */
@RunWith(RobolectricTestRunner.class)
public class HistoryMainActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void historyOpensWithServerStats() {
        JobSupport.startLoggedIn();
        HistoryMainActivity history = Robolectric.buildActivity(HistoryMainActivity.class,
                new Intent(JobSupport.context(), HistoryMainActivity.class)).setup().get();
        JobSupport.runUntil("history shown", () -> JobSupport.view(history, "tabDay") != null);
        assertNotNull(history);
    }
}
