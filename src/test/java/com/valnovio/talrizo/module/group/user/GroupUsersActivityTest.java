/*
 * Checks that a member row in a group's member list opens that member's profile. A second user
 * joins group 701 through the server, and the members are fetched once so the list has them when
 * the screen opens. The click is checked through the intent it starts.
 */
package com.valnovio.talrizo.module.group.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.talrizo.core.business.group.GroupManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.feed.FeedFragmentTest;
import com.valnovio.talrizo.module.profile.ProfileOtherActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A group's member list: tapping another member opens that member's profile. */
@RunWith(RobolectricTestRunner.class)
public class GroupUsersActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void tappingAMemberOpensTheirProfile() throws Exception {
        JobSupport.startLoggedIn();
        // The returned JSON carries the new user's token and id, and both are used below.
        JSONObject li = JobSupport.otherUser("13800000077", "Runner Li");
        // The join is made with the other user's token, so that user and not the logged-in one
        // becomes a member.
        JobSupport.serverAnswerAs(li.getString("token"), "/sns/joinGroup?group_id=701");
        // the members an earlier visit to the list left in the cache
        final boolean[] done = {false};
        // The flag is held in a one-element array because the lambda can only capture effectively
        // final locals.
        GroupManager.getInstance().refreshGroupUsers(JobSupport.context(), 701L, 20, (request, response, bean) -> done[0] = true);
        JobSupport.runUntil("members fetched", () -> done[0]);

        // the intent FlowUtil.startGroupUsers builds
        Intent it = new Intent(JobSupport.context(), GroupUsersActivity.class).putExtra("KEY_L_GROUP_ID", 701L);
        GroupUsersActivity users = JobSupport.open(GroupUsersActivity.class, it);
        final View list = JobSupport.view(users, "listView");
        JobSupport.runUntil("the member is listed", () -> JobSupport.viewWithText(FeedFragmentTest.laidOut(list), "Runner Li") != null);
        FeedFragmentTest.clickRow(JobSupport.viewWithText(list, "Runner Li"));

        Intent profile = JobSupport.runUntilStarted(ProfileOtherActivity.class);
        // The default of -1 makes the check fail if the user id extra is missing.
        assertEquals(li.getLong("id"), profile.getLongExtra("KEY_L_USER_ID", -1));
    }
}
