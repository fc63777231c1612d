/*
 * Opens the official feed list with a time and difficulty filter passed as extras, a pair that
 * none of the stub server's feeds match, and waits for the no-result message.
 */
package com.valnovio.talrizo.module.movement.square;

import android.content.Intent;

import com.valnovio.talrizo.JobSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The official feeds filtered to a choice no feed matches (under 10 minutes, advanced) say nothing was found. */
@RunWith(RobolectricTestRunner.class)
public class SquareFreeActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void aFilterMatchingNothingSaysSo() {
        JobSupport.startLoggedIn();
        // The filter values go in as strings under the activity's own extra keys.
        Intent intent = new Intent(JobSupport.context(), SquareFreeActivity.class)
                .putExtra(SquareFreeActivity.KEY_S_TIME, "<10分钟").putExtra(SquareFreeActivity.KEY_S_DIFF, "高级");
        SquareFreeActivity free = JobSupport.open(SquareFreeActivity.class, intent);
        JobSupport.runUntil("no result says so", () -> JobSupport.viewWithText(free, "No result") != null);
    }
}
