package com.valnovio.talrizo.module.feed.tag;

import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.business.moment.FeedManager;
import com.valnovio.talrizo.JobSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * Feed tags (J32): the tag page's query (FeedManager.refreshTagFeeds with the tag's id, as FeedTagDetailActivity
 * sends it) gets the feeds that carry the tag, which the page then lists.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTagDetailActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void theTagPageGetsTheTaggedFeeds() {
        JobSupport.startLoggedIn();
        final boolean[] done = {false};
        FeedManager.getInstance().refreshTagFeeds(JobSupport.context(), 601, 20, false, (request, response, bean) -> done[0] = true);
        JobSupport.runUntil("tag feeds answered", () -> done[0]);
        Set<Long> listed = new HashSet<>();
        for (FeedBean f : FeedManager.getInstance().getTagFeedsByTagId(601, false)) listed.add(f.getId());
        org.junit.Assert.assertTrue(listed.toString(), listed.contains(1301L) && listed.contains(1302L));
    }
}
