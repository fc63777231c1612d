/*
 * Drives the whole app through AppHost, from a launch with a stored account to the home tab. It
 * builds, saves, previews and starts a custom training of two movements, then checks the saved
 * list and the download count. The stub server is started before each test and stopped after it.
 * Every wait has its own time limit in milliseconds and asserts on the result, with the screen's
 * title or contents as the failure message.
 */
package com.valnovio.talrizo.module.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.business.movement.MovementManager;
import com.valnovio.talrizo.AppHost;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.home.HomeActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

/** J21 from the home tab: a custom training is made of two picked movements, titled, saved, previewed and started. */
@RunWith(RobolectricTestRunner.class)
public class StructedHomeActivityTest {

    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void newTrainingIsSavedPreviewedAndPlayed() {
        // The account is stored before launch, and the launch is then expected to reach the home
        // screen.
        host.storeUser(JobSupport.MOBILE, JobSupport.PASSWORD);
        host.launch();
        assertTrue(host.title(), host.runUntil(HomeActivity2.class, 10000));
        host.tap("id:tabCustom");
        assertTrue(host.title(), host.runUntil(StructedHomeActivity.class, 5000));
        host.tap("id:addTrain");
        assertTrue(host.title(), host.runUntil(StructedEditActivity.class, 5000));
        host.type("id:titleEditText", "My circuit");
        host.tap("id:addTrain");
        // The second add button must be shown before both are tapped; the #2 suffix addresses the
        // second view with that id.
        assertTrue(host.title(), host.runUntil(MovementPartActivity2.class, 5000) && host.runUntilShown("id:selectAdd#2", 5000));
        host.tap("id:selectAdd");
        host.tap("id:selectAdd#2");
        assertTrue(host.screen(), host.tap("id:menuSave"));
        assertTrue(host.title(), host.runUntil(StructedEditActivity.class, 5000));
        assertTrue(host.screen(), host.runUntilShown("Squat", 3000));
        assertTrue(host.screen(), host.tap("id:menuText"));
        assertTrue(host.title(), host.runUntil(StructedPreviewActivity.class, 5000));
        assertTrue("saved in my trainings", MovementManager.getInstance().getMyTrainsCopy().stream()
                .anyMatch(t -> "My circuit".equals(t.getTitle())));
        // The preview's summary line must match the two movements picked.
        assertTrue(host.screen(), host.runUntilShown("2个动作，不循环，2分钟", 5000));
        host.tap("id:start");
        // off Wi-Fi it asks before fetching the movements' videos
        assertTrue(host.screen(), host.runUntilShown("继续", 3000));
        host.tap("继续");
        assertTrue(host.title(), host.runUntil(StructedPlanDetailActivity.class, 10000));
        assertTrue(host.screen(), host.runUntilShown("Crunch", 3000));
        // the fetched videos count as downloaded (J27 lists them under custom trainings)
        assertEquals(2, DownloadManager.getInstance().getAllDownloadedMovements().size());
    }

    @Test
    public void noCustomTrainingSaysSo() {
        host.storeUser(JobSupport.MOBILE, JobSupport.PASSWORD);
        // The screen is opened directly, without the launch path, so only the stored account comes
        // before it.
        host.open(new Intent(host.app, StructedHomeActivity.class));
        assertTrue(host.screen(), host.runUntilShown("No custom training yet", 5000));
    }
}
