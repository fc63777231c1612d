package com.talrizo.core.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BeanRulesTest {

    private static UserStatBean stat(int relation) {
        UserStatBean s = new UserStatBean();
        s.setRelation(relation);
        return s;
    }

    @Test
    public void followedMeansIFollowOrMutual() {
        assertFalse(UserStatBean.isFollowed(stat(0)));
        assertTrue(UserStatBean.isFollowed(stat(1)));
        assertFalse(UserStatBean.isFollowed(stat(2)));
        assertTrue(UserStatBean.isFollowed(stat(3)));
        assertFalse(UserStatBean.isFollowed(null));
    }

    @Test
    public void missingOrFlaggedFeedCountsAsDeleted() {
        FeedBean feed = new FeedBean();
        assertFalse(FeedBean.isDeleted(feed));
        feed.setDeleted(1);
        assertTrue(FeedBean.isDeleted(feed));
        assertTrue(FeedBean.isDeleted(null));
    }

    @Test
    public void unbindNeedsAnotherWayToSignIn() {
        UserBean u = new UserBean();
        u.setMobile("13800000000");
        assertFalse(UserBean.enableUnbind(u));
        u.setWxUnionId("wx-union");
        assertTrue(UserBean.enableUnbind(u));
    }

    @Test
    public void bmiLevelsFromHeightAndWeight() {
        UserBean u = new UserBean();
        u.setHeight("170");
        u.setWeight("60");
        assertEquals(2, UserBean.getBmiLevel(UserBean.calculateBmi(u)));
        u.setWeight("90");
        assertEquals(4, UserBean.getBmiLevel(UserBean.calculateBmi(u)));
        u.setWeight("");
        assertEquals(0, UserBean.getBmiLevel(UserBean.calculateBmi(u)));
    }
}
