/*
 * Opens the seed feed from the home's feed list and drives its detail through praise, comment and
 * delete. Praise and deletion are checked on the server through getFeedById for feed 1301, and the
 * comment through the intent that started the editor. The delete comes last because it finishes
 * the screen. The praise and comment handlers are called directly with a null view instead of
 * through their buttons.
 */
package com.valnovio.talrizo.module.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.comment.edit.CommentEditActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** J30: a feed clicked in the list opens its detail, which shows the feed; praise reaches the server; comment opens the editor; the author deletes it. */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void praiseCommentAndDeleteOwnFeed() throws Exception {
        JobSupport.startLoggedIn();
        ((View) FeedFragmentTest.openSeedFeedRow().getParent()).performClick();
        final FeedDetailActivity detail = JobSupport.openStarted(FeedDetailActivity.class);
        final View list = JobSupport.view(detail, "listView");
        JobSupport.runUntil("the feed is shown", () -> JobSupport.viewWithText(FeedFragmentTest.laidOut(list), FeedFragmentTest.SEED_FEED) != null);

        detail.onPraiseButtonClicked(null);
        // The selected praise count is the sign on screen; the server's praised flag is checked
        // after it.
        JobSupport.runUntil("praise shown", () -> JobSupport.view(detail, "bottomPraiseCount").isSelected());
        assertTrue(feedOnServer().getJSONObject("feed").optBoolean("praised"));

        detail.onCommentButtonClicked(null);
        // The editor must be started with this feed's id, 1301; 0 would mean the extra was
        // missing.
        assertEquals(1301L, JobSupport.runUntilStarted(CommentEditActivity.class).getLongExtra("KEY_L_FEED_ID", 0));

        detail.getNavBar().getMenuImage().performClick();
        JobSupport.runUntil("the menu is shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Clicks the first item of the menu dialog; the screen closing and the server then
        // reporting deleted as 1 confirm it deleted the feed.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        JobSupport.runUntil("the screen closes", detail::isFinishing);
        assertEquals(1, feedOnServer().getJSONObject("feed").getInt("deleted"));
    }

    private static JSONObject feedOnServer() throws Exception {
        // Parses the server's answer for feed 1301, whose feed object holds the praised and
        // deleted fields read above.
        return new JSONObject(JobSupport.serverAnswer("/sns/getFeedById?id=1301"));
    }
}
