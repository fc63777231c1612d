/*
 * Shows the current user's avatar and lets them save it to the gallery or replace it with a
 * cropped photo from the camera or album. onCreate builds the screen from the user's avatar and
 * then binds the buttons. Camera and album each pass a permission check before starting the base
 * class's pick-and-crop flow. Its result reaches onPickPhotoFinish, which uploads the photo and,
 * on success, asks for a UI reload that rereads the avatar in reloadUi. avatarUrl and avatarAbsent
 * are shared between these steps.
 */
package com.valnovio.talrizo.module.setting.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.module.BasePickPhotoActivity;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.imageview.PhotoImageView;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.PhotoUtil;
import com.valnovio.talrizo.R;

public class SetUserAvatarActivity extends BasePickPhotoActivity {

    /**
     * URL of the avatar that the save button downloads, in its "medium" size; it starts empty and
     * is set in onCreate from the user's avatar and in onPickPhotoFinish from the picked file.
     */
    String avatarUrl = "";

    private void bindClickListeners() {
        View saveButton = findViewById(R.id.saveAvatar);
        View fromCamera = findViewById(R.id.fromCamera);
        View fromAlbum = findViewById(R.id.fromAlbum);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is on the user's stored avatar, but the download uses avatarUrl, which
                // after a pick holds the name derived from the local photo path.
                if (ContextManager.getInstance().getCurrentUser().getAvatar() != null) {
                    PhotoUtil.downloadPhotoToDCIM(getHostInterface(),
                            PhotoUtil.getUrl(avatarUrl, "medium"));
                }
            }
        });
        fromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.checkPermissionCamera(getHostInterface(), new Runnable() {
                    @Override
                    public void run() {
                        startCameraCaptureAndCropForAvatar(0, true);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Refusing the camera permission closes the whole screen rather than just
                        // cancelling the pick.
                        SetUserAvatarActivity.this.finish();
                    }
                });
            }
        });
        fromAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.checkPermissionStoreage(getHostInterface(), new Runnable() {
                    @Override
                    public void run() {
                        startPickAlbumAndCropForAvatar(0);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Likewise, refusing storage permission closes the screen.
                        SetUserAvatarActivity.this.finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setuseravatar);

        TextView cameraTitle = (TextView) findViewById(R.id.cameraTitle);
        PhotoImageView photo = (PhotoImageView) findViewById(R.id.photo);
        View photoBg = findViewById(R.id.photoBg);
        photo.setFillHeight(true);

        // The spinner stays up until the image view reports that its load finished, whatever the
        // result; the no-avatar branch dismisses it at once because no load will start.
        this.showLoading(false);
        photo.setImageGotListener(new LazyLoadingImageView.OnGotFinishListener() {
            @Override
            public void onGotFinish(LazyLoadingImageView view, boolean result) {
                dismissLoading();
            }
        });

        View saveAvatar = findViewById(R.id.saveAvatar);
        String avatar = ContextManager.getInstance().getCurrentUser().getAvatar();
        if (avatar != null) {
            avatarAbsent = false;
            avatarUrl = avatar;
            photoBg.setVisibility(View.GONE);
            photo.setVisibility(View.VISIBLE);
            photo.setImageOrig(avatar);
            saveAvatar.setVisibility(View.VISIBLE);
            // The title changes to the replace wording only when an avatar already exists.
            cameraTitle.setText("拍照更换");
        } else {
            dismissLoading();
            avatarAbsent = true;
            photo.setImageBitmap(null);
            photoBg.setVisibility(View.VISIBLE);
            photo.setVisibility(View.GONE);
            saveAvatar.setVisibility(View.GONE);
            cameraTitle.setText("拍照");
        }

        bindClickListeners();
    }

    /**
     * Left empty; all setup happens in onCreate.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
    }


    /**
     * True until an avatar is found; onCreate and reloadUi rewrite it on every pass.
     */
    boolean avatarAbsent = true;

    @Override
    protected void onPickPhotoFinish(int action, int resultCode, String photoPath) {
        // A cancelled or failed pick leaves the screen and avatarUrl unchanged.
        if (resultCode == RESULT_OK) {
            // avatarUrl is updated before the upload runs, so it keeps the new name even if the
            // request fails.
            avatarUrl = PhotoUtil.getFixedServerImageName(photoPath);
            showDefaultLoading();
            ContextManager.getInstance().requestModifyUserPhotoAsync(this.getActivity(),
                    photoPath, new ActionTask.ResultCallback<ResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response,
                                                   ResponseBean responseBean) {
                            dismissLoading();
                            if (response.isSuccess()) {
                                reloadUiSafely();
                            } else {
                                // On failure the UI is not reloaded and the previous avatar stays
                                // shown.
                                showNetworkError(responseBean);
                            }
                        }
                    });
        }
    }

    /**
     * Repeats onCreate's show/hide logic from the freshly read avatar, but leaves the camera title
     * text and avatarUrl as they are.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {
        PhotoImageView photo = (PhotoImageView) findViewById(R.id.photo);
        View photoBg = findViewById(R.id.photoBg);
        View saveAvatar = findViewById(R.id.saveAvatar);

        this.showLoading(false);
        photo.setImageGotListener(new LazyLoadingImageView.OnGotFinishListener() {
            @Override
            public void onGotFinish(LazyLoadingImageView view, boolean result) {
                dismissLoading();
            }
        });

        String avatar = ContextManager.getInstance().getCurrentUser().getAvatar();
        if (avatar != null) {
            avatarAbsent = false;
            // Resets the photo view's matrix before loading the new image, since the view here may
            // already hold an earlier one; onCreate starts from a fresh view.
            photo.restoreBaseMatrix();
            photoBg.setVisibility(View.GONE);
            photo.setVisibility(View.VISIBLE);
            photo.setImageOrig(avatar);
            saveAvatar.setVisibility(View.VISIBLE);
        } else {
            dismissLoading();
            avatarAbsent = true;
            photoBg.setVisibility(View.VISIBLE);
            photo.setVisibility(View.GONE);
            saveAvatar.setVisibility(View.GONE);
        }
    }
}
