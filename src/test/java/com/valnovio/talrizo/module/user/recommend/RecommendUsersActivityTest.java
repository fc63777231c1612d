/*
 * Opens the recommended users screen as a logged-in user and waits until the row with a given name
 * shows its feed_photos view; tearDown stops the app afterwards.
 */
package com.valnovio.talrizo.module.user.recommend;

import android.content.Intent;
import android.view.View;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.Rows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recommended users: each row shows the user's photo feeds (Coach Wu has one). */
@RunWith(RobolectricTestRunner.class)
public class RecommendUsersActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void aUserWithOnePhotoFeedShowsIt() {
        JobSupport.startLoggedIn();
        RecommendUsersActivity recommend = JobSupport.open(RecommendUsersActivity.class, new Intent(JobSupport.context(), RecommendUsersActivity.class));
        // The decor view is the search root, so a row anywhere in the window is found.
        final View screen = recommend.getWindow().getDecorView();
        // The null check comes first, so the second lookup and its view call only run once the row
        // exists.
        JobSupport.runUntil("Coach Wu's photo shown", () -> Rows.rowWithText(screen, "Coach Wu") != null
                && JobSupport.view(Rows.rowWithText(screen, "Coach Wu"), "feed_photos").getVisibility() == View.VISIBLE);
    }
}
