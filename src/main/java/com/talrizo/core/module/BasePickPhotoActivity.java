package com.talrizo.core.module;

import android.content.Intent;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;

/**
 * A screen that takes a photo from the camera or the album (cropped square for an avatar when
 * asked) and gets it back in onPickPhotoFinish by the name of its copy in the local media folder.
 */
public abstract class BasePickPhotoActivity<T extends ModelNotifier> extends BaseActivity<T> {

    private final PhotoPicker picker = new PhotoPicker(this, new PhotoPicker.Host() {
        @Override
        public void startPickAlbum(int requestCode) {
            AppHelper.startPickAlbum(BasePickPhotoActivity.this, requestCode);
        }

        @Override
        public void onPickPhotoFinish(int flag, int resultCode, String path) {
            BasePickPhotoActivity.this.onPickPhotoFinish(flag, resultCode, path);
        }
    });

    /** Asks camera or album; crop: cut a square avatar from the photo. */
    public void showPickAvatarDialog(int flag, boolean crop) {
        picker.showPickDialog(flag, crop);
    }

    public void pickPhoto(int flag, boolean crop) {
        picker.showPickDialog(flag, crop);
    }

    public void startCameraCapture(int flag, boolean front) {
        picker.startCamera(flag, false, front);
    }

    public void startCameraCaptureAndCropForAvatar(int flag, boolean front) {
        picker.startCamera(flag, true, front);
    }

    public void startPickAlbum(int flag) {
        picker.startAlbum(flag, false);
    }

    public void startPickAlbumAndCropForAvatar(int flag) {
        picker.startAlbum(flag, true);
    }

    /**
     * resultCode is RESULT_OK with the photo's local media name, or another code with null.
     */
    protected void onPickPhotoFinish(int flag, int resultCode, String path) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!picker.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
