/*
 * Checks LocationManager.requestLocationOnce. When latitude, longitude, city and area code are set
 * as system properties, the callback receives one LocationExt holding them, and that object also
 * becomes the last location. When none are set, the callback receives null. Each request
 * initialises the client, passes the callback through a WeakReference and idles the main looper
 * before the asserts.
 */
package com.talrizo.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * requestLocationOnce hands the location client's fix (the stand-in's, from the settings) to the callback, and
 * null when the client has no fix.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    /**
     * Holds every fix the callback gets, in order. JUnit makes a new test instance per test, so
     * each test starts with an empty list.
     */
    private final List<LocationManager.LocationExt> received = new ArrayList<LocationManager.LocationExt>();
    /**
     * Kept in a field so the WeakReference handed to the manager keeps its target alive for the
     * whole test.
     */
    private final LocationManager.LocationCallback callback = received::add;

    @After
    public void tearDown() {
        // Cleared after each test so the no-fix test sees none of these properties, whatever order
        // the tests run in.
        for (String key : new String[]{"stub.location.lat", "stub.location.lon", "stub.location.city", "stub.location.adCode"}) {
            System.clearProperty(key);
        }
    }

    private void requestFix() {
        LocationManager manager = LocationManager.getInstance();
        manager.initClient(RuntimeEnvironment.getApplication());
        manager.requestLocationOnce(new WeakReference<LocationManager.LocationCallback>(callback), false);
        // Idling the main looper runs any queued delivery of the result, so received is filled
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestLocationOnceReturnsTheFix() {
        System.setProperty("stub.location.lat", "31.2304");
        System.setProperty("stub.location.lon", "121.4737");
        System.setProperty("stub.location.city", "Shanghai");
        System.setProperty("stub.location.adCode", "310000");
        requestFix();

        // Each request must produce exactly one callback.
        assertEquals(1, received.size());
        LocationManager.LocationExt fix = received.get(0);
        assertEquals(31.2304, fix.getLocation().getLatitude(), 1e-9);
        assertEquals(121.4737, fix.getLocation().getLongitude(), 1e-9);
        assertEquals("Shanghai", fix.getCity());
        assertEquals("310000", fix.getAdCode());
        // This compares object identity, so the delivered fix must be the same object stored as
        // the last location.
        assertTrue(fix == LocationManager.getInstance().getLastLocation());
    }

    @Test
    public void noFixGivesNull() {
        // No properties are set, so the client has no fix to give.
        requestFix();

        assertEquals(1, received.size());
        assertNull(received.get(0));
    }
}
