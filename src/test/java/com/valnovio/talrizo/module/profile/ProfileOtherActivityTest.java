/*
 * Exercises user search, another user's profile and her fan and follow lists against the local
 * server. setUp logs in, creates a second user and keeps her id. The follow checks use that id to
 * ask the server for her fans, and a follow counts as reached when the answer contains the
 * substring fromUserId 1. Two tests stop the server before opening a list, then require both the
 * network error toast and an ended header refresh. The last test follows through a protocol link
 * instead of the profile button.
 */
package com.valnovio.talrizo.module.profile;

import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.profile.fans.FansActivity;
import com.valnovio.talrizo.module.profile.follow.FollowsActivity;
import com.valnovio.talrizo.module.user.search.UserSearchActivity;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.LocalServer;

/** Users (J35): search a user, open their profile, follow (they list me as a fan) and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class ProfileOtherActivityTest {
    /**
     * Id of the user created in setUp, used in the fans query and passed as the list screens'
     * KEY_L_USER_ID extra.
     */
    private long miaId;

    @Before
    public void setUp() {
        JobSupport.startLoggedIn();
        JSONObject mia = JobSupport.otherUser("13900000102", "Mia");
        miaId = mia.optLong("id");
    }

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    /**
     * Returns the server's raw fans answer for that user, and callers search it as text instead of
     * parsing it.
     */
    private String miaFans() {
        return JobSupport.serverAnswer("/sns/refreshFans?user_id=" + miaId);
    }

    @Test
    public void searchOpensTheProfileWhereFollowAndUnfollowReachTheServer() {
        UserSearchActivity search = JobSupport.open(UserSearchActivity.class, new Intent(JobSupport.context(), UserSearchActivity.class));
        ((EditText) search.findViewById(R.id.editText)).setText("zzz");
        search.findViewById(R.id.menuSearch).performClick();
        JobSupport.runUntil("nobody found", () -> JobSupport.viewWithText(search, "没找到这个小伙伴，再试试其他的吧") != null);
        ((EditText) search.findViewById(R.id.editText)).setText("Mia");
        search.findViewById(R.id.menuSearch).performClick();
        final View list = search.findViewById(R.id.recyclerView);
        JobSupport.runUntil("Mia found", () -> JobSupport.viewWithText(list, "Mia") != null);
        View row = JobSupport.viewWithText(list, "Mia");
        while (row.getParent() != search.findViewById(R.id.recyclerView)) row = (View) row.getParent();
        row.performClick();

        ProfileOtherActivity profile = JobSupport.openStarted(ProfileOtherActivity.class);
        JobSupport.runUntil("name shown", () -> "Mia".contentEquals(((TextView) profile.findViewById(R.id.userName)).getText()));

        profile.findViewById(R.id.followButton).performClick();
        JobSupport.runUntil("I am Mia's fan", () -> miaFans().contains("\"fromUserId\":1"));
        profile.findViewById(R.id.fansContainer).performClick();
        FansActivity fans = JobSupport.openStarted(FansActivity.class);
        JobSupport.runUntil("fans list shows me", () -> JobSupport.viewWithText(fans, "Coach Lin") != null);

        // A second click on the follow button now unfollows, and it asks for confirmation, so the
        // positive button must be clicked before the server sees the change.
        profile.findViewById(R.id.followButton).performClick();
        JobSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        JobSupport.runUntil("unfollowed", () -> !miaFans().contains("\"fromUserId\":1"));
        assertFalse(profile.isFinishing());
    }

    @Test
    public void fansListLeavesItsLoadingStateWhenTheRefreshFails() {
        // With the server stopped the fans refresh fails, and both conditions below must hold, so
        // a failure path that shows the toast but leaves the header spinning does not pass.
        LocalServer.stop();
        FansActivity fans = JobSupport.open(FansActivity.class, new Intent(JobSupport.context(), FansActivity.class).putExtra("KEY_L_USER_ID", miaId));
        RecyclerView list = (RecyclerView) JobSupport.view(fans, "listView");
        JobSupport.runUntil("network error shown", () -> "网络出错，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        JobSupport.runUntil("loading cleared", () -> !list.isHeaderRefreshing());
    }

    @Test
    public void followsListLeavesItsLoadingStateWhenTheRefreshFails() {
        LocalServer.stop();
        FollowsActivity follows = JobSupport.open(FollowsActivity.class, new Intent(JobSupport.context(), FollowsActivity.class).putExtra("KEY_L_USER_ID", miaId));
        RecyclerView list = (RecyclerView) JobSupport.view(follows, "listView");
        JobSupport.runUntil("network error shown", () -> "网络出错，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        JobSupport.runUntil("loading cleared", () -> !list.isHeaderRefreshing());
    }

    @Test
    public void aFollowLinkFollowsAUserNotSeenYet() {
        UserSearchActivity search = JobSupport.open(UserSearchActivity.class, new Intent(JobSupport.context(), UserSearchActivity.class));
        // Parses a follow link with the user's id on an open activity; her profile was never
        // opened, so the follow has to reach the server from the link alone.
        ProtocolUrlHandler.parseProtocolUrl(search, "rf://local/follow?id=" + miaId);
        JobSupport.runUntil("I am Mia's fan", () -> miaFans().contains("\"fromUserId\":1"));
    }
}
