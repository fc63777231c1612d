/*
 * Drives the profile-edit screen under Robolectric in a logged-in session, reaching each
 * sub-screen (nickname editor, number picker, avatar chooser, body analysis) by calling the
 * profile's click handlers directly and then picking up the activity each one started. Results are
 * checked on the local server's profile answer, or on views shown by the analysis screen. The
 * avatar test also runs a local HTTP server as the photo storage, points the app at it through a
 * system property, and feeds the album and crop results back into the avatar screen by hand, in
 * the order the screen asks for them.
 */
package com.valnovio.talrizo.module.setting;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.talrizo.core.module.CropPhotoActivity;
import com.valnovio.talrizo.BuildConfig;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.setting.detail.ModifyNickNameActivity;
import com.valnovio.talrizo.module.setting.detail.SetUserAvatarActivity;
import com.valnovio.talrizo.module.util.actionsheet.picker.ActionSheetPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Edit my profile (J8): nickname on its own screen, height from the picker; the server keeps both. An avatar from the album. The body analysis for the goal. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingActivity2Test {

    @Before
    public void setUp() {
        // Runs before every test so each one opens with a session; the stop in tearDown pairs with
        // it so nothing carries over to the next test.
        JobSupport.startLoggedIn();
    }

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void nicknameAndHeightAreSavedOnTheServer() {
        ProfileSettingActivity2 profile = JobSupport.open(ProfileSettingActivity2.class, new Intent(JobSupport.context(), ProfileSettingActivity2.class));

        // Calls the handler directly with no view, so the test does not depend on where the button
        // sits in the layout.
        profile.onNickNameClicked(null);
        // openStarted turns the intent the handler just started into a live activity the test can
        // type into.
        ModifyNickNameActivity nick = JobSupport.openStarted(ModifyNickNameActivity.class);
        ((EditText) nick.findViewById(R.id.editText)).setText("Lin the Coach");
        nick.onConfirmClicked(null);
        // The nickname screen finishing is the sign the save has completed; reading the profile
        // before that could still return the old name.
        JobSupport.runUntil("nickname saved", nick::isFinishing);

        profile.onHeightClicked(null);
        ActionSheetPickerActivity picker = JobSupport.openStarted(ActionSheetPickerActivity.class);
        NumberPicker numbers = picker.findViewById(R.id.numberPicker);
        // The value is set relative to the picker's minimum, so 65 rows up gives 175 only when
        // that minimum is 110.
        numbers.setValue(numbers.getMinValue() + 65); // 175 cm
        picker.findViewById(R.id.confirmButton).performClick();
        // Waits for the picker to close, so the height has been sent before the profile is read.
        JobSupport.runUntil("height saved", picker::isFinishing);

        String me = JobSupport.serverAnswer("/user/loadMyProfile");
        // (?s) lets .* cross line breaks in the JSON; "? accepts the height as either a number or
        // a string, and \b keeps a value such as 1750 from matching.
        assertTrue(me, me.contains("\"username\":\"Lin the Coach\"") && me.matches("(?s).*\"height\":\"?175\\b.*"));
    }

    @Test
    public void bodyAnalysisAdvisesForTheGoal() {
        ProfileSettingActivity2 profile = JobSupport.open(ProfileSettingActivity2.class, new Intent(JobSupport.context(), ProfileSettingActivity2.class));
        // Offset 1 picks the second row of the goal picker; goal, height and weight are all
        // confirmed before the analysis is asked for.
        pick(() -> profile.onTrainGoalsClicked(null), 1); // 增肌
        pick(() -> profile.onHeightClicked(null), null);
        pick(() -> profile.onWeightClicked(null), null);
        profile.onAnalysisClicked(null);
        ProfileAnalyseActivity analysis = JobSupport.openStarted(ProfileAnalyseActivity.class);
        // Both the advice heading and its first entry have to be on screen, not merely present in
        // the layout.
        assertTrue("the advice shown", JobSupport.view(analysis, "descTitle").isShown() && JobSupport.view(analysis, "desc0").isShown());
    }

    /** Opens a picker, moves it by offset rows (null: leaves its default) and confirms. */
    private static void pick(Runnable open, Integer offset) {
        open.run();
        ActionSheetPickerActivity picker = JobSupport.openStarted(ActionSheetPickerActivity.class);
        NumberPicker numbers = picker.findViewById(R.id.numberPicker);
        // The offset counts from the picker's minimum rather than from its current value, so the
        // same offset always lands on the same row.
        if (offset != null) numbers.setValue(numbers.getMinValue() + offset);
        picker.findViewById(R.id.confirmButton).performClick();
        // Waiting for the picker to finish keeps the next openStarted from finding this picker
        // again instead of the next one.
        JobSupport.runUntil("picked", picker::isFinishing);
    }

    @Test
    public void avatarFromTheAlbumIsCroppedUploadedAndSaved() throws Exception {
        // the photo storage the app uploads to, as the cloud one can't be had here
        List<String> stored = new ArrayList<>();
        // Port 0 lets the OS pick a free port, which is then read back from getAddress when the
        // endpoint is built.
        HttpServer storage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request is recorded as "METHOD URI" and answered 200 with length -1, which sends
        // no body.
        storage.createContext("/", ex -> {
            stored.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        storage.start();
        // The app's uploads go to this property's endpoint; the finally block clears it along with
        // stopping the server.
        System.setProperty("stub.oss.endpoint", "http://127.0.0.1:" + storage.getAddress().getPort());
        // a device with its storage mounted, the app's file provider, the permission given and a photo in its album
        Robolectric.buildContentProvider(FileProvider.class).create(JobSupport.context().getPackageManager()
                .resolveContentProvider(BuildConfig.APPLICATION_ID + ".file.provider", PackageManager.GET_META_DATA));
        // External storage is marked mounted and the write permission granted, so the avatar
        // screen can reach the photo in the album.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(JobSupport.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40x30 picture is not square, so the crop screen has real cutting to do before the
            // upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The try makes sure the server is stopped and the property cleared even when an assertion
        // fails.
        try {
            ProfileSettingActivity2 profile = JobSupport.open(ProfileSettingActivity2.class, new Intent(JobSupport.context(), ProfileSettingActivity2.class));
            profile.onAvatarClicked(null);
            SetUserAvatarActivity avatar = JobSupport.openStarted(SetUserAvatarActivity.class);
            avatar.findViewById(R.id.fromAlbum).performClick();
            ShadowActivity screen = Shadows.shadowOf(avatar);
            // The first activity started for a result is the album request; answering it with
            // RESULT_OK and the photo's file Uri plays the role of the user's pick.
            ShadowActivity.IntentForResult album = screen.getNextStartedActivityForResult();
            screen.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            // the app's own crop screen cuts the square
            ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
            // setup takes the crop activity through create, start and resume, which is when it
            // sets the result code and intent passed back on the next line.
            ShadowActivity cropped = Shadows.shadowOf(Robolectric.buildActivity(CropPhotoActivity.class, crop.intent).setup().get());
            screen.receiveResult(crop.intent, cropped.getResultCode(), cropped.getResultIntent());

            // The loop ends once the saved avatar no longer names u1.png, meaning a new file name
            // has reached the profile.
            JobSupport.runUntil("avatar saved", () -> !JobSupport.serverAnswer("/user/loadMyProfile").contains("u1.png"));
            String me = JobSupport.serverAnswer("/user/loadMyProfile");
            // Pulls out the file name after ft-user/; if the pattern does not match, replaceAll
            // returns the whole answer and the assertion below fails with it in the message.
            String name = me.replaceAll("(?s).*\"avatar\":\"ft-user/([^\"]+)\".*", "$1");
            // The same name must have arrived at the storage server as a PUT, which ties the saved
            // avatar to an actual upload.
            assertTrue(me + " " + stored, stored.contains("PUT /ft-user/" + name));
        } finally {
            // stop(0) closes the server without waiting for requests still open.
            storage.stop(0);
            System.clearProperty("stub.oss.endpoint");
        }
    }
}
