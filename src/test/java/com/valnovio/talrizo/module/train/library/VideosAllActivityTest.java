/*
 * Checks that a 300-second video reads 05:00, both on the library screen and on the videos tab of
 * the combined programs and videos screen. Each test sets the default time zone to one offset by
 * five and a half hours first. The zone in force before is captured when the test instance is
 * built and restored in tearDown, because the default is process-wide and would otherwise leak
 * into later tests.
 */
package com.valnovio.talrizo.module.train.library;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.Rows;
import com.valnovio.talrizo.module.train.all.ProgramAndVideosAllActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The video library lists each video with its duration, on a device in India (UTC+5:30). */
@RunWith(RobolectricTestRunner.class)
public class VideosAllActivityTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        // Restored before stopping, whatever the test did to the default zone.
        TimeZone.setDefault(zone);
        JobSupport.stop();
    }

    @Test
    public void aFiveMinuteVideoShowsFiveMinutes() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        JobSupport.startLoggedIn();
        VideosAllActivity library = JobSupport.open(VideosAllActivity.class, new Intent(JobSupport.context(), VideosAllActivity.class));
        // The list is looked up once, and only the row search is repeated, since rows arrive after
        // the server answers.
        final View list = JobSupport.view(library, "listView");
        JobSupport.runUntil("the crunch set is listed", () -> Rows.rowWithText(list, "Crunch set") != null);
        // 300 s is 5 minutes and 0 seconds, so the row must read 05:00 even with the zone's
        // half-hour offset in force.
        assertNotNull("300 s shown as 05:00", JobSupport.viewWithText(Rows.rowWithText(list, "Crunch set"), "05:00"));
    }

    @Test
    public void theVideosPageShowsFiveMinutes() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        JobSupport.startLoggedIn();
        ProgramAndVideosAllActivity all = JobSupport.open(ProgramAndVideosAllActivity.class, new Intent(JobSupport.context(), ProgramAndVideosAllActivity.class));
        // The videos list is behind the second tab, so it is selected before searching.
        JobSupport.view(all, "tab1").performClick();
        // The whole window is searched because the tab's list is not looked up by id.
        final View screen = all.getWindow().getDecorView();
        JobSupport.runUntil("the crunch set is listed", () -> Rows.rowWithText(screen, "Crunch set") != null);
        View row = Rows.rowWithText(screen, "Crunch set");
        assertNotNull("300 s shown as 05:00", JobSupport.viewWithText(row, "05:00"));
    }
}
