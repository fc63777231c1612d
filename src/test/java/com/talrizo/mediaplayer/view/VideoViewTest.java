/*
 * Checks a VideoView placed on a real activity window. Each listener appends a line to events, so
 * the order of ready, complete and error can be compared. The media duration comes from a system
 * property that is set before each test and cleared after it. Playback time moves only as the test
 * idles the main looper, so position and completion follow the simulated clock.
 */
package com.talrizo.mediaplayer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A VideoView on a screen plays a URL: it reports ready with the duration, plays, and reports completion once at
 * the end. The stand-in engine's media lasts "stub.video.durationMs".
 */
@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    private VideoView view;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        // With 3000 ms of media, ready reports 3000 and completion reports position 3000.
        System.setProperty("stub.video.durationMs", "3000");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new VideoView(activity);
        // The view is attached to the activity's window before any playback call.
        activity.setContentView(view);
        view.setOnReadyListener(v -> events.add("ready " + v.getDuration()));
        view.setOnCompleteListener(v -> events.add("complete " + v.getCurrentPosition()));
        view.setOnErrorListener(v -> events.add("error"));
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.video.durationMs");
    }

    @Test
    public void playsUrlAndReportsCompletion() {
        view.setVideoURI(Uri.parse("https://video.example/a.mp4"), null);
        view.start();
        shadowOf(Looper.getMainLooper()).idle();
        // One idle runs only what is due without moving the clock, so ready has fired but
        // completion has not.
        assertEquals(Arrays.asList("ready 3000"), events);
        assertTrue(view.isPlaying(Uri.parse("https://video.example/a.mp4")));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One second of looper time moves the position to 1000 ms.
        assertEquals(1000, view.getCurrentPosition());
        // 1000 + 2500 = 3500 ms passes the 3000 ms end, so completion fires once, at position
        // 3000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(Arrays.asList("ready 3000", "complete 3000"), events);
    }

    @Test
    public void missingLocalFileReportsError() {
        // The path has no scheme and the file does not exist, so only error is reported and ready
        // never fires.
        view.setVideoURI(Uri.parse("/nonexistent/movement.mp4"), null);
        view.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("error"), events);
    }

    @Test
    public void ijkEnginePlaysToCompletion() {
        // With this player type set before the URI and start, 3500 ms of looper time must give the
        // same ready and complete sequence.
        view.setPlayerType(PlayerType.Ijk_Hardware);
        view.setVideoURI(Uri.parse("https://video.example/b.mp4"), null);
        view.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(Arrays.asList("ready 3000", "complete 3000"), events);
    }
}
