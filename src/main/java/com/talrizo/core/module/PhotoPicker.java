/*
 * Drives one photo pick at a time. startCamera or startAlbum records the flag and the crop choice,
 * then launches the camera or the host's album. The owning screen forwards onActivityResult here,
 * which turns the result into a file path and chains a square crop when asked. It then copies the
 * file into the local media cache under a fresh name and reports it through
 * Host.onPickPhotoFinish. Because flag, crop and the file fields are shared across these calls,
 * starting a new pick before the last result arrives overwrites them.
 */
package com.talrizo.core.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;

import java.io.File;

/**
 * The photo picking that BasePickPhotoActivity and BasePickPhotoFragment share: a photo from the
 * camera or the album, cropped square for an avatar when asked, copied into the local media folder
 * and handed back by the name of that copy (the name PhotoUtil uploads and names on the server).
 */
class PhotoPicker {

    /**
     * Implemented by the owning screen: it opens the album for a given request code and receives
     * the final result of each pick.
     */
    interface Host {
        void startPickAlbum(int requestCode);

        void onPickPhotoFinish(int flag, int resultCode, String imageName);
    }

    /**
     * These are the request codes for the three steps; onActivityResult claims a result only when
     * its code is one of them.
     */
    static final int REQUEST_CAMERA = 0x5101;
    static final int REQUEST_ALBUM = 0x5102;
    static final int REQUEST_CROP = 0x5103;
    /**
     * Side length in pixels of the square crop output, so a cropped avatar comes back 640 x 640.
     */
    private static final int AVATAR_SIZE = 640;

    private final ControllerHost controller;
    private final Host host;
    private int flag;
    private boolean crop;
    /**
     * Output file handed to the camera and read back when REQUEST_CAMERA returns.
     */
    private File cameraFile;
    /**
     * Target file of the crop step, read back when REQUEST_CROP returns.
     */
    private File cropFile;

    PhotoPicker(ControllerHost controller, Host host) {
        this.controller = controller;
        this.host = host;
    }

    void showPickDialog(final int flag, final boolean crop) {
        new AlertDialog.Builder(controller.getActivity())
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera and any other item is the album; the dialog always
                        // asks for the back camera.
                        if (which == 0) {
                            startCamera(flag, crop, false);
                        } else {
                            startAlbum(flag, crop);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    void startCamera(int flag, boolean crop, boolean front) {
        this.flag = flag;
        this.crop = crop;
        this.cameraFile = newFile(controller.getContext(), "camera");
        AppHelper.startCameraCapture(controller, REQUEST_CAMERA, front, Uri.fromFile(cameraFile));
    }

    void startAlbum(int flag, boolean crop) {
        this.flag = flag;
        this.crop = crop;
        host.startPickAlbum(REQUEST_ALBUM);
    }

    /**
     * Returns true when the result was one of the picker's own requests.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM && requestCode != REQUEST_CROP) {
            return false;
        }
        // A cancel at any step ends the pick with the screen's own result code and a null name,
        // and no crop is started.
        if (resultCode != Activity.RESULT_OK) {
            host.onPickPhotoFinish(flag, resultCode, null);
            return true;
        }
        String path = null;
        if (requestCode == REQUEST_CAMERA) {
            path = cameraFile != null ? cameraFile.getAbsolutePath() : null;
        } else if (requestCode == REQUEST_ALBUM) {
            // A missing uri, or a failure while resolving it to a path, leaves path null, so the
            // pick is reported as cancelled.
            try {
                path = data != null && data.getData() != null ? FileUtil.parseUriToPath(controller.getContext(), data.getData()) : null;
            } catch (Exception e) {
                path = null;
            }
        } else {
            path = cropFile != null ? cropFile.getAbsolutePath() : null;
        }
        // Example with crop on: an album result gives a path, starts the crop and returns without
        // telling the host. The REQUEST_CROP result then falls to the last branch, so the host
        // hears once per pick.
        if (path == null) {
            host.onPickPhotoFinish(flag, Activity.RESULT_CANCELED, null);
        } else if (crop && requestCode != REQUEST_CROP) {
            cropFile = newFile(controller.getContext(), "crop");
            AppHelper.startCropPhoto(controller, REQUEST_CROP, Uri.fromFile(new File(path)), Uri.fromFile(cropFile),
                    1, 1, AVATAR_SIZE, AVATAR_SIZE);
        } else {
            String name = PhotoUtil.generateImageName();
            MediaFileUtil.storeBitmapFileToLocalMediaCache(controller.getContext(), path, name);
            // Success is judged by whether the copy exists under the new name. If it is missing,
            // the pick is reported as RESULT_CANCELED with a null name.
            boolean stored = new File(MediaFileUtil.getMediaFilePath(controller.getContext(), name)).exists();
            host.onPickPhotoFinish(flag, stored ? resultCode : Activity.RESULT_CANCELED, stored ? name : null);
        }
        return true;
    }

    private static File newFile(Context context, String kind) {
        // The folder is created if needed. Names take the form pick_camera_ or pick_crop_, then
        // the current time in milliseconds, then .jpg.
        File dir = FileUtil.getFileDir(context);
        dir.mkdirs();
        return new File(dir, "pick_" + kind + "_" + System.currentTimeMillis() + ".jpg");
    }
}
