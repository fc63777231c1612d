package com.valnovio.talrizo.module.feed;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.Rows;
import com.valnovio.talrizo.module.feed.type.FeedListTypeActivity;
import com.valnovio.talrizo.module.home.HomeActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J29: the home's feed tab shows the recommended feeds the server serves; an author followed there is in follows; a share-life feed's label lists share-life feeds. */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void theShareLifeListHoldsShareLifeFeeds() {
        JobSupport.startLoggedIn();
        // the intent FlowUtil.startFeedListByType builds for a share-life feed's label (type 4)
        FeedListTypeActivity list = JobSupport.open(FeedListTypeActivity.class, new Intent(JobSupport.context(), FeedListTypeActivity.class).putExtra("KEY_I_TYPE", 4));
        final View rows = JobSupport.view(list, "listView");
        JobSupport.runUntil("a share-life feed is listed", () -> Rows.rowWithText(rows, "Early run by the river #morning") != null);
    }

    @Test
    public void anAuthorFollowedFromTheRecommendedListIsInFollows() {
        JobSupport.startLoggedIn();
        final FeedFragment tab = openFeedTab();
        org.junit.Assert.assertTrue(((android.widget.RadioButton) JobSupport.view(tab.getView(), "tab0")).isChecked());
        final View recommended = JobSupport.view(tab.getView(), "listView");
        JobSupport.runUntil("Coach Wu's feed is listed", () -> Rows.rowWithText(recommended, "My abs circuit, try it") != null);
        // a row other than the fifth shows no recommended users (their "More" hides with them)
        org.junit.Assert.assertNull(JobSupport.viewWithText(Rows.rowWithText(recommended, "My abs circuit, try it"), "More"));
        JobSupport.view(Rows.rowWithText(recommended, "My abs circuit, try it"), "followButton").performClick();
        ((android.widget.RadioButton) JobSupport.view(tab.getView(), "tab1")).setChecked(true);
        JobSupport.runUntil("his feed is in follows", () -> tab.followsFragment != null && tab.followsFragment.getView() != null
                && Rows.rowWithText(JobSupport.view(tab.followsFragment.getView(), "listView"), "My abs circuit, try it") != null);
    }

    @Test
    public void followingNobodyRecommendsUsersWithTheirPhotos() {
        JobSupport.startLoggedIn();
        final FeedFragment tab = openFeedTab();
        ((android.widget.RadioButton) JobSupport.view(tab.getView(), "tab1")).setChecked(true);
        // the seed user follows nobody: the follows tab recommends users, Coach Wu with his one photo feed
        JobSupport.runUntil("Coach Wu's photo shown", () -> tab.followsFragment != null && tab.followsFragment.getView() != null
                && Rows.rowWithText(tab.followsFragment.getView(), "Coach Wu") != null
                && JobSupport.view(Rows.rowWithText(tab.followsFragment.getView(), "Coach Wu"), "feed_photos").getVisibility() == View.VISIBLE);
    }

    /** Opens the home on its feed tab (tab index 1, as FlowUtil.startHome) and returns the seed feed's text in its row. */
    static TextView openSeedFeedRow() {
        final View list = JobSupport.view(openFeedTab().getView(), "listView");
        // other users' newer feeds come first: the seed feed's row is made and bound through the list's adapter
        JobSupport.runUntil("the seed feed is listed", () -> Rows.rowWithText(list, SEED_FEED) != null);
        return JobSupport.viewWithText(Rows.rowWithText(list, SEED_FEED), SEED_FEED);
    }

    /** Opens the home on its feed tab (tab index 1, as FlowUtil.startHome). */
    static FeedFragment openFeedTab() {
        Intent it = new Intent(JobSupport.context(), HomeActivity2.class).putExtra("KEY_I_TAB_INDEX", 1);
        HomeActivity2 home = JobSupport.open(HomeActivity2.class, it);
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeedFragment) return (FeedFragment) f;
        }
        return null;
    }

    static final String SEED_FEED = "Morning session done #morning";

    /** Lays the list out at the window's size: the placeholder layouts wrap it to nothing. */
    public static View laidOut(View v) {
        View root = v.getRootView();
        v.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(0, 0, root.getWidth(), root.getHeight());
        return v;
    }

    /** Clicks the list row that holds this view (its nearest ancestor with a click listener). */
    public static void clickRow(View inRow) {
        View v = inRow;
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }
}
