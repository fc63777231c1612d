/*
 * Checks that after max is lowered and raised again on RatingBar, exactly max star views are
 * visible, counting only visible children.
 */
package com.talrizo.core.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingBarTest {

    @Test
    public void showsAsManyStarsAsMaxAfterItWasLowered() {
        RatingBar bar = new RatingBar(Robolectric.buildActivity(Activity.class).get());
        bar.setMax(5);
        bar.setMax(2);
        // Max goes 5, then 2, then 4: stars hidden by the drop to 2 must show again, giving 4.
        bar.setMax(4);
        int shown = 0;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        }
        assertEquals(4, shown);
    }
}
