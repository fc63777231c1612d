/*
 * Checks that the follow-up action given to showPickAvatarDialog runs only after a photo is
 * actually picked. A cancelled album result must not run it, and a picked photo must run it once
 * even when the same result arrives twice. A test subclass records the path handed to
 * onPickPhotoFinish. The follow-up records how many times it ran and which path had been recorded
 * by then.
 */
package com.talrizo.core.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.util.MediaFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BasePickPhotoFragmentTest {

    /**
     * Minimal concrete fragment: init and reloadUi do nothing, and onPickPhotoFinish only keeps
     * the last path so the test can read it.
     */
    public static class PickFragment extends BasePickPhotoFragment<ModelNotifier> {
        String picked;
        String pickedWhenNextRan;
        int nextRuns;

        @Override
        protected void init(Bundle args) {
        }

        @Override
        protected void reloadUi(ModelNotifier model) {
        }

        @Override
        protected void onPickPhotoFinish(int flag, int resultCode, String path) {
            picked = path;
        }
    }

    @Test
    public void afterPickRunsOnceAfterAPickedPhotoAndNotOnCancel() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final PickFragment fragment = new PickFragment();
        // commitNow attaches the fragment synchronously, so it is attached by the time
        // showPickAvatarDialog and onActivityResult are called.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "pick").commitNow();
        Runnable next = new Runnable() {
            @Override
            public void run() {
                fragment.nextRuns++;
                fragment.pickedWhenNextRan = fragment.picked;
            }
        };

        fragment.showPickAvatarDialog(0, false, next);
        // A cancelled result with no intent data must leave nextRuns at 0.
        fragment.onActivityResult(PhotoPicker.REQUEST_ALBUM, Activity.RESULT_CANCELED, null);
        assertEquals(0, fragment.nextRuns);

        fragment.showPickAvatarDialog(0, false, next);
        File photo = new File(activity.getCacheDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 8x8 JPEG so the picked file can be read and copied like a gallery
            // photo.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent album = new Intent().setData(Uri.fromFile(photo));
        fragment.onActivityResult(PhotoPicker.REQUEST_ALBUM, Activity.RESULT_OK, album);
        // The same OK result is delivered twice on purpose; the expected count of one means the
        // second delivery must not run the follow-up again.
        fragment.onActivityResult(PhotoPicker.REQUEST_ALBUM, Activity.RESULT_OK, album);
        // the photo's copy in the media folder is handed to onPickPhotoFinish (by the name the
        // upload looks up) before the sign-up moves on, and only once
        assertEquals(1, fragment.nextRuns);
        assertTrue(MediaFileUtil.isMediaFileExists(activity, fragment.pickedWhenNextRan));
    }
}
