package com.valnovio.talrizo.module.body;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.valnovio.talrizo.JobSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J24: the body measurements screen opens on its day chart (it closes itself when its init fails). */
@RunWith(RobolectricTestRunner.class)
public class BodyMeasurementsActivity2Test {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void bodyMeasurementsOpen() {
        JobSupport.startLoggedIn();
        BodyMeasurementsActivity2 body = Robolectric.buildActivity(BodyMeasurementsActivity2.class,
                new Intent(JobSupport.context(), BodyMeasurementsActivity2.class)).setup().get();
        JobSupport.runUntil("day chart shown", () -> body.getSupportFragmentManager().findFragmentById(com.valnovio.talrizo.R.id.content) != null);
        assertFalse(body.isFinishing());
    }
}
