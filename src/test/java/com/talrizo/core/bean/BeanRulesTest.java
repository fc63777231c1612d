/*
 * Plain JUnit checks of static rules on the beans: follow relation codes, deleted feeds, whether a
 * user may unbind, BMI levels, stepping between program days, and cart totals per sku.
 */
package com.talrizo.core.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrizo.core.bean.shop.ShopCart;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class BeanRulesTest {

    /**
     * Builds a stat with only the relation code set, so each case varies just that code.
     */
    private static UserStatBean stat(int relation) {
        UserStatBean s = new UserStatBean();
        s.setRelation(relation);
        return s;
    }

    @Test
    public void followedMeansIFollowOrMutual() {
        // Codes 1 and 3 count as followed, 0 and 2 do not, and a null stat is not followed.
        assertFalse(UserStatBean.isFollowed(stat(0)));
        assertTrue(UserStatBean.isFollowed(stat(1)));
        assertFalse(UserStatBean.isFollowed(stat(2)));
        assertTrue(UserStatBean.isFollowed(stat(3)));
        assertFalse(UserStatBean.isFollowed(null));
    }

    @Test
    public void missingOrFlaggedFeedCountsAsDeleted() {
        FeedBean feed = new FeedBean();
        // A new feed is not deleted until its flag is set to 1, while a null feed counts as
        // deleted.
        assertFalse(FeedBean.isDeleted(feed));
        feed.setDeleted(1);
        assertTrue(FeedBean.isDeleted(feed));
        assertTrue(FeedBean.isDeleted(null));
    }

    @Test
    public void unbindNeedsAnotherWayToSignIn() {
        UserBean u = new UserBean();
        u.setMobile("13800000000");
        // A user with only a mobile number may not unbind. Adding a Wx union id gives another way
        // to sign in and allows it.
        assertFalse(UserBean.enableUnbind(u));
        u.setWxUnionId("wx-union");
        assertTrue(UserBean.enableUnbind(u));
    }

    @Test
    public void bmiLevelsFromHeightAndWeight() {
        UserBean u = new UserBean();
        u.setHeight("170");
        u.setWeight("60");
        // Height and weight are strings. The test expects 60 at 170 to give level 2, 90 to give
        // level 4, and an empty weight to give level 0.
        assertEquals(2, UserBean.getBmiLevel(UserBean.calculateBmi(u)));
        u.setWeight("90");
        assertEquals(4, UserBean.getBmiLevel(UserBean.calculateBmi(u)));
        u.setWeight("");
        assertEquals(0, UserBean.getBmiLevel(UserBean.calculateBmi(u)));
    }

    @Test
    public void aDayNotInTheProgramHasNoNextOrPreviousDay() {
        ProgramDailyBean day = new ProgramDailyBean();
        day.setId(5);
        ProgramBean program = new ProgramBean();
        program.setProgramDailyList(new ArrayList<ProgramDailyBean>(Arrays.asList(day)));
        // With a single day of id 5, the next day after 5 is that same day. An id outside the
        // program gets 0 as its next id and null as its previous day.
        assertEquals(5, ProgramBean.getNextDaily(program, 5).getId());
        assertEquals(0, ProgramBean.getNextDailyId(program, 9));
        assertEquals(null, ProgramBean.getPrevDaily(program, 9));
    }

    @Test
    public void aSkuThatSumsToZeroLeavesTheCart() {
        ShopCart cart = new ShopCart();
        cart.setEntries(new ArrayList<ShopCart.ShopCartEntry>(Arrays.asList(ShopCart.createCartEntry(7, 2), ShopCart.createCartEntry(8, 1))));
        assertEquals(2, ShopCart.getSkuCount(cart, 7));
        // The -2 entry brings sku 7's total to zero. After the static cart call that follows, sku
        // 7 is gone and sku 8 keeps its count of 1.
        cart.getEntries().add(ShopCart.createCartEntry(7, -2));
        ShopCart.fix(cart);
        assertFalse(ShopCart.hasSku(cart, 7));
        assertEquals(0, ShopCart.getSkuCount(cart, 7));
        assertEquals(1, ShopCart.getSkuCount(cart, 8));
    }
}
