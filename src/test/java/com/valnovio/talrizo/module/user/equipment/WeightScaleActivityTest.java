/*
 * Drives the scale binding screen under Robolectric, then checks that the scale is bound and that
 * the body screen shows its weight. The scale's address and weight come from the system properties
 * "stub.scale.mac" and "stub.scale.weight", which are set before the app starts. The test clicks
 * bind and waits for ScaleBindManager to report a bound scale. It then opens the body screen and
 * waits for the weight panel. tearDown clears both properties and stops the app, so later tests in
 * the same JVM do not inherit them.
 */
package com.valnovio.talrizo.module.user.equipment;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.business.user.ScaleBindManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.Rows;
import com.valnovio.talrizo.module.body.BodyMeasurementsActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * J25: binding a weight scale finds the scale in range over Bluetooth (the scale stand-in) and keeps it bound; the
 * body screen then connects the bound scale and shows its weighing.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightScaleActivityTest {
    /**
     * The same string feeds the "stub.scale.mac" property and the final assertion, so the bound
     * scale's address is checked against exactly what was reported.
     */
    private static final String MAC = "C4:7C:8D:00:11:22";

    @After
    public void tearDown() {
        System.clearProperty("stub.scale.mac");
        System.clearProperty("stub.scale.weight");
        JobSupport.stop();
    }

    @Test
    public void scaleInRangeIsBoundAndItsWeighingShown() {
        System.setProperty("stub.scale.mac", MAC);
        System.setProperty("stub.scale.weight", "70.5");
        JobSupport.startLoggedIn();
        ScaleBindManager.getInstance().bindScale(JobSupport.context(), null);
        WeightScaleActivity scale = Robolectric.buildActivity(WeightScaleActivity.class,
                new Intent(JobSupport.context(), WeightScaleActivity.class)).setup().get();
        // The bind button only exists once the screen reaches its choose step, so clicking earlier
        // would hit a null view.
        JobSupport.runUntil("choose step", () -> JobSupport.view(scale, "bindButton") != null);

        // Bluetooth and fine location are granted just before the click, so the click's path finds
        // both permissions already held.
        Shadows.shadowOf(JobSupport.context()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION);
        JobSupport.view(scale, "bindButton").performClick();
        // Binding finishes asynchronously after the click, so this polls until the manager reports
        // a bound scale before the address is read.
        Rows.runClockUntil("scale bound", () -> ScaleBindManager.getInstance().getBoundScale() != null);
        assertEquals(MAC, ScaleBindManager.getInstance().getBoundScale().getMac());

        BodyMeasurementsActivity2 body = JobSupport.open(BodyMeasurementsActivity2.class, new Intent(JobSupport.context(), BodyMeasurementsActivity2.class));
        View panel = JobSupport.view(body, "weightSetting");
        // getText returns a CharSequence, hence contentEquals; the panel must be visible and show
        // "70.5", the value given in "stub.scale.weight".
        Rows.runClockUntil("the weighing shown", () -> panel.getVisibility() == View.VISIBLE
                && "70.5".contentEquals(((TextView) JobSupport.view(panel, "weight")).getText()));
    }
}
