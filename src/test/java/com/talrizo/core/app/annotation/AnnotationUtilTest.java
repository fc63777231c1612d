/*
 * Checks, on a Robolectric activity, that AnnotationUtil inflates the layout a plain object names
 * with @ContentView, fills its @BindView fields and wires its @BindClick method.
 */
package com.talrizo.core.app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnnotationUtilTest {

    @ContentView(R.layout.change_server_item)
    static class Row {
        @BindView(id = R.id.text)
        TextView title;

        @BindView
        View indicator;

        int clicks;

        /**
         * The handler is tied to a view by the field's name rather than by an id. The test expects
         * one click to call it exactly once.
         */
        @BindClick(name = "indicator")
        void onIndicatorClicked(View v) {
            clicks++;
        }
    }

    @Test
    public void bindsTheLayoutViewsAndClicksByIdAndByName() {
        // The activity is only built, not created, and serves as the context for inflation.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Row row = new Row();

        // Inflation comes first because both binding calls search the root it returns.
        View root = AnnotationUtil.inflateRootView(activity, row, null);
        assertNotNull(root);
        AnnotationUtil.bindView(row, root);
        AnnotationUtil.bindClick(row, root);

        assertSame(root.findViewById(R.id.text), row.title);
        // no id given: looked up by the field's name
        assertSame(root.findViewById(R.id.indicator), row.indicator);
        row.indicator.performClick();
        assertEquals(1, row.clicks);
    }
}
