/*
 * Drives the app end to end against the local server for two editor paths and checks the result on
 * the server or on screen. The first test goes from the home screen through the post form, a tag
 * picker, the photo picker and the filter screen, then reads the user's feed back from the server.
 * The second test opens the custom-training title screen with a saved training as an extra and
 * expects the editor next. Each test starts the server and sets an endpoint property first, and
 * both are undone afterwards.
 */
package com.valnovio.talrizo.module.feed.feededit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.talrizo.core.data.TrainContext;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.AppHost;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.home.HomeActivity2;
import com.valnovio.talrizo.module.pic.filter.handle.PictureFilterActivity;
import com.valnovio.talrizo.module.pic.pick.PickPhotosActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.LocalServer;

/**
 * J31: from the feed tab's post button, a share-life feed with text and a photo picked from the
 * device and passed through the filter screen reaches the server (the photo through the storage
 * stand-in, pointed at the local server).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedEditActivityTest {

    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
        // The property sends photo uploads to the local server. It is cleared in the teardown so
        // it does not carry into other test classes that run in the same JVM.
        System.setProperty("stub.oss.endpoint", "http://127.0.0.1:18080/img");
    }

    @After
    public void stopServer() {
        System.clearProperty("stub.oss.endpoint");
        LocalServer.stop();
    }

    @Test
    public void postAFeedWithAFilteredPhoto() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The directory must exist before the copy, or Files.copy fails with NoSuchFileException.
        camera.mkdirs();
        // a photo on the device: one of the app's own placeholder images
        Files.copy(Paths.get("src/main/assets/poster/poster_common_1.jpg"), new File(camera, "park.jpg").toPath());
        // The stored credentials let the launch skip the login screen and land on the home screen.
        host.storeUser(JobSupport.MOBILE, JobSupport.PASSWORD);
        host.launch();
        assertTrue(host.title(), host.runUntil(HomeActivity2.class, 10000));
        // The taps go feed tab, post button, then share-life, which is the path into the editor.
        host.tap("id:tab1#2");
        host.run(1000);
        host.tap("id:feedCommmentButton");
        host.run(500);
        host.tap("id:feedEditShareLife");
        assertTrue(host.title(), host.runUntil(FeedEditActivity.class, 2000));
        host.type("id:editText", "Stretching in the park");
        // The counter is typed length over limit: "Stretching in the park" is 10 + 1 + 2 + 1 + 3 +
        // 1 + 4 = 22 characters.
        assertEquals("22/500", ((TextView) host.find("id:textCount")).getText().toString());
        // a tag goes in at the cursor, after the typed words
        host.tap("id:keyboardTag");
        assertTrue(host.screen(), host.runUntilShown("Morning workouts", 3000));
        host.tap("Morning workouts");
        // Picking a tag returns to the editor, so the test waits for it before adding a photo.
        assertTrue(host.title(), host.runUntil(FeedEditActivity.class, 2000));
        host.tap("id:photoAddButton");
        assertTrue(host.title(), host.runUntil(PickPhotosActivity.class, 2000));
        // The picker only lists the copied image once the device scan has run, so this waits up to
        // five seconds.
        assertTrue("the device's photo is offered", host.runUntilShown("id:imageView", 5000));
        host.tap("id:imageView");
        host.tap("id:confirmButton");
        assertTrue(host.title(), host.runUntil(PictureFilterActivity.class, 2000));
        host.run(1000);
        host.tap("id:confirm");
        assertTrue(host.title(), host.runUntil(FeedEditActivity.class, 5000));
        host.tap("id:send");
        // A successful send returns to the home screen, so reaching it marks the post as done.
        assertTrue(host.title(), host.runUntil(HomeActivity2.class, 10000));

        String mine = JobSupport.serverAnswer("/sns/refreshUserFeed?user_id=1");
        // The feed text must be the typed words immediately followed by the tag's text, and the
        // image must carry the upload's key prefix.
        assertTrue(mine, mine.contains("Stretching in the parkmorning") && mine.contains("\"image\":\"ft-user/"));
    }

    @Test
    public void aChosenCustomTrainingGoesOnToTheEditorAsItIs() {
        // a custom training the user saved before, picked again: its type and volume are filled in
        TrainContext custom = new TrainContext();
        custom.setTrainingType("Swimming");
        custom.setTrainingVolume("30 min");
        host.storeUser(JobSupport.MOBILE, JobSupport.PASSWORD);
        // The saved training travels as JSON under KEY_O_TRAIN_CONTEXT, so the screen starts with
        // its type and volume already filled in.
        host.open(new Intent(host.app, FeedEditAddOrUpdateCustomTrainTitleActivity.class).putExtra("KEY_O_TRAIN_CONTEXT", JsonUtil.toJsonString(custom)));
        assertTrue(host.title(), host.runUntil(FeedEditAddOrUpdateCustomTrainTitleActivity.class, 3000));
        host.tap("id:menuText");
        assertTrue(host.screen(), host.runUntil(FeedEditActivity.class, 3000));
    }
}
