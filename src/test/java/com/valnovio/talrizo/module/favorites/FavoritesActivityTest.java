/*
 * Stores one favourite video and one favourite article on the server. It then opens favourites
 * from the menus through FlowUtil with the current user's id. The videos tab is checked first,
 * after its list is laid out, and the articles tab only after favTap1 is clicked.
 */
package com.valnovio.talrizo.module.favorites;

import android.content.Intent;

import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.home.MenusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourites (J50): the videos and articles tabs list the video and article the user keeps as favourites on the server. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @Before
    public void setUp() {
        JobSupport.startLoggedIn();
    }

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void theTabsListMyFavouriteVideoAndArticle() {
        // Both favourites are added on the server before the screen opens, so its first load
        // includes them.
        JobSupport.serverAnswer("/addFavVideo?video_id=101&program_id=1&program_daily_id=11");
        JobSupport.serverAnswer("/info/addFavInfo?info_id=401");
        MenusActivity menus = JobSupport.open(MenusActivity.class, new Intent(JobSupport.context(), MenusActivity.class));
        FlowUtil.startInfoFavs(menus, ContextManager.getInstance().getCurrentUser().getId());
        FavoritesActivity favs = JobSupport.openStarted(FavoritesActivity.class);
        // laidOut measures the recycler at window size so its rows are bound before the text
        // search.
        JobSupport.runUntil("the video listed", () -> JobSupport.viewWithText(JobSupport.laidOut(JobSupport.view(favs, "favVideosRecycleView")), "Crunch set") != null);
        org.junit.Assert.assertFalse("no empty-list note beside it", JobSupport.view(favs, "noResultText").isShown());
        // Clicking favTap1 moves to the articles tab.
        JobSupport.view(favs, "favTap1").performClick();
        JobSupport.runUntil("the article listed", () -> JobSupport.viewWithText(favs, "How to warm up") != null);
    }
}
