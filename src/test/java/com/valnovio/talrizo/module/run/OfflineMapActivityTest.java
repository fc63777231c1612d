package com.valnovio.talrizo.module.run;

import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.content.Intent;

import com.talrizo.core.business.location.LocationBusinessManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.app.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Offline maps from the run settings: with no location kept, the screen shows its loading indicator while it asks
 * for a fix (the location stand-in's, from the settings), and takes it away once the fix arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lon");
        JobSupport.stop();
    }

    @Test
    public void loadingGoesOnceTheFixArrives() {
        System.setProperty("stub.location.lat", "31.2304");
        System.setProperty("stub.location.lon", "121.4737");
        JobSupport.startLoggedIn();
        // consent given, as the terms screen does: the location client starts
        BaseApplication.getInstance().initSdks();
        Shadows.shadowOf(JobSupport.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RunSettingActivity settings = JobSupport.open(RunSettingActivity.class, new Intent(JobSupport.context(), RunSettingActivity.class));
        JobSupport.view(settings, "offline_map").performClick();
        JobSupport.openStarted(OfflineMapActivity.class);

        JobSupport.runUntil("fix kept", () -> LocationBusinessManager.getInstance().getLocation() != null);
        assertFalse("loading still shown", ShadowDialog.getLatestDialog().isShowing());
    }
}
