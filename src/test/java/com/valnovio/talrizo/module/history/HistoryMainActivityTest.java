package com.valnovio.talrizo.module.history;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.valnovio.talrizo.AppHost;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.history.all.HistoryAllAllActivity;
import com.valnovio.talrizo.module.history.program.HistoryProgramAllActivity;
import com.valnovio.talrizo.module.home.HomeActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

/** J26 from the "my" tab: after a training, history's totals, the day's sessions and the paged sessions show it; the day before says it has none. */
@RunWith(RobolectricTestRunner.class)
public class HistoryMainActivityTest {

    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    private String text(String key) {
        return ((TextView) host.find(key)).getText().toString();
    }

    @Test
    public void aTrainingShowsInTotalsDayAndSessions() {
        host.storeUser(JobSupport.MOBILE, JobSupport.PASSWORD);
        // a program day trained earlier (Core Basics day 1, video 101)
        JobSupport.serverAnswer("/startProgramDaily?program_id=1&program_daily_id=11");
        JobSupport.serverAnswer("/finishProgramDaily?program_id=1&program_daily_id=11");
        host.launch();
        assertTrue(host.title(), host.runUntil(HomeActivity2.class, 10000));
        host.openMyTab();
        // history draws the totals the app holds when it opens: the my tab shows them (5 minutes) once the user's stat has come
        for (int i = 0; i < 25 && !"5".equals(text("id:headerTrainTime")); i++) {
            host.run(200);
        }
        assertTrue(host.screen(), "5".equals(text("id:headerTrainTime")));
        host.tap("id:historyFloat");
        assertTrue(host.title(), host.runUntil(HistoryMainActivity.class, 5000));
        assertTrue(host.screen(), host.runUntilShown("id:totalDays", 3000));
        assertTrue(host.screen(), "1".equals(text("id:totalCount")));
        host.tap("id:tabDay");
        // the day's sessions under its chart, and today's card counts it (the device's date is today's)
        assertTrue(host.screen(), host.runUntilShown("00:05:00", 3000));
        assertTrue(host.screen(), "1".equals(text("id:totalCount")));
        // the chart's day before (no training) says so: up to the chart, then one day back
        host.drag("id:shareName", 0, -300);
        host.run(1000);
        host.drag("id:chartView", 120, 0);
        assertTrue(host.screen(), host.runUntilShown("No training in this period", 3000) && host.find("00:05:00") == null);
        host.tap("id:tabAll");
        host.run(500);
        host.tap("id:historyDetail");
        assertTrue(host.title(), host.runUntil(HistoryAllAllActivity.class, 5000));
        assertTrue(host.screen(), host.runUntilShown("Core Basics", 5000));
    }

    @Test
    public void programSessionsNameTheProgramNotYetLoaded() {
        host.storeUser(JobSupport.MOBILE, JobSupport.PASSWORD);
        JobSupport.serverAnswer("/startProgramDaily?program_id=1&program_daily_id=11");
        JobSupport.serverAnswer("/finishProgramDaily?program_id=1&program_daily_id=11");
        // the program sessions opened before anything loaded the program: the row loads it by its id
        host.open(new Intent(host.app, HistoryProgramAllActivity.class));
        assertTrue(host.title(), host.runUntil(HistoryProgramAllActivity.class, 5000));
        assertTrue(host.screen(), host.runUntilShown("Core Basics", 5000));
    }
}
