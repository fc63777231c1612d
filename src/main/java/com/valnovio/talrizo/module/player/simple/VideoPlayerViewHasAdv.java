/*
 * Adds three advertisement slots to the base video player: a pre-roll before the main video, a
 * pause overlay after the pause button, and an after-roll when the main video ends. It also shows
 * a timed program paster over the start of playback. setParams resolves a playable URL and resets
 * all ad state. startPlayback queries the pre-roll once, and finishPreAdv then starts real
 * playback, queries the paster and prefetches the after-roll. Pre-roll and after-roll share one
 * overlay, one remaining-time label and the base videoView, so preShowing and afterShowing decide
 * which slot owns progress, visibility and clicks.
 */
package com.valnovio.talrizo.module.player.simple;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.AutoScalePhoto;
import com.talrizo.core.bean.ProgramPasterBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.AdvertisementsResponseBean;
import com.talrizo.core.bean.response.ProgramPastersResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideoUrlResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.SequenceCounter;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.adapter.AdapterViewHolder;
import com.talrizo.core.ui.animation.AnimationListenerAdapter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.CountDownController;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.mediaplayer.view.IVideoView;
import com.talrizo.mediaplayer.view.VideoView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.business.AdvClickHandler;
import com.valnovio.talrizo.module.FlowUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Ad state belongs to one video at a time. The title setParams clears it through resetAdv, and
 * preRequested limits the pre-roll query in startPlayback to the first call for each video.
 */
public class VideoPlayerViewHasAdv extends VideoPlayerView {
    /**
     * Optional observer of ad phases. Every dispatch method null-checks it, so leaving it unset
     * only skips the callbacks.
     */
    AdvListener advListener;

    public void setAdvListener(AdvListener advListener) {
        this.advListener = advListener;
    }

    /**
     * Called from finishAfterAdv after the shared overlay is hidden and the preview image is
     * visible again.
     */
    private void dispatchAdvAfterFinish() {
        if (advListener != null) {
            advListener.onAdvAfterFinish(this);
        }
    }

    /**
     * Called at the start of the posted block in both after-roll show methods, before the overlay
     * is made visible.
     */
    private void dispatchAdvAfterStart() {
        if (advListener != null) {
            advListener.onAdvAfterStart(this);
        }
    }

    /**
     * Called from finishPreAdv's posted block even when no pre-roll was found, so a listener can
     * get a finish without a matching start. It runs just before the base playback starts.
     */
    final void dispatchAdvPreFinish() {
        if (advListener != null) {
            advListener.onAdvPreFinish(this);
        }
    }

    /**
     * Fired only when a pre-roll ad was found and is about to be shown.
     */
    private void dispatchAdvPreStart() {
        if (advListener != null) {
            advListener.onAdvPreStart(this);
        }
    }

    /**
     * Observer for the two ad phases: the Pre pair brackets the pre-roll and the After pair
     * brackets the after-roll.
     */
    public static interface AdvListener {
        void onAdvPreStart(VideoPlayerViewHasAdv videoPlayerViewHasAdv);

        void onAdvPreFinish(VideoPlayerViewHasAdv videoPlayerView);

        void onAdvAfterStart(VideoPlayerViewHasAdv videoPlayerViewHasAdv);
        void onAdvAfterFinish(VideoPlayerViewHasAdv videoPlayerViewHasAdv);
    }

    /**
     * Filled by AnnotationUtil.bindView in initImpl from the inflated ad layout, not from the base
     * player's root.
     */
    @BindView(R.id.advPauseContainer) View advPauseContainer;
    /**
     * Holds the program paster. finishPreAdv shows it and fades it out, and resetAdv hides it.
     */
    @BindView(R.id.pasterContaienr) View pasterContaienr;
    /**
     * Landscape copy of the paster image. updateUiByOrientation keeps exactly one of the two
     * images visible.
     */
    @BindView(R.id.pasterImageH)
    LazyLoadingImageView pasterImageH;
    @BindView(R.id.pasterImageV) LazyLoadingImageView pasterImageV;
    /**
     * advPreHolder drives the overlay shared by pre-roll and after-roll, and advPauseHolder drives
     * the pause overlay.
     */
    AdvPreHolder advPreHolder;
    AdvPauseHolder advPauseHolder;
    /**
     * Ads currently loaded for each slot. A non-null afterAdv is what makes onPlaybackFinished
     * show an after-roll instead of the base finish.
     */
    Advertisement preAdv;
    Advertisement pauseAdv;
    Advertisement afterAdv;

    @Override
    protected void initImpl(Context context, AttributeSet attrs) {

        // The ad layout goes into the advFront container inside root, so root must already be set
        // when this override runs.
        ViewGroup vg = root.findViewById(R.id.advFront);
        View vAdv = LayoutInflater.from(context).inflate(R.layout.video_player_thin_adv_content, vg, false);
        // In the layout editor the view is only added, so the preview renders without binding or
        // creating the holders.
        if (this.isInEditMode()) {
            vg.addView(vAdv);
            return;
        }

        // Fills this class's @BindView fields and routes its @BindClick methods from the ad
        // layout. Without this, the fields used by updateUiByOrientation and resetAdv stay null.
        AnnotationUtil.bindView(this, vAdv);
        AnnotationUtil.bindClick(this, vAdv);
        // Each holder wraps its own subtree of the ad layout, found by id.
        advPreHolder = new AdvPreHolder(vAdv.findViewById(R.id.advPreContent));
        advPauseHolder = new AdvPauseHolder(vAdv.findViewById(R.id.advPauseContainer));

        vg.addView(vAdv);
    }

    public VideoPlayerViewHasAdv(Context context) {
        super(context);
    }

    public VideoPlayerViewHasAdv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerViewHasAdv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Views of the pause overlay. Every method here shows or hides advContent and advPauseMask
     * together.
     */
    public static class AdvPauseHolder extends AdapterViewHolder {

        public AdvPauseHolder(View itemView) {
            super(itemView);
        }

        @BindView(R.id.advPauseClose)
        View advClose;
        @BindView(R.id.advPauseContent)
        View advContent;
        @BindView(R.id.advPauseImage)
        LazyLoadingImageView advImage;
        @BindView(R.id.advPauseVip)
        View advVip;
        @BindView(R.id.advPauseMask) View advPauseMask;

    }

    /**
     * Views of the overlay shared by pre-roll and after-roll. advImage is visible for image ads
     * and hidden for video ads, which play in the base videoView. leftTime shows the remaining
     * seconds for whichever slot is active.
     */
    public static class AdvPreHolder extends AdapterViewHolder {

        public AdvPreHolder(View itemView) {
            super(itemView);
        }

        @BindView(R.id.advPreSkip)
        View advSkip;
        @BindView(R.id.advPreLeftTime)
        TextView leftTime;
        @BindView(R.id.advPreLeftTimeContainer)
        View advVip;
        @BindView(R.id.advPreContent)
        View advContent;
        @BindView(R.id.advPreImage)
        LazyLoadingImageView advImage;

    }

    // Discards video URL responses that belong to an outdated request
    SequenceCounter requestChecker = new SequenceCounter();

    /**
     * preShowing and afterShowing mark which ad slot owns the player, and updateProgress,
     * onVisibilityChanged and onAdvPreContentClicked branch on them. The queries set preIsVideo
     * and afterIsVideo to pick the video or image path. preRequested keeps startPlayback from
     * querying the pre-roll twice for one video.
     */
    boolean preShowing;
    private boolean preIsVideo;
    private boolean preRequested;
    private boolean afterShowing;
    private boolean afterIsVideo;

    public boolean isAfterAdvShowing() {
        return afterShowing;
    }
    public boolean isPreAdvShowing() {
        return preShowing;
    }

    /**
     * The base progress update is skipped while either ad occupies videoView, so the player's own
     * progress UI does not follow the ad video's position.
     */
    @Override
    protected void updateProgress() {
        if (preShowing) {
            return;
        }
        if (afterShowing) {
            return;
        }
        super.updateProgress();
    }

    @BindClick(R.id.advPauseClose)
    public void onAdvPauseCloseClicked(View v) {
        // Hides only the overlay and its mask. pauseAdv stays set until resetAdv, and each pause
        // click queries a new ad anyway.
        advPauseHolder.advContent.setVisibility(View.GONE);
        advPauseHolder.advPauseMask.setVisibility(View.GONE);
    }

    @BindClick(R.id.advPauseVip)
    public void onAdvPauseVipClicked(View v) {
        // Opens the VIP payment flow from the controller host of this view's context.
        FlowUtil.startVipPay(AppUtil.getIContext(v.getContext()), null, 0);
    }

    @BindClick(R.id.advPauseContent)
    public void onAdvPauseClicked(View v) {
        // pauseAdv is filled by the reply in onPauseClicked, so a click before that reply arrives
        // does nothing. The top activity is cast to BaseActivity for the handler, and the click is
        // also reported through uploadClick.
        if (pauseAdv != null) {
            AdvClickHandler.handleAdvClicked((BaseActivity) AppManager.getInstance().getTopActivity(), pauseAdv, null);
            AdvertisementManager.getInstance().uploadClick(pauseAdv);
        }
    }

    @Override
    protected void updateUiByOrientation(int orientation) {
        super.updateUiByOrientation(orientation);
        // The pause-ad container is shown only in landscape. The vertical paster image is shown in
        // portrait and the horizontal one in landscape. onPauseClicked repeats the same
        // orientation test when it shows the pause ad.
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        advPauseContainer.setVisibility(landscape ? View.VISIBLE : View.GONE);
        pasterImageV.setVisibility(landscape ? View.GONE : View.VISIBLE);
        pasterImageH.setVisibility(landscape ? View.VISIBLE : View.GONE);
    }

    @BindClick(R.id.advPreLeftTimeContainer)
    public void onAdvPreVipClicked(View v) {
        FlowUtil.startVipPay(AppUtil.getIContext(v.getContext()), null, 0);
    }

    @BindClick(R.id.advPreSkip)
    public void onAdvPreSkipClicked(View v) {
        // The skip button does not end the ad. Like the remaining-time area, it opens the VIP
        // payment flow.
        FlowUtil.startVipPay(AppUtil.getIContext(v.getContext()), null, 0);
    }

    @BindClick(R.id.advPreContent)
    public void onAdvPreContentClicked(View v) {
        // The overlay is shared, so the showing flags decide which ad a click belongs to. When
        // neither flag is set, the click is ignored.
        if (preShowing) {
            if (preAdv != null) {
                AdvClickHandler.handleAdvClicked((BaseActivity) AppManager.getInstance().getTopActivity(), preAdv, null);
                AdvertisementManager.getInstance().uploadClick(preAdv);
            }
        } else if (afterShowing) {
            if (afterAdv != null) {
                AdvClickHandler.handleAdvClicked((BaseActivity) AppManager.getInstance().getTopActivity(), afterAdv, null);
                AdvertisementManager.getInstance().uploadClick(afterAdv);
            }
        }
    }
    /**
     * The ScheduledTask updates the remaining time for video ads and the CountDownController does
     * it for image ads. The pause timer methods stop them but keep the objects, while resetAdv
     * stops and drops them.
     */
    ScheduledTask preProgressTask;
    CountDownController preCountDown;

    ScheduledTask afterProgressTask;
    CountDownController afterCountDown;

    @Override
    public void onPauseClicked(View v) {
        // Pauses through the base first, then asks for a pause ad. The reply holds this view only
        // weakly, so a view that has been collected is skipped.
        super.onPauseClicked(v);
        final WeakReference wr = new WeakReference(this);
        queryAdvPause(new ActionTask.ResultCallback<AdvertisementsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, AdvertisementsResponseBean responseBean) {
                // Only the first ad of a successful, non-empty reply is used.
                if (ResponseBean.isSuccess(responseBean) && responseBean.getAdvers() != null && responseBean.getAdvers().size() > 0) {
                    final Advertisement adv = responseBean.getAdvers().get(0);
                    final VideoPlayerViewHasAdv playerViewHasAdv = (VideoPlayerViewHasAdv) wr.get();
                    if (playerViewHasAdv != null) {
                        playerViewHasAdv.pauseAdv = adv;
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                // The overlay appears only if canResume() is true when the posted
                                // block runs. Otherwise pauseAdv is stored but nothing is shown.
                                if (playerViewHasAdv.canResume()) {
                                    playerViewHasAdv.advPauseHolder.advContent.setVisibility(View.VISIBLE);
                                    playerViewHasAdv.advPauseHolder.advPauseMask.setVisibility(View.VISIBLE);
                                    playerViewHasAdv.advPauseHolder.advImage.setImageIdOrig(playerViewHasAdv.pauseAdv.getImageUrl());
                                    advPauseContainer.setVisibility(playerViewHasAdv.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // While an ad shows, visibility controls the ad instead of the base. Hiding pauses the ad
        // timer and videoView, and showing again restarts the timer. videoView resumes only for a
        // video ad. Without an ad, the base handles the change.
        if (preShowing) {
            if (visibility != View.VISIBLE) {
                pausePreTimer();
                videoView.pause();
            } else {
                startPreTimer();
                if (preIsVideo) {
                    videoView.start();
                }
            }
        } else if (afterShowing) {
            if (visibility != View.VISIBLE) {
                pauseAfterTimer();
                videoView.pause();
            } else {
                startAfterTimer();
                if (afterIsVideo) {
                    videoView.start();
                }
            }

        } else {
            super.onVisibilityChanged(changedView, visibility);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping both timers keeps their posted updates from touching a detached view. The
        // objects stay, so a later visibility change can start them again.
        pausePreTimer();
        pauseAfterTimer();
    }

    @Override
    public void onPlaybackFinished() {
        // A prefetched afterAdv replaces the base finish handling with the after-roll. Its form
        // comes from afterIsVideo, set when the queryAdvAfter reply from finishPreAdv arrived.
        // notifyVideoFinish still reports the end of the main video while the ad plays.
        final Advertisement adv = afterAdv;
        if (adv == null) {
            super.onPlaybackFinished();
        } else {
            if (afterIsVideo) {
                showAdvAfterVideo(adv);
            } else {
                showAdvAfterImage(adv);
            }
            notifyVideoFinish();
        }

    }

    private void finishAfterAdv() {
        // The flag is cleared first so progress and visibility handling return to the base. Then
        // the timer stops and the shared overlay is hidden.
        afterShowing = false;
        pauseAfterTimer();
        advPreHolder.advContent.setVisibility(View.GONE);
        try {
            // The preview image is made visible before the fade-in animation is loaded, so a
            // missing animation resource still leaves it visible, just without the fade.
            if (previewImage.getVisibility() != View.VISIBLE) {
                previewImage.setVisibility(View.VISIBLE);
                previewImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            }
        } catch (Resources.NotFoundException e) {
        }

        dispatchAdvAfterFinish();
    }

    private void finishPreAdv() {
        // Cleared at once so updateProgress and onVisibilityChanged fall back to the base before
        // the posted block runs. The block clears it again on the main thread.
        preShowing = false;
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                pausePreTimer();

                preShowing = false;

                dispatchAdvPreFinish();

                advPreHolder.advContent.setVisibility(View.GONE);

                // The base method is called directly, so the main video starts without passing
                // through this class's pre-roll check.
                VideoPlayerViewHasAdv.super.startPlayback();

                // Each playback start gets a new paster sequence. Every later paster step compares
                // against it and gives up once a newer start has happened.
                final long seq = ++pasterSeq;

                // When programId is 0, neither the paster nor the after-roll is queried. afterAdv
                // then stays null and onPlaybackFinished uses the base handling.
                if (programId == 0) {
                    return;
                }
                final WeakReference wr = new WeakReference(VideoPlayerViewHasAdv.this);

                // Used to make the paster appear no sooner than one second after playback started.
                final long startTime = System.currentTimeMillis();

                AdvertisementManager.getInstance().queryProgramPasters(getContext(), programId, new ActionTask.ResultCallback<ProgramPastersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final ProgramPastersResponseBean bean) {
                        if (ResponseBean.isSuccess(bean) && bean.getPasters() != null && bean.getPasters().size() > 0) {
                            final VideoPlayerViewHasAdv playerView = (VideoPlayerViewHasAdv) wr.get();
                            if (playerView != null) {
                                // Only the first paster of a non-empty reply is used, and only if
                                // the view is still reachable.
                                MainThreadUtil.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Dropped if another playback start has moved pasterSeq
                                        // on. Both orientation images get the same photo, so a
                                        // rotation while the paster shows needs no reload.
                                        if (seq == pasterSeq) {
                                            final ProgramPasterBean pasterBean = bean.getPasters().get(0);
                                            playerView.pasterImageV.setImageIdOrig(pasterBean.getPhoto());
                                            playerView.pasterImageH.setImageIdOrig(pasterBean.getPhoto());
                                            playerView.pasterContaienr.setVisibility(View.VISIBLE);
                                            playerView.pasterContaienr.startAnimation(AnimationUtils.loadAnimation(playerView.getContext(), R.anim.fade_in));
                                            // The fade-out is scheduled getDuration() seconds
                                            // later, so a duration of 5 posts it after 5000 ms.
                                            MainThreadUtil.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (seq == pasterSeq) {
                                                        Animation ani = AnimationUtils.loadAnimation(playerView.getContext(), R.anim.fade_out);
                                                        ani.setAnimationListener(new AnimationListenerAdapter() {
                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                // The container is hidden only after the fade-out
                                                                // ends, and only if this paster is still current.
                                                                if (seq == pasterSeq) {
                                                                    playerView.pasterContaienr.setVisibility(View.GONE);
                                                                }
                                                            }
                                                        });
                                                        playerView.pasterContaienr.startAnimation(ani);
                                                    }
                                                }
                                            }, pasterBean.getDuration() * 1000);
                                        }
                                    }
                                }, Math.max(0, 1000 - (System.currentTimeMillis() - startTime)));
                            }
                        }
                    }
                });

                // Prefetches the after-roll with no callback. The reply only fills afterAdv and
                // afterIsVideo for onPlaybackFinished, and for an image ad it still downloads the
                // photo.
                queryAdvAfter(null);
            }
        });
    }

    // Incremented on every playback start so stale paster callbacks are ignored
    long pasterSeq;
    /**
     * A programId of 0 skips the paster and after-roll queries in finishPreAdv. videoId is 0 when
     * no VideoBean was given. Both are sent as strings with the pre-roll video URI.
     */
    int programId;
    private int videoId;

    /**
     * Returns every ad slot to idle for a new video: flags, loaded ads, overlays, timers and the
     * paster. Timers are stopped and dropped, so the next show builds a fresh countdown.
     * preIsVideo and afterIsVideo keep their values until the next query reply sets them.
     */
    private void resetAdv() {
        preShowing = false;
        preRequested = false;
        afterShowing = false;

        preAdv = null;
        pauseAdv = null;
        afterAdv = null;

        advPreHolder.advContent.setVisibility(View.GONE);
        advPauseHolder.advContent.setVisibility(View.GONE);
        advPauseHolder.advPauseMask.setVisibility(View.GONE);

        if (preProgressTask != null) {
            preProgressTask.stop();
            preProgressTask = null;
        }
        if (preCountDown != null) {
            preCountDown.stop();
            preCountDown = null;
        }
        if (afterProgressTask != null) {
            afterProgressTask.stop();
            afterProgressTask = null;
        }
        if (afterCountDown != null) {
            afterCountDown.stop();
            afterCountDown = null;
        }


        pasterContaienr.setVisibility(GONE);
    }

    /**
     * Stops without clearing, so startAfterTimer reuses the same CountDownController. The video
     * ScheduledTask, by contrast, is rebuilt on each start.
     */
    private void pauseAfterTimer() {
        if (afterProgressTask != null) {
            afterProgressTask.stop();
        }
        if (afterCountDown != null) {
            afterCountDown.stop();
        }
    }

    /**
     * Pre-roll counterpart of pauseAfterTimer. It is also called from finishPreAdv and
     * onDetachedFromWindow.
     */
    final void pausePreTimer() {
        if (preProgressTask != null) {
            preProgressTask.stop();
        }
        if (preCountDown != null) {
            preCountDown.stop();
        }
    }

    /**
     * Does nothing unless the after-roll is showing. A video ad gets a ScheduledTask that reposts
     * to the view and writes the whole seconds left. An image ad gets a countdown whose final tick
     * ends the ad.
     */
    private void startAfterTimer() {
        if (afterShowing) {
            if (afterIsVideo) {
                afterProgressTask = new ScheduledTask() {
                    @Override
                    public void execute() {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Integer division truncates: a duration of 15000 ms at position
                                // 6500 ms gives 8500 / 1000 = 8. At or past the end, the label is
                                // blank.
                                int left = (videoView.getDuration() - videoView.getCurrentPosition()) / 1000;
                                advPreHolder.leftTime.setText(left > 0 ? "" + left : "");
                            }
                        });
                    }
                };
                // The task is scheduled with a 0 start and an 800 step, so the label refreshes
                // more than once per second.
                TaskScheduler.schedule(afterProgressTask, 0, 800);
            } else {
                if (afterCountDown == null) {
                    // Built with 5000, 1000 and 1000, and created only once until resetAdv drops
                    // it. Each tick shows leftTime in whole seconds, so 3000 ms left shows 3.
                    afterCountDown = new CountDownController(5000, 1000, 1000) {
                        @Override
                        public void onCountDown(long startTime, long totalCountDownTime, final long leftTime) {
                            // Ticks are reposted to the view, so the label update and the finish
                            // run through the view's own message queue.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    advPreHolder.leftTime.setText("" + leftTime / 1000);
                                    if (leftTime <= 0) {
                                        finishAfterAdv();
                                    }
                                }
                            });
                        }
                    };
                }
                afterCountDown.start();
            }
        }
    }

    /**
     * Same scheme as startAfterTimer, but for the pre-roll and writing to the same leftTime label.
     * Here the image countdown ends in finishPreAdv, which starts the main video.
     */
    private void startPreTimer() {
        if (preShowing) {
            if (preIsVideo) {
                preProgressTask = new ScheduledTask() {
                    @Override
                    public void execute() {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                int left = (videoView.getDuration() - videoView.getCurrentPosition()) / 1000;
                                advPreHolder.leftTime.setText(left > 0 ? "" + left : "");
                            }
                        });
                    }
                };
                TaskScheduler.schedule(preProgressTask, 0, 800);
            } else {
                if (preCountDown == null) {
                    preCountDown = new CountDownController(5000, 1000, 1000) {
                        @Override
                        public void onCountDown(long startTime, long totalCountDownTime, final long leftTime) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    advPreHolder.leftTime.setText("" + leftTime / 1000);
                                    if (leftTime <= 0) {
                                        finishPreAdv();
                                    }
                                }
                            });
                        }
                    };
                }
                preCountDown.start();
            }
        }
    }

    private void showAdvAfterImage(final Advertisement adv) {
        // Set before the post so progress and visibility handling treat the player as in an ad
        // right away. The posted block sets it again, then starts the countdown that calls
        // finishAfterAdv.
        afterShowing = true;

        post(new Runnable() {
            @Override
            public void run() {
                dispatchAdvAfterStart();
                previewImage.setVisibility(View.GONE);
                advPreHolder.advContent.setVisibility(View.VISIBLE);
                advPreHolder.advImage.setVisibility(View.VISIBLE);
                advPreHolder.advImage.setImageIdOrig(adv.getImageUrl());
                advPauseHolder.advContent.setVisibility(View.GONE);
                advPauseHolder.advPauseMask.setVisibility(View.GONE);
                hideBar(true);
                afterShowing = true;
                startAfterTimer();
            }
        });
    }


    /**
     * Plays the after-roll in the base videoView and replaces its listeners. Completion or an
     * error ends the ad through finishAfterAdv, and the ready event hides the loading state and
     * the preview image.
     */
    private void showAdvAfterVideo(final Advertisement adv) {
        afterShowing = true;

        post(new Runnable() {
            @Override
            public void run() {
                dispatchAdvAfterStart();

                advPreHolder.advContent.setVisibility(View.VISIBLE);
                advPreHolder.advImage.setVisibility(View.GONE);
                advPauseHolder.advContent.setVisibility(View.GONE);
                advPauseHolder.advPauseMask.setVisibility(View.GONE);
                hideBar(false);
                afterShowing = true;
                videoView.setOnCompleteListener(new IVideoView.OnCompleteListener<VideoView>() {
                    @Override
                    public void onComplete(VideoView obj) {
                        finishAfterAdv();
                    }
                });
                videoView.setOnErrorListener(new IVideoView.OnErrorListener<VideoView>() {
                    @Override
                    public void onError(VideoView obj) {
                        finishAfterAdv();
                    }
                });
                videoView.setOnReadyListener(new IVideoView.OnReadyListener<VideoView>() {
                    @Override
                    public void onReady(VideoView object) {
                        try {
                            hideLoading();
                            previewImage.setVisibility(View.GONE);
                        } catch (Exception e) {

                        }
                    }
                });

                showLoading();
                // Unlike the pre-roll, no extra parameters go with the after-roll URI.
                videoView.setVideoURI(Uri.parse(adv.getVideoUrl()), null);
                videoView.start();
                startAfterTimer();
            }
        });
    }
    /**
     * Unlike the after-roll methods, preShowing is set only inside the posted block, just before
     * startPreTimer, which does nothing while the flag is false.
     */
    private void showAdvPreImage(final Advertisement adv) {
        post(new Runnable() {
            @Override
            public void run() {
                dispatchAdvPreStart();
                previewImage.setVisibility(View.GONE);
                advPreHolder.advContent.setVisibility(View.VISIBLE);
                advPreHolder.advImage.setVisibility(View.VISIBLE);
                advPreHolder.advImage.setImageIdOrig(adv.getImageUrl());
                advPauseHolder.advContent.setVisibility(View.GONE);
                advPauseHolder.advPauseMask.setVisibility(View.GONE);
                hideBar(true);
                preShowing = true;
                startPreTimer();
            }
        });
    }

    /**
     * Mirrors showAdvAfterVideo for the pre-roll. Completion or an error calls finishPreAdv, which
     * starts the main video.
     */
    private void showAdvPreVideo(final Advertisement adv) {
        post(new Runnable() {
            @Override
            public void run() {
                dispatchAdvPreStart();

                advPreHolder.advContent.setVisibility(View.VISIBLE);
                advPreHolder.advImage.setVisibility(View.GONE);
                advPauseHolder.advContent.setVisibility(View.GONE);
                advPauseHolder.advPauseMask.setVisibility(View.GONE);
                hideBar(false);
                preShowing = true;
                videoView.setOnCompleteListener(new IVideoView.OnCompleteListener<VideoView>() {
                    @Override
                    public void onComplete(VideoView obj) {
                        finishPreAdv();
                    }
                });
                videoView.setOnErrorListener(new IVideoView.OnErrorListener<VideoView>() {
                    @Override
                    public void onError(VideoView obj) {
                        finishPreAdv();
                    }
                });
                videoView.setOnReadyListener(new IVideoView.OnReadyListener<VideoView>() {
                    @Override
                    public void onReady(VideoView object) {
                        try {
                            hideLoading();
                            previewImage.setVisibility(View.GONE);
                        } catch (Exception e) {

                        }
                    }
                });

                showLoading();
                // programId and videoId go along with the ad URI as string values.
                Map map = new HashMap();
                map.put("programId", "" + programId);
                map.put("videoId", "" + videoId);
                videoView.setVideoURI(Uri.parse(adv.getVideoUrl()), map);
                videoView.start();
                startPreTimer();
            }
        });
    }

    /**
     * Looks up the pre-roll for videoTitle and decides its form. On Wi-Fi with a video URL, the ad
     * is a video and the callback fires at once. Otherwise it is an image, and the callback gets
     * the ad once its photo has downloaded, or null if no bitmap comes back. A failed or empty
     * reply gives null, and if the view has been collected no callback happens at all.
     */
    private void queryAdvPre(Callback2<Advertisement> callback) {
        final WeakReference wr = new WeakReference(this);
        AdvertisementManager.getInstance().queryVideoPre(getContext(), videoTitle, new ActionTask.ResultCallback<AdvertisementsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response,  final AdvertisementsResponseBean bean) {
                if (ResponseBean.isSuccess(bean) && bean.getAdvers() != null && bean.getAdvers().size() > 0) {
                    final Advertisement adv = bean.getAdvers().get(0);
                    final VideoPlayerViewHasAdv videoPlayerViewHasAdv = (VideoPlayerViewHasAdv) wr.get();
                    if (videoPlayerViewHasAdv != null) {
                        videoPlayerViewHasAdv.preAdv = adv;

                        if (DeviceNetworkUtils.isWiFiConnected(getContext()) && adv.getVideoUrl() != null) {
                            // The flag is written before the callback fires, so the caller can
                            // read it inside the callback.
                            videoPlayerViewHasAdv.preIsVideo = true;
                            if (callback != null) {
                                callback.callback(adv);
                            }
                        } else {
                            videoPlayerViewHasAdv.preIsVideo = false;
                            PhotoUtil.downloadPhoto(getContext(), adv.getImageUrl(), new Callback2<Bitmap>() {
                                @Override
                                public void callback(Bitmap object) {
                                    if (object != null) {
                                        if (callback != null) {
                                            callback.callback(adv);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.callback(null);
                                        }
                                    }
                                }
                            });
                        }
                        // The ad is reported as prepared right after it is chosen, without waiting
                        // for the photo download or the callback.
                        AdvertisementManager.getInstance().uploadPrepare(adv);
                    }
                } else {
                    if (callback != null) {
                        callback.callback(null);
                    }
                }
            }
        });
    }

    /**
     * Same flow as queryAdvPre for the after-roll, writing afterAdv and afterIsVideo. callback may
     * be null, as in finishPreAdv, and then only the fields and the photo download take effect.
     */
    final void queryAdvAfter(Callback2<Advertisement> callback) {
        final WeakReference wr = new WeakReference(this);
        AdvertisementManager.getInstance().queryVideoFinish(getContext(), videoTitle, new ActionTask.ResultCallback<AdvertisementsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response,  final AdvertisementsResponseBean bean) {
                if (ResponseBean.isSuccess(bean) && bean.getAdvers() != null && bean.getAdvers().size() > 0) {
                    final Advertisement adv = bean.getAdvers().get(0);

                    final VideoPlayerViewHasAdv videoPlayerViewHasAdv = (VideoPlayerViewHasAdv) wr.get();
                    if (videoPlayerViewHasAdv != null) {
                        videoPlayerViewHasAdv.afterAdv = adv;
                        if (DeviceNetworkUtils.isWiFiConnected(getContext()) && adv.getVideoUrl() != null) {
                            videoPlayerViewHasAdv.afterIsVideo = true;
                            if (callback != null) {
                                callback.callback(adv);
                            }
                        } else {
                            videoPlayerViewHasAdv.afterIsVideo = false;
                            PhotoUtil.downloadPhoto(getContext(), adv.getImageUrl(), new Callback2<Bitmap>() {
                                @Override
                                public void callback(Bitmap object) {
                                    if (object != null) {
                                        if (callback != null) {
                                            callback.callback(adv);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.callback(null);
                                        }
                                    }
                                }
                            });
                        }

                        AdvertisementManager.getInstance().uploadPrepare(adv);
                    }
                } else {
                    if (callback != null) {
                        callback.callback(null);
                    }
                }
            }
        });
    }

    /**
     * Forwards the pause-ad reply unchanged to callback, which may be null. It holds no weak
     * reference itself, so onPauseClicked makes its own.
     */
    private void queryAdvPause(ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
        AdvertisementManager.getInstance().queryVideoPause(getContext(), videoTitle, new ActionTask.ResultCallback<AdvertisementsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, AdvertisementsResponseBean responseBean) {
                if (callback != null) {
                    callback.actionFinished(request, response, responseBean);
                }
            }
        });
    }

    /**
     * Key for all three ad queries. It is set by the title setParams after resetAdv and the base
     * setParams.
     */
    private String videoTitle;

    public void setParams(String videoTitle, String url, int startPlayPos, String previewImageUrl, PlayMode playMode) {
        // Ads are reset before the base takes the new URL, so no overlay or timer from the
        // previous video survives.
        resetAdv();
        super.setParams(url, startPlayPos, previewImageUrl, playMode);
        this.videoTitle = videoTitle;
    }

    /**
     * Resolves the URL for a VideoBean. A downloaded file plays from disk once storage permission
     * is granted; otherwise the HD URL is queried by videoId. Both paths end in the title
     * setParams, using the bean's photo as preview when it is an AutoScalePhoto.
     */
    public void setParams(int programId, final VideoBean videoBean, final int startPlayPos, final PlayMode playMode) {
        this.programId = programId;
        this.videoId = videoBean != null ? videoBean.getId() : 0;

        if (videoBean != null && videoBean.getFile() != null && videoBean.getFile().length() > 0) {
            final File videoFile = DownloadManager.getInstance().getVideoFile(videoBean.getFile());
            if (videoFile != null && videoFile.exists()) {
                ControllerHost iContext = AppUtil.getIContext(getContext());
                PermissionUtil.checkPermissionStoreage(iContext, new Runnable() {
                    @Override
                    public void run() {
                        setParams(videoBean != null ? videoBean.getTitle() : null, videoFile.getAbsolutePath(), startPlayPos, videoBean instanceof AutoScalePhoto ? ((AutoScalePhoto) videoBean).getPhoto() : null, playMode);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        PermissionUtil.showPermissionSetting(iContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, "该功能目前无法使用，请打开存储权限！");
                    }
                });
                // The local-file path skips the URL request entirely, but requestChecker is still
                // advanced so that pending URL responses are dropped.
                requestChecker.increment();
                return;
            }
        }
        // This sequence is checked on the main thread, so only the reply to the latest call is
        // used. An empty or missing URL shows a network error instead.
        final int seq = requestChecker.increment();

        VideoManager.getInstance().queryVideoHdUrl(getContext(), videoId, new ActionTask.ResultCallback<VideoUrlResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final VideoUrlResponseBean responseBean) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestChecker.check(seq)) {
                            if (responseBean == null || responseBean.getData() == null || responseBean.getData().length() <= 0) {
                                ViewUtil.showNetworkError(getContext(), responseBean);
                            } else {
                                // The title passed here is the same as in the local-file path.
                                setParams(videoBean != null ? videoBean.getTitle() : null, responseBean.getData(), startPlayPos, videoBean instanceof AutoScalePhoto ? ((AutoScalePhoto) videoBean).getPhoto() : null, playMode);
                            }
                        }
                    }
                });
            }
        });
    }
    @Override
    public void startPlayback() {
        // The first call for a video shows loading and queries the pre-roll. Once preRequested is
        // set, calls go straight to the base.
        if (preRequested) {
            super.startPlayback();
        } else {
            showLoading();
            final WeakReference wr = new WeakReference(this);
            queryAdvPre(new Callback2<Advertisement>() {
                @Override
                public void callback(final Advertisement object) {
                    final VideoPlayerViewHasAdv videoPlayerViewHasAdv = (VideoPlayerViewHasAdv) wr.get();
                    if (videoPlayerViewHasAdv != null) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // resetAdv also clears preAdv and preRequested, so both are
                                // assigned after the reset.
                                resetAdv();
                                preRequested = true;

                                videoPlayerViewHasAdv.preAdv = object;

                                if (object != null) {
                                    // preIsVideo from the query decides here, so the video or
                                    // image choice matches what was prepared and what the timer
                                    // expects.
                                    if (videoPlayerViewHasAdv.preIsVideo) {
                                        videoPlayerViewHasAdv.showAdvPreVideo(object);
                                    } else {
                                        videoPlayerViewHasAdv.showAdvPreImage(object);
                                    }
                                } else {
                                    // With no ad, finishPreAdv still runs, so the main video
                                    // starts and the paster and after-roll queries still happen.
                                    finishPreAdv();
                                }
                            }
                        });
                    }
                }
            }
            );
        }

    }
}
