/*
 * Two tests open photo viewers through FlowUtil from an InfosActivity host. The first waits for
 * one photo to load from the local server and closes the viewer with a tap. The second saves a
 * photo through the pager's menu and counts the files in the DCIM folder. Each test starts the app
 * itself, and tearDown stops it.
 */
package com.valnovio.talrizo.module.util;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.infos.InfosActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J42: the full-screen viewer shows a photo from the server and a tap closes it; the pager's menu saves a photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void viewAPhotoThenTapToClose() {
        JobSupport.startLoggedOut();
        InfosActivity host = JobSupport.open(InfosActivity.class, new Intent(JobSupport.context(), InfosActivity.class));
        FlowUtil.startImagePreviewWithUrl(host, "http://127.0.0.1:18080/img/f1301.png");
        // openStarted picks up the activity launched by the FlowUtil call just before.
        final PhotoActivity viewer = JobSupport.openStarted(PhotoActivity.class);
        // the viewer builds its own view tree: a FrameLayout holding the photo view first
        final ImageView photo = (ImageView) ((FrameLayout) ((FrameLayout) viewer.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // A non-null drawable means the photo has been loaded into the view, so clicking earlier
        // would test an empty viewer.
        JobSupport.runUntil("the photo is shown", () -> photo.getDrawable() != null);
        photo.performClick();
        // isFinishing turns true once the tap's handling has called finish on the viewer.
        JobSupport.runUntil("the viewer closes", viewer::isFinishing);
    }

    @Test
    public void aFeedPhotoSavedFromThePagerLandsInTheCameraFolder() {
        JobSupport.startLoggedIn();
        // Storage write permission is granted before the save, so the save path can write to
        // external storage.
        org.robolectric.Shadows.shadowOf(JobSupport.context()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InfosActivity host = JobSupport.open(InfosActivity.class, new Intent(JobSupport.context(), InfosActivity.class));
        // A one-URL list is opened at index 0, so the pager starts on that photo.
        FlowUtil.startImagePreview(host, java.util.Collections.singletonList("http://127.0.0.1:18080/img/f1302.png"), 0, 1302L);
        PhotosActivity pager = JobSupport.openStarted(PhotosActivity.class);
        pager.onMenuClicked(null);
        // Idling lets the menu dialog appear before the latest alert dialog is fetched; otherwise
        // getLatestAlertDialog could return nothing.
        JobSupport.idle();
        // Clicks the dialog's first item.
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        final java.io.File saved = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "TalriZo");
        // list() returns null while the folder does not exist, hence the null check; exactly one
        // file must land there.
        JobSupport.runUntil("the photo is saved", () -> saved.list() != null && saved.list().length == 1);
    }
}
