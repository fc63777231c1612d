/*
 * Publishes a topic into group 701 by filling the edit screen's fields directly, then follows the
 * app to the user's published topics and on to the topic's detail. The server is checked on its
 * own through the group's topic refresh. Each screen that the previous click starts is picked up
 * with openStarted, and JobSupport.stop in the teardown closes the session.
 */
package com.valnovio.talrizo.module.group.topic.edit;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.feed.FeedFragmentTest;
import com.valnovio.talrizo.module.group.topic.detail.TopicDetailActivity;
import com.valnovio.talrizo.module.group.topic.my.TopicMyPublishedActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J37: a topic published in a group is on the server, in "my published topics", and opens in its detail. */
@RunWith(RobolectricTestRunner.class)
public class TopicEditActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void publishATopicAndOpenIt() {
        JobSupport.startLoggedIn();
        // the intent FlowUtil.startGroupTopicEdit builds
        Intent it = new Intent(JobSupport.context(), TopicEditActivity.class).putExtra("KEY_L_GROUP_ID", 701L);
        // Group 701 is the group whose topics are read back from the server below.
        TopicEditActivity edit = JobSupport.open(TopicEditActivity.class, it);
        ((EditText) JobSupport.view(edit, "titleEdit")).setText("Sunday long run");
        ((EditText) JobSupport.view(JobSupport.view(edit, "editContent"), "editText")).setText("Who joins at seven?");
        // Sending starts the published-topics screen, which openStarted takes up next.
        JobSupport.view(edit, "menuSend").performClick();

        TopicMyPublishedActivity mine = JobSupport.openStarted(TopicMyPublishedActivity.class);
        assertTrue(JobSupport.serverAnswer("/sns/refreshGroupTopic?group_id=701").contains("Sunday long run"));
        final View list = JobSupport.view(mine, "listView");
        // The list fills asynchronously, so the test lays it out again on each poll until the
        // title's row appears.
        JobSupport.runUntil("my topic is listed", () -> JobSupport.viewWithText(FeedFragmentTest.laidOut(list), "Sunday long run") != null);
        // The row is clicked through the same list view that was polled, which opens the topic's
        // detail.
        FeedFragmentTest.clickRow(JobSupport.viewWithText(list, "Sunday long run"));

        final TopicDetailActivity detail = JobSupport.openStarted(TopicDetailActivity.class);
        final View detailList = JobSupport.view(detail, "listView");
        JobSupport.runUntil("the topic is shown", () -> JobSupport.viewWithText(FeedFragmentTest.laidOut(detailList), "Who joins at seven?") != null);
    }
}
