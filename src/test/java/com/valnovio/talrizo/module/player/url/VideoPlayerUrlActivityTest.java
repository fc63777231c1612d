/*
 * Launches the app logged in, opens a video by deep link, and passes once the URL player has
 * appeared and then given way to the home screen again.
 */
package com.valnovio.talrizo.module.player.url;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.valnovio.talrizo.AppHost;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.home.HomeActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

/** J18, a URL video: a link's video plays to its end and the player closes (no plan to mark, no plan ids). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerUrlActivityTest {

    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        // Set before the server starts, so its stub video lasts three seconds; it is cleared
        // afterwards so other tests do not inherit it.
        System.setProperty("stub.video.durationMs", "3000");
        AppHost.startServer();
    }

    @After
    public void stopServer() {
        System.clearProperty("stub.video.durationMs");
        LocalServer.stop();
    }

    @Test
    public void aLinkedVideoPlaysToItsEnd() {
        host.storeUser(JobSupport.MOBILE, JobSupport.PASSWORD);
        host.launch();
        assertTrue(host.title(), host.runUntil(HomeActivity2.class, 10000));
        // The link's url parameter is percent-encoded and points at a video on the local stub
        // server.
        host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("rf://local/video?url=http%3A%2F%2F127.0.0.1%3A18080%2Fmedia%2Fv101.mp4")));
        assertTrue(host.title(), host.runUntil(VideoPlayerUrlActivity.class, 5000));
        assertTrue(host.title(), host.runUntil(HomeActivity2.class, 10000));
    }
}
