/*
 * Opens the home screen on tab index 2, finds its FindFragment, and switches the find screen's
 * radio tabs from tab0 to tab1. It then waits until three recycler views (qa, food and tips) each
 * list one expected article title. The fragment is looked up again on each poll, since it may not
 * be attached yet when the home first opens.
 */
package com.valnovio.talrizo.module.recommend;

import android.content.Intent;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.Rows;
import com.valnovio.talrizo.module.home.FindFragment;
import com.valnovio.talrizo.module.home.HomeActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Articles (J36): the find tab's video tab lists the video articles of its three categories. */
@RunWith(RobolectricTestRunner.class)
public class InfoVideosFragmentTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void theVideoTabListsTheArticlesOfEachCategory() {
        JobSupport.startLoggedIn();
        HomeActivity2 home = JobSupport.open(HomeActivity2.class, new Intent(JobSupport.context(), HomeActivity2.class).putExtra("KEY_I_TAB_INDEX", 2));
        JobSupport.runUntil("find tab", () -> find(home) != null && find(home).getView() != null);
        // tab0 starts checked, so checking tab1 is a real switch that brings up the video tab's
        // lists.
        org.junit.Assert.assertTrue(((RadioButton) JobSupport.view(find(home).getView(), "tab0")).isChecked());
        ((RadioButton) JobSupport.view(find(home).getView(), "tab1")).setChecked(true);
        JobSupport.runUntil("the video tab", () -> JobSupport.view(find(home).getView(), "qaRecyclerView") != null);
        android.view.View videos = find(home).getView();
        JobSupport.runUntil("the articles listed", () -> Rows.rowWithText(JobSupport.view(videos, "qaRecyclerView"), "How often should I train?") != null
                && Rows.rowWithText(JobSupport.view(videos, "foodRecyclerView"), "A post-workout meal") != null
                && Rows.rowWithText(JobSupport.view(videos, "tipsRecyclerView"), "Breathe out on the effort") != null);
    }

    /**
     * Scans the support fragment manager for the first FindFragment and returns null when none is
     * attached yet, which the polls treat as not ready.
     */
    private static FindFragment find(HomeActivity2 home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof FindFragment) return (FindFragment) f;
        return null;
    }
}
