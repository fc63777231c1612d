/*
 * Walks the tag screens from the feed tab: the tag chooser, a search by part of a name, the tag's
 * page with its feeds, and the list of the users who take part. Every step waits for the next
 * activity or text and fails with the current title or screen dump. The server is started before
 * each test and stopped after it.
 */
package com.valnovio.talrizo.module.feed.tag;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valnovio.talrizo.AppHost;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.home.HomeActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

/**
 * Feed tags (J32), from the feed tab: "More tags", search a tag by part of its name, its page lists the feeds that
 * carry it, and its partakers are the users who posted them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTagDetailActivityTest {

    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void searchATagAndSeeItsFeedsAndPartakers() {
        host.storeUser(JobSupport.MOBILE, JobSupport.PASSWORD);
        host.launch();
        assertTrue(host.title(), host.runUntil(HomeActivity2.class, 10000));
        host.tap("id:tab1#2");
        host.run(1000);
        host.tap("id:moreTagClickable");
        assertTrue(host.title(), host.runUntil(FeedTagChooseActivity.class, 2000));
        host.tap("id:searchButton");
        assertTrue(host.title(), host.runUntil(FeedTagSearchActivity.class, 2000));
        // "morn" is only part of the name, so the tag shows up because the search matches on part
        // of the name.
        host.type("id:editText", "morn");
        assertTrue(host.screen(), host.runUntilShown("Morning workouts", 2000));
        host.tap("Morning workouts");
        assertTrue(host.title(), host.runUntil(FeedTagDetailActivity.class, 2000));
        // The tag's page is checked through a feed that carries the tag.
        assertTrue(host.screen(), host.runUntilShown("Morning session done #morning", 3000));
        host.tap("id:partakeUsersContainer");
        assertTrue(host.title(), host.runUntil(FeedTagPartakeListActivity.class, 2000));
        assertTrue(host.screen(), host.runUntilShown("Coach Wu", 3000));
        // Once the partakers are listed, the empty-result view must not be present at all.
        assertNull(host.screen(), host.find("id:noResult"));
    }
}
