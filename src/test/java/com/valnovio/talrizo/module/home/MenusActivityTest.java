/*
 * Opens the menus hub for a logged-in user and checks that the header shows the user's name. It
 * then clicks the settings, messages and follows entries in turn on the same activity. Each click
 * is confirmed through the activity it starts, not by opening that screen.
 */
package com.valnovio.talrizo.module.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.message.MessageActivity;
import com.valnovio.talrizo.module.profile.follow.FollowsActivity;
import com.valnovio.talrizo.module.setting.SettingMoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menus hub (J12): my header, and its entries open their screens. */
@RunWith(RobolectricTestRunner.class)
public class MenusActivityTest {

    @Before
    public void setUp() {
        // Each test needs a logged-in session because the header reads the current user.
        JobSupport.startLoggedIn();
    }

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void showsMyHeaderAndOpensSettingsMessagesAndFollows() {
        MenusActivity menus = JobSupport.open(MenusActivity.class, new Intent(JobSupport.context(), MenusActivity.class));
        assertEquals("Coach Lin", ((TextView) JobSupport.view(menus, "menuUserName")).getText().toString());

        JobSupport.view(menus, "itemSetting").performClick();
        // Each started activity is taken before the next click, so every check sees only its own
        // entry's intent.
        JobSupport.runUntilStarted(SettingMoreActivity.class);
        JobSupport.view(menus, "itemMessage").performClick();
        JobSupport.runUntilStarted(MessageActivity.class);
        JobSupport.view(menus, "followsButton").performClick();
        JobSupport.runUntilStarted(FollowsActivity.class);
    }
}
