/*
 * Shows one image full screen on black, taken from an image id or URL in the intent extras. It
 * adds a right-aligned overflow button whose single-entry menu saves the image to DCIM. All views
 * are built in code in onCreate, and init and reloadUi stay empty. Loading shows until the image
 * fetch finishes. Tapping the photo or pressing back closes the viewer with a fade.
 */
package com.valnovio.talrizo.module.util;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.imageview.PhotoImageView;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class PhotoActivity extends BaseActivityPh {

    /**
     * Created in onCreate and released in onDestroy.
     */
    PhotoImageView photoView;

    @Override
    public void finish() {
        super.finish();
        // Must run after super.finish() so the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Goes through finish so back also gets the fade transition.
        finish();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(0xff000000);

        photoView = new PhotoImageView(this);
        frameLayout.addView(photoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The button is 48dp tall, pinned right, at least 56dp wide, with 12dp horizontal padding.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ViewUtil.dipToPx(this, 48));
        lp.gravity = Gravity.RIGHT;
        int padding = ViewUtil.dipToPx(this, 12);
        int minWidth = ViewUtil.dipToPx(this, 56);

        final ImageView moreButton = new ImageView(this);
        moreButton.setImageResource(R.drawable.actionbar_more);
        moreButton.setBackgroundResource(R.drawable.common_highlight_mask);
        moreButton.setScaleType(ImageView.ScaleType.CENTER);
        moreButton.setMinimumWidth(minWidth);
        moreButton.setPadding(padding, 0, padding, 0);
        frameLayout.addView(moreButton, lp);

        // Set after both children are added. The button was added second, so FrameLayout draws it
        // over the photo.
        setContentView(frameLayout);

        showLoading(false);

        // Called whether or not the fetch succeeded, so loading never stays up after a failed
        // image.
        photoView.setImageGotListener(new LazyLoadingImageView.OnGotFinishListener() {
            @Override
            public void onGotFinish(LazyLoadingImageView imageView, boolean success) {
                dismissLoading();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String imageId = getIntent().getStringExtra("KEY_S_IMAGE_ID");
        String imageUrl = getIntent().getStringExtra("KEY_S_IMAGE_URL");
        // An image id wins when both extras are present. With neither, the activity closes at
        // once.
        if (!TextUtils.isEmpty(imageId)) {
            photoView.setImageId(imageId, "");
        }
        else if (!TextUtils.isEmpty(imageUrl)) {
            photoView.setImage(imageUrl);
        }
        else {
            finish();
        }

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.showContextMenu(getContext(), new String[]{"保存"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The menu has a single entry, so index 0 is the save action. It uses the
                        // URL photoView currently reports.
                        if (which == 0) {
                            PhotoUtil.downloadPhotoToDCIM(getHostInterface(), photoView.getUrl());
                        }
                    }
                });
            }
        });

        // The menu is shown unless the caller passes false.
        boolean showMenu = getIntent().getBooleanExtra("KEY_B_SHOW_MENU", true);
        moreButton.setVisibility(showMenu ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the view reference once the activity is destroyed.
        photoView = null;
    }
}
