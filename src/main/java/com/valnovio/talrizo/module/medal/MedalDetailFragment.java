/*
 * Shows one medal's detail screen for a given user, with the medal passed as JSON in the fragment
 * arguments. init decodes the arguments and draws the screen through reloadUi. It also places a
 * hidden share card below the visible layout so the card can later be captured as a bitmap.
 * reloadUi switches between the earned and not-earned layouts, hides the prompt and share row for
 * other users, fills the share card, and shows a reward row only for the current user's earned
 * medals that carry a reward URL. The reward button either redeems a code through PaymentManager
 * or passes the URL to ProtocolUrlHandler.
 */
package com.valnovio.talrizo.module.medal;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.ProtocolUtil;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.MedalBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.RedeemResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.util.ProtocolUrlHandler;
import com.valnovio.talrizo.util.ViewUtil;

@BindLayout(R.layout.medal_detail)
public class MedalDetailFragment extends BaseFragmentPh {

    /**
     * Writes the medal as JSON under KEY_O_MEDAL and the user id under KEY_L_USER_ID. init reads
     * both back with the same keys, so renaming a key on one side breaks the other.
     */
    public static final MedalDetailFragment build(MedalBean medal, long userId) {
        MedalDetailFragment frg = new MedalDetailFragment();
        Bundle bundle = BundleBuilder.create().putString("KEY_O_MEDAL", JsonUtil.toJsonString(medal)).putLong("KEY_L_USER_ID", userId).getBundle();

        frg.setArguments(bundle);
        return frg;
    }

    @BindView(R.id.medalUnGot)
    View medalUnGot;


    @BindView(R.id.bgImageView)
    ImageView bgImageView;
    @BindView(R.id.bgView)
    View bgView;

    @BindView(R.id.medalImage)
    LazyLoadingImageView medalImage;
    @BindView(R.id.medalTitle)
    TextView medalTitle;
    @BindView(R.id.medalTime)
    TextView medalTime;
    @BindView(R.id.medalDesc)
    TextView medalDesc;
    @BindView(R.id.medalPrompt)
    View medalPrompt;
    @BindView(R.id.medalPromptUnGot)
    TextView medalPromptUnGot;

    @BindView(R.id.medalShareContainer)
    View medalShareContainer;
    @BindView(R.id.shareView)
    View shareView;

    @BindView(R.id.topSpace)
    Space topSpace;

    @BindView(R.id.rewardSpace)
    Space rewardSpace;
    @BindView(R.id.rewardText)
    TextView rewardText;
    @BindView(R.id.rewardButton)
    TextView rewardButton;

    @BindView(R.id.uploading)
    ProgressBar uploadImage;
    @BindView(R.id.upload_done)
    ImageView uploadDoneImage;

    /**
     * Both fields are filled in init. The null checks in reloadUi and bindShareView turn a missing
     * medal into blank text.
     */
    MedalBean medal;
    long userId;

    /**
     * Capture of shareView made on the first share and reused by later shares. onDestroyView
     * clears it, so a recreated view is captured again.
     */
    private Bitmap shareBitmap;
    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears any activity loading indicator when the screen restarts, such as the 4000 ms one
        // that the share callbacks show.
        dismissActivityLoading();
    }

    @Override
    protected void init(Bundle bundle) {
        medal = JsonUtil.fromJsonString(bundle.getString("KEY_O_MEDAL"), MedalBean.class);
        // Without a user id argument this falls back to the signed-in user, which makes
        // isCurrentUser true.
        userId = bundle.getLong("KEY_L_USER_ID", ContextManager.getInstance().getCurrentUser().getId());

        reloadUiIfReady();

        // Runs after the first draw. It retries by itself until the root view has a measured size.
        updateShareViewMargin();

        // Only an earned medal viewed by its own user is marked read. Viewing another user's medal
        // leaves read state unchanged.
        if (isMedalGot() && isCurrentUser()) {
            ContextManager.getInstance().setMedalRead(getContext(), medal);
        }
    }

    private boolean isMedalGot() {
        return MedalBean.isGot(medal);
    }


    private boolean isCurrentUser() {
        return userId == ContextManager.getInstance().getCurrentUser().getId();
    }

    private void updateRewardViews() {
        boolean gotMedal = this.isMedalGot();
        boolean currentUser = this.isCurrentUser();

        // All four conditions must hold, and an empty reward URL counts as no reward. For example,
        // another user's earned medal with a URL still hides the whole reward row.
        boolean showReward = currentUser && gotMedal && medal.getRewardUrl()!=null && medal.getRewardUrl().length()>0;
        if (showReward) {
            rewardText.setText(medal.getReward());
            rewardText.setVisibility(View.VISIBLE);
            rewardButton.setVisibility(View.VISIBLE);
            rewardSpace.setVisibility(View.VISIBLE);
        }
        else {
            rewardText.setVisibility(View.GONE);
            rewardButton.setVisibility(View.GONE);
            rewardSpace.setVisibility(View.GONE);
        }
    }


    /**
     * Fills the off-screen share card that createShareObject captures. It uses the medal fields
     * plus the cached profile of userId, so the card names the medal's owner rather than the
     * viewer.
     */
    private void bindShareView() {
        LazyLoadingImageView shareImage = shareView.findViewById(R.id.shareImage);
        TextView shareTitle = shareView.findViewById(R.id.shareTitle);
        TextView shareTime = shareView.findViewById(R.id.shareTime);
        TextView shareMedalDesc = shareView.findViewById(R.id.shareMedalDesc);
        LazyLoadingImageView shareUserAvatar = shareView.findViewById(R.id.shareUserAvatar);
        TextView shareUserName = shareView.findViewById(R.id.shareUserName);
        ImageView shareUserIdentifier = shareView.findViewById(R.id.shareUserIdentifier);
        shareView.findViewById(R.id.bgColor);

        UserBean shareUser = UserManager.getInstance().getCachedUser(userId);

        shareImage.setImageIdOrig(medal != null ? medal.getImageUrl() : null);
        shareTitle.setText(medal != null ? medal.getTitle() : null);
        shareMedalDesc.setText(medal!=null ? medal.getContent() : null);
        // Formats gotTime with a year-month-day pattern and appends a fixed suffix, the same label
        // that reloadUi puts on medalTime.
        shareTime.setText(medal != null ? TimeUtils.format("yyyy年MM月dd日", medal.getGotTime()) + "获得" : null);

        ViewUtil.updateUserIdentifier(shareUserIdentifier, shareUser);
        shareUserAvatar.setImageIdSmallRound(shareUser.getAvatar());
        shareUserName.setText(shareUser.getUsername());
    }

    // Places the off-screen share view below the visible area once the layout has a size
    private void updateShareViewMargin(){
        View parent = this.getView();
        if (parent!=null) {
            // Before layout both sizes are 0, so the method reposts itself every 500 ms until they
            // are positive. It stops if the fragment has no view.
            if (parent.getWidth() > 0 && parent.getHeight() > 0) {
                try {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) shareView.getLayoutParams();
                    // Pushes the card 20 px past the bottom edge. For example, a 1920 px tall root
                    // gives a topMargin of 1940, which keeps the card out of sight while it stays
                    // laid out for capture.
                    layoutParams.topMargin = parent.getHeight() + 20;
                    shareView.setLayoutParams(layoutParams);
                } catch (Exception e) {
                }
            } else {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateShareViewMargin();
                    }
                }, 500);
            }
        }
    }


    /**
     * Captures shareView at scale 1f only once per view, then wraps the bitmap with a fixed title
     * and subtitle.
     */
    ShareObjectBean createShareObject() {
        if (this.shareBitmap ==null){
            this.shareBitmap= BitmapUtils.captureView(shareView,1f);
        }
        return AppUtil.createShareObject(this.shareBitmap, "我的勋章", "向朋友炫耀，见证你的成长");
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.shareBitmap=null;
    }

    @BindClick(R.id.rewardButton)
    public void onRewardClick(View view) {
        // A null or empty reward URL makes the tap do nothing.
        if (medal.getRewardUrl()!=null && medal.getRewardUrl().length()>0) {
            // A URL matching the /reward protocol is redeemed in place using its code and type
            // parameters. Any other URL is routed by ProtocolUrlHandler, and the button is
            // disabled for 2000 ms to absorb repeated taps.
            if (ProtocolUtil.isProtocolMatch(medal.getRewardUrl(), "/reward")) {
                redeem(ProtocolUtil.getRfParam(medal.getRewardUrl(), "code"), ProtocolUtil.getRfParam(medal.getRewardUrl(), "type"));
            }
            else {
                ProtocolUrlHandler.parseUrl((BaseActivity) this.getActivity(), medal.getRewardUrl());

                rewardButton.setEnabled(false);
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rewardButton.setEnabled(true);
                    }
                }, 2000);
            }
        }
    }



    /**
     * While the request runs, the button's label is swapped for the spinner and the button is
     * disabled. The callback posts its UI work to the main thread. Both the success path and the
     * failure path restore the label and re-enable the button.
     */
    private void redeem(String code, String type) {
        rewardButton.setText("");
        uploadImage.setVisibility(View.VISIBLE);
        rewardButton.setEnabled(false);


        PaymentManager.getInstance().requestRedeemAll(this.getContext(), code, type, new ActionTask.ResultCallback<RedeemResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final RedeemResponseBean bean) {
                if (ResponseBean.isSuccess(bean)) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadImage.setVisibility(View.GONE);

                            // On success the done image animates for 600 ms. Then the toast shows
                            // the server's message and the button resets.
                            startAnimation(uploadDoneImage);
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopAnimation(uploadDoneImage);
                                    com.talrizo.core.util.ViewUtil.showToast(getContext(), bean.getMessage());
                                    rewardButton.setText("立即领取");
                                    rewardButton.setEnabled(true);
                                }
                            }, 600);
                        }
                    });
                } else {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadImage.setVisibility(View.GONE);
                            // On failure the error display receives the response bean itself, and
                            // the spinner is hidden straight away.
                            com.talrizo.core.util.ViewUtil.showNetworkError(getContext(), bean);
                            rewardButton.setText("立即领取");
                            rewardButton.setEnabled(true);
                        }
                    });
                }
            }
        });

    }





    /**
     * Each share handler sends the same cached share object. Its callback shows a
     * non-cancelable-style loading state for 4000 ms, and onRestart clears it early.
     */
    @BindClick(R.id.shareWechat)
    public void onShareWechatClicked(View view) {
        ShareBusiness.getInstance().shareWechat(getContext(), createShareObject(), true, new Callback2<Void>() {
            @Override
            public void callback(Void data) {
                MedalDetailFragment.this.showLoading(false, 4000);
            }
        }, null);
    }

    @BindClick(R.id.shareWechatFeed)
    public void onShareWechatFeedClicked(View view) {
        ShareBusiness.getInstance().shareWechatFeed(getContext(), createShareObject(), true, new Callback2<Void>() {
            @Override
            public void callback(Void data) {
                MedalDetailFragment.this.showLoading(false, 4000);
            }
        }, null);
    }

    @BindClick(R.id.shareQQ)
    public void onShareQQClicked(View view) {
        // Unlike the other targets, this one is given the activity instead of the context, plus
        // one extra trailing argument.
        ShareBusiness.getInstance().shareQQ(getActivity(), createShareObject(), true, new Callback2<Void>() {
            @Override
            public void callback(Void data) {
                MedalDetailFragment.this.showLoading(false, 4000);
            }
        }, null, null);
    }

    @BindClick(R.id.shareSina)
    public void onShareSinaClicked(View view) {
        ShareBusiness.getInstance().shareWeibo(this.getContext(), createShareObject(), true, new Callback2<Void>() {
            @Override
            public void callback(Void data) {
                MedalDetailFragment.this.showLoading(false, 4000);
            }
        }, null);
    }


    @Override
    protected void reloadUi(ModelNotifier notifier) {
        boolean gotMedal = this.isMedalGot();
        boolean currentUser = this.isCurrentUser();

        // An earned medal shows its own image, and an unearned one shows the not-own image.
        medalImage.setImageIdOrig(medal != null ? (gotMedal ? medal.getImageUrl():medal.getImageUrlNotOwn()) : null);
        medalTitle.setText(medal != null ? medal.getTitle() : null);
        medalTime.setText(medal != null ? TimeUtils.format("yyyy年MM月dd日", medal.getGotTime()) + "获得" : null);
        medalDesc.setText(medal!=null ? medal.getContent() : null);
        medalPromptUnGot.setText(medal!=null ? medal.getContent() : null);

        if (gotMedal) {
            medalTime.setVisibility(View.VISIBLE);
            medalDesc.setVisibility(View.VISIBLE);
            medalPrompt.setVisibility(View.VISIBLE);
            medalShareContainer.setVisibility(View.VISIBLE);

            medalUnGot.setVisibility(View.GONE);
            medalPromptUnGot.setVisibility(View.GONE);
        }
        else {
            medalTime.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, keeps these views' space in the layout, so the page height
            // stays the same in both states. medalTime alone is removed.
            medalDesc.setVisibility(View.INVISIBLE);
            medalPrompt.setVisibility(View.INVISIBLE);
            medalShareContainer.setVisibility(View.INVISIBLE);

            medalUnGot.setVisibility(View.VISIBLE);
            medalPromptUnGot.setVisibility(View.VISIBLE);
        }

        // Applied after the earned branch, so other users never see the prompt or share row, even
        // for an earned medal.
        if (!currentUser) {
            medalPrompt.setVisibility(View.INVISIBLE);
            medalShareContainer.setVisibility(View.INVISIBLE);
        }

        // The share card and reward row are rebuilt on every reload, so they follow the current
        // medal and user.
        bindShareView();
        updateRewardViews();
    }

    /**
     * Shows the image and starts its frame animation when the drawable is an AnimationDrawable.
     * Otherwise the image only becomes visible.
     */
    public void startAnimation(final ImageView img) {
        img.setVisibility(View.VISIBLE);
        Drawable anim = img.getDrawable();
        if (anim instanceof AnimationDrawable) {
            ((AnimationDrawable) anim).start();
        }
    }

    /**
     * Reverses startAnimation by hiding the image and stopping any frame animation.
     */
    public void stopAnimation(final ImageView img) {
        img.setVisibility(View.GONE);
        Drawable anim = img.getDrawable();
        if (anim instanceof AnimationDrawable) {
            ((AnimationDrawable) anim).stop();
        }
    }


}
