package com.valnovio.talrizo.module.comment;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.comment.edit.CommentEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J33: from a feed's comment list the bar opens the editor; the sent comment is on the server and in the list. */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void writeACommentFromTheList() {
        JobSupport.startLoggedIn();
        // the intent FlowUtil.startFeedCommentList builds
        Intent it = new Intent(JobSupport.context(), CommentListActivity.class).putExtra("KEY_L_FEED_ID", 1301L);
        final CommentListActivity list = JobSupport.open(CommentListActivity.class, it);

        JobSupport.view(list, "editTextButton").performClick();
        final CommentEditActivity editor = JobSupport.openStarted(CommentEditActivity.class);
        ((android.widget.EditText) JobSupport.view(editor, "editText")).setText("Great pace today");
        JobSupport.view(editor, "menuSend").performClick();
        JobSupport.runUntil("the editor closes", editor::isFinishing);

        assertTrue(JobSupport.serverAnswer("/sns/refreshFeedComments?feed_id=1301").contains("Great pace today"));
        final View listView = JobSupport.view(list, "listView");
        JobSupport.runUntil("the comment is listed", () -> JobSupport.viewWithText(com.valnovio.talrizo.module.feed.FeedFragmentTest.laidOut(listView), "Great pace today") != null);
    }
}
