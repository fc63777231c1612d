/*
 * Shows two body-record photos side by side, with the day gap and the weight change between them,
 * and lets the user share or save the comparison. init reads a JSON list of measurements, sorts it
 * by date, and fills two identical view trees. One tree is on screen, and the other (shareView) is
 * captured as the share image. The share bitmap and share object are built lazily on first use and
 * then reused. Every share action shows a loading indicator that is dismissed 4 seconds after the
 * share callback, or when the activity restarts.
 */
package com.valnovio.talrizo.module.body;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.body.BodyMeasurements;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.animation.AnimatorEndListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BodyPhotoCompareActivity extends BaseActivityPh {
    /**
     * Built once and cached, so later changes to the view are not reflected in shares or saves.
     */
    Bitmap shareBitmap;
    ShareObjectBean shareObject;
    List<BodyMeasurements> measurementsList;

    /**
     * Reuses the cached capture, so every share target sends the same image.
     */
    private ShareObjectBean createShareObject() {
        if (shareObject==null) {
            shareObject = AppUtil.createShareObject(captureShareBitmap(), "我的身体记录", "看看我的对比照，一起见证我的改变。");
        }
        return shareObject;
    }

    /**
     * Caps the captured width at 720 pixels. A 1080-pixel-wide view gets a scale of about 0.667,
     * while a 600-pixel-wide view keeps a scale of 1. A width of 0 gives Infinity, so min still
     * picks 1.
     */
    private Bitmap captureShareBitmap() {
        if (shareBitmap == null) {
            View shareView = findViewById(R.id.shareView);
            shareBitmap = BitmapUtils.captureView(shareView, Math.min(1, 720f / shareView.getWidth()));
        }
        return shareBitmap;
    }

    @Override
    protected void init(Bundle savedBundle) {
        // Needs at least two entries. With fewer, or with an unparsable value, the activity
        // finishes before any layout is set.
        measurementsList = JsonUtil.fromJsonStringToList(savedBundle.getString("KEY_LIST_BODY_MEASUREMENTS"), BodyMeasurements.class);
        if (measurementsList==null || measurementsList.size()<2) {
            this.finish();
            return;
        }

        // Ascending by date, so index 0 is the earlier photo. Every entry must have a non-null
        // date for compareTo to work.
        Collections.sort(measurementsList, new Comparator<BodyMeasurements>() {
            @Override
            public int compare(BodyMeasurements bm1, BodyMeasurements bm2) {
                return bm1.getDate().compareTo(bm2.getDate());
            }
        });

        // The layout must exist before reloadUiNow, because reloadUi looks its views up by ID.
        setContentView(R.layout.body_photos_compare);

        reloadUiNow();
    }

    /**
     * The loading indicator stays up for 4 seconds after the share callback runs; onRestart also
     * clears it if the user comes back sooner.
     */
    public void onQQClicked(View view) {
        showLoading(false);
        ShareBusiness.getInstance().shareQQ(getActivity(), createShareObject(), true, null, new Callback2<Void>() {
            @Override
            public void callback(Void aVoid) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                }, 4000);

            }
        }, null);

    }

    public void onQQSpaceClicked(View view) {
        showLoading(false);
        ShareBusiness.getInstance().shareQQZone(getActivity(), createShareObject(), true, null, new Callback2<Void>() {
            @Override
            public void callback(Void aVoid) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                }, 4000);

            }
        }, null);

    }


    /**
     * Returning from an external share screen triggers onRestart, which removes any loading
     * indicator still showing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        dismissLoading();
    }

    /**
     * Saves the same cached capture used for sharing. After a successful save, the tapped button
     * fades out and then collapses.
     */
    public void onSaveToAlumbClicked(View view) {

        showDefaultLoading();
        Bitmap bitmap = captureShareBitmap();
        PhotoUtil.downloadPhotoToDCIM(getHostInterface(), bitmap, new Callback2<Boolean>() {
            @Override
            public void callback(Boolean savedSuccess) {
                dismissLoading();
                if (savedSuccess!= null && savedSuccess) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Two stages: fade to transparent in 200 ms, then shrink the height to
                            // zero in 250 ms so the views below slide up smoothly.
                            ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", 0);
                            oa.addListener(new AnimatorEndListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    final int height = view.getHeight();
                                    Animation a = new Animation() {
                                        @Override
                                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                                            // For a 100-pixel-tall view at interpolatedTime 0.5,
                                            // the height becomes 50. The accelerate interpolator
                                            // makes the shrink start slowly and finish fast.
                                            view.getLayoutParams().height = (int) (height * (1 - interpolatedTime));
                                            view.requestLayout();
                                            // At the final frame the height is 0 and the view is
                                            // set to GONE, so it no longer takes part in layout.
                                            if (interpolatedTime == 1) {
                                                view.setVisibility(View.GONE);
                                            }
                                        }
                                    };
                                    a.setInterpolator(new AccelerateInterpolator());
                                    a.setDuration(250);
                                    view.startAnimation(a);
                                }
                            });
                            oa.setDuration(200);
                            oa.start();
                        }
                    });
                }
            }
        });
    }

    public void onWechatClicked(View view) {
        showLoading(false);
        ShareBusiness.getInstance().shareWechat(getContext(), createShareObject(), true, null, new Callback2<Void>() {
            @Override
            public void callback(Void aVoid) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                }, 4000);

            }
        });
    }

    public void onWechatFeedClicked(View view) {
        showLoading(false);
        ShareBusiness.getInstance().shareWechatFeed(getContext(), createShareObject(), true, null, new Callback2<Void>() {
            @Override
            public void callback(Void aVoid) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                }, 4000);

            }
        });

    }

    public void onWeiboClicked(View view) {
        showLoading(false);
        ShareBusiness.getInstance().shareWeibo(getContext(), createShareObject(), true, null, new Callback2<Void>() {
            @Override
            public void callback(Void aVoid) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                }, 4000);

            }
        });
    }

    /**
     * Fills the share tree and the on-screen content tree with the same data, so the captured
     * image matches what the user sees. Only the first two sorted entries are used.
     */
    @Override
    protected void reloadUi(ModelNotifier event) {
        View share = findViewById(R.id.shareView);
        LazyLoadingImageView avatar = share.findViewById(R.id.avatar);
        TextView userName = share.findViewById(R.id.userName);
        TextView desc = share.findViewById(R.id.desc);
        LazyLoadingImageView photoLeft = share.findViewById(R.id.photoLeft);
        LazyLoadingImageView photoRight = share.findViewById(R.id.photoRight);
        TextView dateLeft = share.findViewById(R.id.dateLeft);
        TextView dateRight = share.findViewById(R.id.dateRight);


        View content = findViewById(R.id.content);
        LazyLoadingImageView contentAvatar = content.findViewById(R.id.avatar);
        TextView contentUserName = content.findViewById(R.id.userName);
        TextView contentDesc = content.findViewById(R.id.desc);
        LazyLoadingImageView contentPhotoLeft = content.findViewById(R.id.photoLeft);
        LazyLoadingImageView contentPhotoRight= content.findViewById(R.id.photoRight);
        TextView contentDateLeft = content.findViewById(R.id.dateLeft);
        TextView contentDateRight = content.findViewById(R.id.dateRight);

        BodyMeasurements left = measurementsList.get(0);
        BodyMeasurements right = measurementsList.get(1);

        UserBean user = ContextManager.getInstance().getCurrentUser();

        avatar.setImageId(user.getAvatar(), "medium2");
        contentAvatar.setImageId(user.getAvatar(), "medium2");

        userName.setText(user.getUsername());
        contentUserName.setText(user.getUsername());

        // Rounds the millisecond gap up to whole days. A 36-hour gap gives (36h + 24h − 1ms) / 24h
        // = 2. A zero gap gives 0. The arithmetic is done in long because getTime returns long.
        int dayCount = (int)((right.getDate().getTime() - left.getDate().getTime() +24*3600*1000 - 1) / (24*3600*1000));

        // The stored weights are divided by 1000 for the kg label. For example, 63500 minus 65000
        // gives −1.5, which selects the decrease label and shows 1.5.
        float weightValue = (right.getWeight() - left.getWeight())/1000f;
        // The day count is forced to at least 1, so two photos from the same day still show a
        // one-day span.
        desc.setText(""+Math.max(1, Math.abs(dayCount))+"天，"+(weightValue<0 ? "体重减少" : "体重增加") +FormatUtil.formatNumberWithDecimal(Math.abs(weightValue), 1)+"kg");
        contentDesc.setText(desc.getText());

        photoLeft.setImageIdMedium(left.getPhotoId());
        contentPhotoLeft.setImageIdMedium(left.getPhotoId());
        photoRight.setImageIdMedium(right.getPhotoId());
        contentPhotoRight.setImageIdMedium(right.getPhotoId());
        dateLeft.setText(TimeUtils.format("yyyy-MM-dd", left.getDate()));
        contentDateLeft.setText(dateLeft.getText());
        dateRight.setText(TimeUtils.format("yyyy-MM-dd", right.getDate()));
        contentDateRight.setText(dateRight.getText());

    }
}
