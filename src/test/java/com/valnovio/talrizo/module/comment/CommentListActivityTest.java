/*
 * Drives the comment screens for feed 1301 while logged in. One test writes a comment from the
 * list and checks it on the server's comment feed and in a list row. The other posts four comments
 * on the server, opens the feed detail and follows its hot-section footer into the hot comment
 * list. Each test logs in itself, and tearDown stops JobSupport afterwards.
 */
package com.valnovio.talrizo.module.comment;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.Rows;
import com.valnovio.talrizo.module.comment.edit.CommentEditActivity;
import com.valnovio.talrizo.module.comment.hot.HotCommentListActivity;
import com.valnovio.talrizo.module.feed.FeedDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J33: from a feed's comment list the bar opens the editor; the sent comment is on the server and in the list; the feed's hot comments past three open in the hot list. */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, passing or failing, so the next test starts from a fresh session.
        JobSupport.stop();
    }

    @Test
    public void writeACommentFromTheList() {
        JobSupport.startLoggedIn();
        // the intent FlowUtil.startFeedCommentList builds
        Intent it = new Intent(JobSupport.context(), CommentListActivity.class).putExtra("KEY_L_FEED_ID", 1301L);
        final CommentListActivity list = JobSupport.open(CommentListActivity.class, it);

        JobSupport.view(list, "editTextButton").performClick();
        // The editor is taken from the activity the list started, so this also checks that the bar
        // click launched it.
        final CommentEditActivity editor = JobSupport.openStarted(CommentEditActivity.class);
        ((android.widget.EditText) JobSupport.view(editor, "editText")).setText("Great pace today");
        JobSupport.view(editor, "menuSend").performClick();
        // Waits for the editor to finish before asking the server, so the send has had its chance
        // to complete.
        JobSupport.runUntil("the editor closes", editor::isFinishing);

        assertTrue(JobSupport.serverAnswer("/sns/refreshFeedComments?feed_id=1301").contains("Great pace today"));
        final View listView = JobSupport.view(list, "listView");
        // laidOut measures the list at the window size first; unmeasured, the list may hold no row
        // views and the text search would keep failing.
        JobSupport.runUntil("the comment is listed", () -> JobSupport.viewWithText(com.valnovio.talrizo.module.feed.FeedFragmentTest.laidOut(listView), "Great pace today") != null);
        // a plain comment shows no quote of another, nor its "More"
        org.junit.Assert.assertNull(JobSupport.viewWithText(Rows.rowWithText(listView, "Great pace today"), "More"));
    }

    @Test
    public void theHotSectionsMoreOpensTheHotList() {
        JobSupport.startLoggedIn();
        // Four comments, Hot 1 to Hot 4, are posted through the server before the detail opens, so
        // its first load already holds all of them.
        for (int i = 1; i <= 4; i++) JobSupport.serverAnswer("/sns/commentFeed?feed_id=1301&comment=Hot%20" + i);
        // the intent FlowUtil.startFeedDetail builds
        FeedDetailActivity detail = JobSupport.open(FeedDetailActivity.class, new Intent(JobSupport.context(), FeedDetailActivity.class).putExtra("KEY_L_FEED_ID", 1301L));
        final androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) JobSupport.view(detail, "listView");
        // A one-slot array lets the lambda below record the footer it finds, since a lambda may
        // only capture effectively final locals.
        final View[] more = {null};
        JobSupport.runUntil("the hot section offers more", () -> {
            // Scans the adapter positions in order and stops at the first row whose moreContainer
            // is visible; rows without that view give null and are passed over.
            for (int i = 0; i < list.getAdapter().getItemCount() && more[0] == null; i++) {
                View footer = JobSupport.view(Rows.row(list, i), "moreContainer");
                if (footer != null && footer.getVisibility() == View.VISIBLE) more[0] = footer;
            }
            return more[0] != null;
        });
        more[0].performClick();
        final HotCommentListActivity hot = JobSupport.openStarted(HotCommentListActivity.class);
        // Hot 1 and Hot 4 are the first and last comments posted, so both ends of the posted set
        // must be listed.
        JobSupport.runUntil("all four are in the hot list", () -> Rows.rowWithText(JobSupport.view(hot, "listView"), "Hot 4") != null
                && Rows.rowWithText(JobSupport.view(hot, "listView"), "Hot 1") != null);
    }
}
