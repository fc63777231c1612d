/*
 * Builds RatioLayout from whRatio and widthPrefer attributes and measures it under exact specs.
 * The test checks that the layout keeps the preferred side and derives the other side from the
 * width-to-height ratio.
 */
package com.talrizo.core.ui.layout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatioLayoutTest {

    /**
     * Both specs are EXACTLY, so a result that differs on one side shows the layout overrides the
     * given size there.
     */
    private static RatioLayout measure(String whRatio, String widthPrefer, int width, int height) {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.whRatio, whRatio)
                .addAttribute(R.attr.widthPrefer, widthPrefer)
                .build();
        RatioLayout layout = new RatioLayout(activity, attrs);
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        return layout;
    }

    @Test
    public void derivesOneSideFromTheOtherByTheRatioOfItsAttributes() {
        RatioLayout byWidth = measure("0.7", "true", 300, 50);
        assertEquals(0.7f, byWidth.getWhRatio(), 0f);
        assertEquals(300, byWidth.getMeasuredWidth());
        // Width 300 is kept and height becomes 300 / 0.7 ≈ 428.6, expected as 429; the given 50 is
        // ignored.
        assertEquals(429, byWidth.getMeasuredHeight());

        RatioLayout byHeight = measure("2", "false", 50, 100);
        // With widthPrefer false, the height of 100 is kept and the width becomes 100 × 2 = 200.
        assertEquals(200, byHeight.getMeasuredWidth());
        assertEquals(100, byHeight.getMeasuredHeight());
    }
}
