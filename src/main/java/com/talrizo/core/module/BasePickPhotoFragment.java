package com.talrizo.core.module;

import android.app.Activity;
import android.content.Intent;

import com.talrizo.core.app.BaseFragment;
import com.talrizo.core.app.ModelNotifier;

/**
 * A fragment that takes a photo from the camera or the album (cropped square for an avatar when
 * asked) and gets it back in onPickPhotoFinish by the name of its copy in the local media folder.
 */
public abstract class BasePickPhotoFragment<T extends ModelNotifier> extends BaseFragment<T> {

    private final PhotoPicker picker = new PhotoPicker(this, new PhotoPicker.Host() {
        @Override
        public void startPickAlbum(int requestCode) {
            AppHelper.startPickAlbum(BasePickPhotoFragment.this, requestCode);
        }

        @Override
        public void onPickPhotoFinish(int flag, int resultCode, String path) {
            BasePickPhotoFragment.this.onPickPhotoFinish(flag, resultCode, path);
            Runnable next = afterPick;
            afterPick = null;
            if (next != null && resultCode == Activity.RESULT_OK) {
                next.run();
            }
        }
    });

    private Runnable afterPick;

    /** Asks camera or album; crop: cut a square avatar from the photo. */
    public void showPickAvatarDialog(int flag, boolean crop) {
        showPickAvatarDialog(flag, crop, null);
    }

    /** As above; afterPick runs once a photo has been picked and handed to onPickPhotoFinish. */
    public void showPickAvatarDialog(int flag, boolean crop, Runnable afterPick) {
        this.afterPick = afterPick;
        picker.showPickDialog(flag, crop);
    }

    /**
     * resultCode is RESULT_OK with the photo's local media name, or another code with null.
     */
    protected void onPickPhotoFinish(int flag, int resultCode, String path) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!picker.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
