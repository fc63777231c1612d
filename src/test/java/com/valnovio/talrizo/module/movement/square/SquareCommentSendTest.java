/*
 * Opens the rating screen directly with the feed and the labels it reads from its intent extras,
 * then taps a label and a star. It checks that send goes through and closes the screen, and that
 * send follows the label when the stars are set first.
 */
package com.valnovio.talrizo.module.movement.square;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.JobSupport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Training square: a rating of stars and a label with no words is sent, and the rating screen closes; send follows a label tapped after the stars. */
@RunWith(RobolectricTestRunner.class)
public class SquareCommentSendTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void aRatingWithALabelAndNoWordsIsSent() {
        JobSupport.startLoggedIn();
        FeedBean feed = new FeedBean();
        feed.setId(1303);
        feed.setUserId(2);
        feed.setStId(311L);
        // the intent FlowUtil.startSquareCommentEdit builds
        Intent it = new Intent(JobSupport.context(), SquareCommentEditActivity.class)
                .putExtra("KEY_O_ST_FEED", JsonUtil.toJsonString(feed)).putExtra("KEY_S_LABELS", "Tough");
        SquareCommentEditActivity edit = JobSupport.open(SquareCommentEditActivity.class, it);
        ((View) JobSupport.viewWithText(edit, "Tough").getParent()).performClick();
        ((ViewGroup) JobSupport.view(edit, "ratingBar")).getChildAt(3).performClick();
        JobSupport.view(edit, "menuImage").performClick();
        // The send goes to the stub server, so this polls for the close rather than asserting at
        // once.
        JobSupport.runUntil("the rating is sent and the screen closes", edit::isFinishing);
    }

    @Test
    public void aLabelTappedAfterTheStarsTurnsSendOnAndOff() {
        JobSupport.startLoggedIn();
        FeedBean feed = new FeedBean();
        feed.setId(1303);
        feed.setStId(311L);
        SquareCommentEditActivity edit = JobSupport.open(SquareCommentEditActivity.class, new Intent(JobSupport.context(), SquareCommentEditActivity.class)
                .putExtra("KEY_O_ST_FEED", JsonUtil.toJsonString(feed)).putExtra("KEY_S_LABELS", "Tough"));
        ((ViewGroup) JobSupport.view(edit, "ratingBar")).getChildAt(3).performClick();
        View label = (View) JobSupport.viewWithText(edit, "Tough").getParent();
        label.performClick();
        assertTrue(JobSupport.view(edit, "menuImage").isEnabled());
        // A second tap on the same label deselects it and turns send off again.
        label.performClick();
        assertFalse(JobSupport.view(edit, "menuImage").isEnabled());
    }
}
