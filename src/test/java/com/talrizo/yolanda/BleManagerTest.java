/*
 * Checks BleManager.autoConnect. When a scale's MAC, weight and body fat are given as system
 * properties, the callback hears connecting, connected and one data event in that order, and
 * receives the measurement. Registering the same callback twice still yields each event once. With
 * no scale, the callback gets a single non-zero completion code once the scan runs out. Properties
 * are cleared and scanning is stopped after each test, because BleManager is a shared singleton.
 */
package com.talrizo.yolanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.torvavio.ble.QNBleCallback;
import com.torvavio.ble.QNBleDevice;
import com.torvavio.ble.QNData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * autoConnect finds the scale in range (the stand-in's, from the settings), connects to it and hands its
 * measurement to the callback; with no scale in range the callback hears a failure code.
 */
@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {

    /**
     * Logs each callback as a short line so the whole sequence can be compared at once. Unsteady
     * weights and stored data are not logged, so they never appear in events.
     */
    static class Recorder implements QNBleCallback {
        final List<String> events = new ArrayList<String>();
        /**
         * Holds the last measurement received, for the value checks.
         */
        QNData data;

        /**
         * The failure test expects a code other than 0 here.
         */
        @Override
        public void onCompete(int code) {
            events.add("complete " + code);
        }

        @Override
        public void onConnectStart(QNBleDevice device) {
            events.add("connecting " + device.getMac());
        }

        @Override
        public void onConnected(QNBleDevice device) {
            events.add("connected " + device.getMac());
        }

        @Override
        public void onDisconnected(QNBleDevice device) {
            events.add("disconnected");
        }

        @Override
        public void onUnsteadyWeight(QNBleDevice device, float weight) {
        }

        @Override
        public void onReceivedData(QNBleDevice device, QNData data) {
            events.add("data");
            this.data = data;
        }

        @Override
        public void onReceivedStoreData(QNBleDevice device, List<QNData> dataList) {
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The test holds the recorder strongly so the WeakReference given to BleManager does not lose
     * it.
     */
    private final Recorder recorder = new Recorder();

    @After
    public void tearDown() {
        for (String key : new String[]{"stub.scale.mac", "stub.scale.weight", "stub.scale.bodyFat"}) {
            System.clearProperty(key);
        }
        // Stops any scan still running so the next test starts with the shared singleton idle.
        BleManager.getInstance().stopScan(context);
    }

    @Test
    public void connectsAndHandsMeasurementToCallback() {
        System.setProperty("stub.scale.mac", "C0:00:00:00:00:01");
        System.setProperty("stub.scale.weight", "62.5");
        System.setProperty("stub.scale.bodyFat", "21.5");

        // All three tests pass the same arguments, and only the properties set beforehand differ.
        BleManager.getInstance().autoConnect(context, "1001", 175, 1, 0, new WeakReference<QNBleCallback>(recorder));
        // Idling delivers the whole connect sequence before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("connecting C0:00:00:00:00:01", "connected C0:00:00:00:00:01", "data"), recorder.events);
        assertEquals(62.5f, recorder.data.getWeight(), 0.001f);
        // getFloatValue(4) must return the 21.5 set as body fat.
        assertEquals(21.5f, recorder.data.getFloatValue(4), 0.001f);
    }

    @Test
    public void listenerRegisteredTwiceHearsEachEventOnce() {
        System.setProperty("stub.scale.mac", "C0:00:00:00:00:01");
        System.setProperty("stub.scale.weight", "62.5");

        BleManager.getInstance().autoConnect(context, "1001", 175, 1, 0, new WeakReference<QNBleCallback>(recorder));
        // The same recorder is registered twice, each time through its own WeakReference, and
        // events must match a single registration.
        BleManager.getInstance().autoConnect(context, "1001", 175, 1, 0, new WeakReference<QNBleCallback>(recorder));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("connecting C0:00:00:00:00:01", "connected C0:00:00:00:00:01", "data"), recorder.events);
    }

    @Test
    public void noScaleInRangeReportsFailure() {
        BleManager.getInstance().autoConnect(context, "1001", 175, 1, 0, new WeakReference<QNBleCallback>(recorder));
        // Eleven seconds of looper time let the scan give up with nothing found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        // Only the completion arrives, with no connect or data events.
        assertEquals(1, recorder.events.size());
        assertTrue(recorder.events.get(0).startsWith("complete "));
        assertNotEquals("complete 0", recorder.events.get(0));
    }
}
