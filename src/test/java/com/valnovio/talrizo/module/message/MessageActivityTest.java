package com.valnovio.talrizo.module.message;

import android.content.Intent;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.message.comment.MessageCommentActivity;
import com.valnovio.talrizo.module.message.fans.MessageNewFansActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages (J34): another user's comment on my feed and their follow show under comments and new fans. */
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
    public void aCommentOnMyFeedAndANewFanShowInTheirLists() {
        JSONObject mia = JobSupport.otherUser("13900000101", "Mia");
        String token = mia.optString("token");
        JobSupport.serverAnswerAs(token, "/sns/commentFeed?feed_id=1301&comment=Nice%20form");
        JobSupport.serverAnswerAs(token, "/sns/follow?user_id=1");

        MessageActivity hub = JobSupport.open(MessageActivity.class, new Intent(JobSupport.context(), MessageActivity.class));
        hub.onCommentClicked(null);
        MessageCommentActivity comments = JobSupport.openStarted(MessageCommentActivity.class);
        JobSupport.runUntil("comment listed", () -> JobSupport.viewWithText(comments, "Nice form") != null);

        hub.onNewFansClicked(null);
        MessageNewFansActivity fans = JobSupport.openStarted(MessageNewFansActivity.class);
        JobSupport.runUntil("new fan listed", () -> JobSupport.viewWithText(fans, "Mia") != null);
    }
}
