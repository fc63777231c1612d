/*
 * Seeds the stub server, acting as a second user, with a comment, a follow and a feed that
 * mentions the logged-in user. It then opens each message list from one hub screen and waits for
 * that entry. The hub stays open throughout; its click handlers are called directly with a null
 * view, and each list is read through the activity it starts.
 */
package com.valnovio.talrizo.module.message;

import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.message.at.MessageAtActivity;
import com.valnovio.talrizo.module.message.comment.MessageCommentActivity;
import com.valnovio.talrizo.module.message.fans.MessageNewFansActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages (J34): another user's comment on my feed, their @ of me in a feed and their follow show under comments, @ and new fans. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Before
    public void setUp() {
        JobSupport.startLoggedIn();
    }

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void aCommentOnMyFeedAMentionAndANewFanShowInTheirLists() {
        // otherUser creates a second account, and its token makes the next requests count as hers
        // rather than the logged-in user's.
        JSONObject mia = JobSupport.otherUser("13900000101", "Mia");
        String token = mia.optString("token");
        JobSupport.serverAnswerAs(token, "/sns/commentFeed?feed_id=1301&comment=Nice%20form");
        // User 1 is the same id that the mention's extra below names.
        JobSupport.serverAnswerAs(token, "/sns/follow?user_id=1");
        // a feed of hers that mentions me, with the extra the feed editor sends for an @
        JobSupport.serverAnswerAs(token, "/sns/dakaShareLife?content=Squats%20with%20%40Coach%20Lin&extra=%5B%7B%22type%22%3A1%2C%22userId%22%3A1%7D%5D");

        MessageActivity hub = JobSupport.open(MessageActivity.class, new Intent(JobSupport.context(), MessageActivity.class));
        hub.onCommentClicked(null);
        MessageCommentActivity comments = JobSupport.openStarted(MessageCommentActivity.class);
        JobSupport.runUntil("comment listed", () -> JobSupport.viewWithText(comments, "Nice form") != null);
        assertNull("the topic header's buttons stay out of other lists", JobSupport.viewWithText(comments, "Post a topic"));

        hub.onAtClicked(null);
        MessageAtActivity at = JobSupport.openStarted(MessageAtActivity.class);
        // The expected line joins her name and the feed text with a full-width colon.
        JobSupport.runUntil("mention listed", () -> JobSupport.viewWithText(at, "Mia：Squats with @Coach Lin") != null);

        hub.onNewFansClicked(null);
        MessageNewFansActivity fans = JobSupport.openStarted(MessageNewFansActivity.class);
        JobSupport.runUntil("new fan listed", () -> JobSupport.viewWithText(fans, "Mia") != null);
    }
}
