package com.valnovio.talrizo.module.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.home.MenusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Events list (J51): the server's event rows are listed. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesActivityTest {

    @Before
    public void setUp() {
        JobSupport.startLoggedIn();
    }

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void theServersEventsAreListed() {
        MenusActivity menus = JobSupport.open(MenusActivity.class, new Intent(JobSupport.context(), MenusActivity.class));
        FlowUtil.startActivities(menus);
        ActivitiesActivity events = JobSupport.openStarted(ActivitiesActivity.class);
        ViewGroup list = (ViewGroup) JobSupport.view(events, "listView");
        // laid out at the window's size: the placeholder layout gives the list no room once a row shows its photo
        JobSupport.runUntil("an event row", () -> ((ViewGroup) JobSupport.laidOut(list)).getChildCount() > 0);
        assertEquals(1, events.adapter.getRowCount()); // the server's one event (seed "recommends")
    }
}
