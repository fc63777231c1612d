/*
 * A video player view built on FrameLayout that inflates its own controls and drives a VideoView:
 * setParams records the source, start position, preview image and play mode, and startPlayback
 * loads the URL, seeks and starts it while toggling the controller bar, center buttons, loading
 * indicator and preview image. Delayed auto-hide and layout retries carry token counters, so a
 * runnable does nothing once a newer show, hide or layout call has changed the counter. A 250 ms
 * repeating task, started and stopped by visibility and detach, moves the seek bar and records in
 * the static watchedUrls map whether playback got near the end. On completion that map decides
 * between reporting the URL as bad and firing the finish callbacks. Rotation is handled twice: an
 * optional sensor listener unlocks the activity orientation when the device is turned against it,
 * and configuration changes resize the RatioLayout and toggle full-screen flags.
 */
package com.valnovio.talrizo.module.player.simple;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.CdnBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.animation.AnimatorEndListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.layout.RatioLayout;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.mediaplayer.view.IVideoView;
import com.talrizo.mediaplayer.view.VideoView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoPlayerView extends FrameLayout {
    /**
     * Stored by setParams and passed back to it when a CDN switch reloads the rewritten URL, so
     * the same preview image is kept.
     */
    protected String imageId;
    /**
     * Reached only through the notifyVideo* methods, which catch and drop any exception the
     * listener throws.
     */
    public interface VideoStateListener {
        void onVideoFinish(VideoPlayerView videoPlayer);
        void onVideoPause(VideoPlayerView videoPlayer);
        void onVideoPlay(VideoPlayerView videoPlayer);
    }

    /**
     * Called directly from showLoading and hideLoading, with no exception handling around the
     * call.
     */
    public interface LoadingListener {
        void onVideoPlayerShowLoading(VideoPlayerView player);
        void onVideoPlayerHideLoading(VideoPlayerView player);
    }

    /**
     * When set, it replaces the default startPlayback on the play buttons and receives this player
     * view, not the button that was tapped.
     */
    public interface PlayClickListener {
        void onPlayClicked(View view);
    }

    /**
     * Shared by all instances in the process and keyed by URL: true once the position has reached
     * the end threshold, false while measured but short of it, and removed while seeking or while
     * the duration is unknown.
     */
    static Map<String, Boolean> watchedUrls = new HashMap<String, Boolean>();
    /**
     * URLs already sent to requestReportBadVideoUrl, so each URL is reported at most once per
     * process; the shown code never removes entries.
     */
    static Set<String> reportedBadUrls = new HashSet<String>();

    /**
     * setParams switches on this on every call; manual, and wifiAuto without WiFi, pause and show
     * the center buttons instead of starting.
     */
    public enum PlayMode {
        // 手动播放，不会自动播放
        manual,
        // 自动播放
        auto,
        // 如果是WiFi就自动播放
        wifiAuto,
    }

    private PlayMode mode = PlayMode.auto;

    /**
     * When true, setParams shows the loading indicator on a URL change and the preview image
     * listener hides it once the image has loaded, unless playback has started by then.
     */
    private boolean showImageLoading;

    /**
     * Replaced by startProgressTimer, which cancels any previous task first, so at most one
     * ticking task is referenced here.
     */
    private ScheduledTask progressTask;
    /**
     * url is the requested source; loadedUrl is what startPlayback last handed to the VideoView
     * and is compared to url by reference, so setting it to null forces the next startPlayback to
     * load again.
     */
    private String url;
    private String loadedUrl;

    // 单位毫秒
    private int suggestPosition;

    /**
     * Holds the logging wrapper built by setListener, not the caller's listener itself.
     */
    private VideoStateListener videoListener;
    private LoadingListener loadingListener;

    /**
     * The annotated views are filled in init by AnnotationUtil.bindView from the inflated layout;
     * in edit mode init returns before binding, so they stay null there.
     */
    @BindView(R.id.videoLoadingProgressBarContainer)
    View loadingView;
    @BindView(R.id.centerFrame)
    View centerButtons;
    @BindView(R.id.bottomFrame)
    View bar;
    @BindView(R.id.play)
    View playButton;
    @BindView(R.id.playCenter)
    View playCenter;
    @BindView(R.id.pause)
    View pauseButton;
    @BindView(R.id.fastforward)
    View fastforward;
    @BindView(R.id.fastbackward)
    View fastbackward;

    /**
     * Works in milliseconds: onReady sets the max to the video duration and updateProgress sets
     * progress to the current position.
     */
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    /**
     * Visible only in landscape and only when VideoManager reports that the current URL can change
     * CDN.
     */
    @BindView(R.id.cdn)
    TextView cdnButton;
    @BindView(R.id.videoView)
    VideoView videoView;

    /**
     * Its width-to-height ratio comes from updateUiByOrientation: 16:9 in portrait, the content
     * view's long side over its short side in landscape.
     */
    @BindView(R.id.root)
    RatioLayout root;

    /**
     * Shown when the URL changes and again when playback finishes; onReady fades it out only when
     * playback is running.
     */
    @BindView(R.id.previewImageView)
    LazyLoadingImageView previewImage;

    /**
     * Captured when the view stops being visible, so a paused-by-hiding video resumes when it
     * becomes visible again.
     */
    boolean wasPlayingBeforeHidden;
    private PlayClickListener playClickListener;
    /**
     * False from a URL change in setParams until the VideoView's ready callback; showCenterButtons
     * needs it true to show the seek buttons.
     */
    private boolean ready;
    /**
     * This view's own flag, set before calling start or pause on the VideoView; updateProgress
     * reads videoView.isPlaying instead.
     */
    private boolean playing;
    /**
     * True while the user drags the seek bar; it stops updateProgress from moving the thumb and
     * from writing watchedUrls.
     */
    private boolean seeking;

    /**
     * Prefers the CDN VideoManager reports as current; otherwise takes the first CDN whose host
     * equals the host and port of the current URL, and returns null when nothing matches or the
     * lookup throws.
     */
    private CdnBean getSelectCdn() {
        CdnBean selectCdn = VideoManager.getInstance().getCurrentCdn();
        if (selectCdn == null) {
            try {
                String host = CommonUtils.getHostAndPort(getUrl());

                // A blank host skips the search, leaving the result null.
                if (host != null && host.trim().length() > 0) {
                    List<CdnBean> cdns = VideoManager.getInstance().getAllCDNs();
                    for (CdnBean cdn : cdns) {
                        if (host.equals(cdn.getHost())) {
                            selectCdn = cdn;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return selectCdn;
    }

    /**
     * Time of the last orientation request; the sensor listener waits 1500 ms after it, and
     * toggleFullScreen stamps it so the sensor cannot undo a manual toggle straight away.
     */
    private long lastOrientationChangeTime;
    /**
     * Created lazily by enableOrientationListener and set back to null on disable, so a later
     * enable builds a new one.
     */
    private OrientationEventListener orientationListener;

    /**
     * Every constructor funnels into init, which inflates and binds the controls.
     */
    public VideoPlayerView(Context context) {
        super(context);
        this.init(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        this.init(context, attrs);
    }

    /**
     * Bumped by every show and hide of the center buttons; a pending auto-hide runs only if the
     * value is unchanged. For example, a show with auto-hide takes token 5, a manual hide 2 s
     * later makes it 6, and the 3.5 s runnable sees 5 against 6 and does nothing.
     */
    int centerToken;

    /**
     * Fading animates alpha to 0 over 200 ms and sets GONE at the end; the instant path also
     * zeroes alpha so a later fade-in starts from transparent.
     */
    public void hideCenterButtons(boolean fade) {
        centerToken++;

        if (fade) {
            centerButtons.animate().setDuration(200).alpha(0).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    centerButtons.setVisibility(View.GONE);
                }
            }).start();
        } else {
            centerButtons.setVisibility(View.GONE);
            centerButtons.setAlpha(0);
        }
    }

    /**
     * Same token scheme as centerToken, for the bottom controller bar.
     */
    int barToken = 0;

    public void showCenterButtons(final boolean fade, final boolean autoHide) {
        final int token = ++centerToken;

        centerButtons.setVisibility(View.VISIBLE);
        if (fade) {
            // Passing a fresh AnimatorEndListener replaces the GONE-setting listener left on this
            // view's animator by hideCenterButtons, which the fade-in would otherwise run when it
            // ends.
            centerButtons.animate().setDuration(150).alpha(1).setListener(new AnimatorEndListener()).start();
        } else {
            centerButtons.setAlpha(1);
        }

        // The seek buttons show only once the video is ready and the position lies strictly
        // between 0 and the duration; at the very start or exactly at the end both are hidden.
        fastbackward.setVisibility(ready && videoView.getCurrentPosition() != 0 && videoView.getCurrentPosition() != videoView.getDuration() ? View.VISIBLE : View.GONE);
        fastforward.setVisibility(ready && videoView.getCurrentPosition() != 0 && videoView.getCurrentPosition() != videoView.getDuration() ? View.VISIBLE : View.GONE);

        // Hides the buttons 3500 ms later unless another show or hide has bumped centerToken in
        // between.
        if (autoHide) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (token == centerToken) {
                        hideCenterButtons(fade);
                    }
                }
            }, 3500);
        }
    }

    /**
     * Public entry to fire the pause callback through the listener wrapper.
     */
    public void notifyPaused() {
        notifyVideoPause();
    }

    public void notifyPlay() {
        notifyVideoPlay();
    }

    /**
     * Bumped by each updateUiByOrientation call so only the newest call's delayed retry runs.
     */
    int orientationToken = 0;
    /**
     * In landscape the ratio is the content view's long side over its short side, e.g. 2340 by
     * 1080 gives 2.1667. If the content view still measures taller than wide, the layout has not
     * caught up with the rotation, so the method retries after 250 ms until it matches or a newer
     * call supersedes it. A missing or zero-height content view leaves the ratio unchanged.
     */
    protected void updateUiByOrientation(int orientation) {
        final int myToken = ++orientationToken;

        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            View contentView = getRootView() != null ? getRootView().findViewById(android.R.id.content) : null;
            if (contentView != null && contentView.getHeight() > 0) {
                int screenWidth = contentView.getWidth();
                int screenHeight = contentView.getHeight();
                float a = Math.max(screenWidth, screenHeight);
                float b = Math.min(screenWidth, screenHeight);
                root.setWhRatio(a / b);
                if (screenWidth < screenHeight) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (myToken == orientationToken) {
                                updateUiByOrientation(orientation);
                            }
                        }
                    }, 250);
                }
            }
        } else {
            root.setWhRatio(16f / 9);
        }

        String url = getUrl();
        // Re-evaluated here because the CDN button is only offered in landscape.
        cdnButton.setVisibility(isLandscape && VideoManager.getInstance().canChangeCdn(url) ? View.VISIBLE : View.GONE);

        // Landscape uses 60 dp margins on the seek buttons, portrait 30 dp; an exception such as
        // the layout params not being MarginLayoutParams is caught and the margins stay as they
        // were.
        try {
            ((ViewGroup.MarginLayoutParams) fastforward.getLayoutParams()).leftMargin = com.talrizo.core.util.ViewUtil.dipToPx(getContext(), isLandscape?60:30);
            fastforward.requestLayout();
            ((ViewGroup.MarginLayoutParams) fastbackward.getLayoutParams()).rightMargin = com.talrizo.core.util.ViewUtil.dipToPx(getContext(), isLandscape?60:30);
            fastbackward.requestLayout();
        } catch (Exception e) {
        }

        // Landscape hides the status bar through the top activity's window and portrait restores
        // it; with no top activity the exception is swallowed.
        try {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                AppManager.getInstance().getTopActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                AppManager.getInstance().getTopActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Reads the top activity's locked orientation, and throws if there is no top activity; the
     * sensor callback calls it inside its try block.
     */
    public int getRequestedOrientation() {
        return AppManager.getInstance().getTopActivity().getRequestedOrientation();
    }

    /**
     * Does nothing if a listener already exists; it is enabled only when the device can detect
     * orientation, and any Throwable during setup is dropped.
     */
    public void enableOrientationListener() {
        if (orientationListener == null) {
            try {
                orientationListener = new OrientationEventListener(getContext()) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        try {
                            // Stops further sensor callbacks once no activity is on top.
                            if (AppManager.getInstance().getTopActivity() == null) {
                                disable();
                            }
                            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                                return;

                            // Snaps the sensor angle to a quadrant only within 10 degrees of it,
                            // e.g. 85 becomes 90 while 45 returns early, so a device held
                            // diagonally changes nothing.
                            int nowOrientation = 0;
                            if (orientation > 350 || orientation < 10) {
                                nowOrientation = 0;
                            } else if (orientation > 80 && orientation < 100) {
                                nowOrientation = 90;
                            } else if (orientation > 170 && orientation < 190) {
                                nowOrientation = 180;
                            } else if (orientation > 260 && orientation < 280) {
                                nowOrientation = 270;
                            } else {
                                return;
                            }

                            // The device is held sideways while the activity is locked to a
                            // portrait variant, so the lock is released to SENSOR and the system
                            // may rotate; requests are spaced at least 1500 ms apart.
                            if (nowOrientation == 90 || nowOrientation == 270) {
                                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                                    if (System.currentTimeMillis() - lastOrientationChangeTime > 1500) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                        lastOrientationChangeTime = System.currentTimeMillis();
                                    }
                                }
                            } else if (nowOrientation == 0 || nowOrientation == 180) {
                                // Mirror case: upright device while locked to a landscape variant,
                                // again released to SENSOR with the same 1500 ms spacing.
                                if ((getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
                                    if (System.currentTimeMillis() - lastOrientationChangeTime > 1500) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                        lastOrientationChangeTime = System.currentTimeMillis();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                    }
                };
                if (orientationListener.canDetectOrientation()) {
                    orientationListener.enable();
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Disables and drops the listener; a later enableOrientationListener creates a new one.
     */
    public void disableOrientationListener() {
        try {
            if (orientationListener != null) {
                orientationListener.disable();
                orientationListener = null;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shows the bottom bar; with autoHide it hides 3500 ms later unless barToken has changed, and
     * a fade-in sets a plain listener so the GONE listener from a fade-out is not reused.
     */
    public void showBar(boolean fade, boolean autoHide) {
        final int token = ++barToken;

        bar.setVisibility(View.VISIBLE);
        if (fade) {
            bar.animate().setDuration(150).alpha(1).setListener(new AnimatorEndListener()).start();
        } else {
            bar.setAlpha(1);
        }

        if (autoHide) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (token == barToken) {
                        hideBar(fade);
                    }
                }
            }, 3500);
        }
    }

    /**
     * Bumping barToken cancels any pending auto-hide; the instant path zeroes alpha so the next
     * fade-in starts from transparent.
     */
    public void hideBar(boolean fade) {
        barToken++;

        if (fade) {
            bar.animate().setDuration(200).alpha(0).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bar.setVisibility(View.GONE);
                }
            }).start();
        } else {
            bar.setVisibility(View.GONE);
            bar.setAlpha(0);
        }
    }


    /**
     * Inflates the layout into this view, then, outside edit mode, binds views and click handlers,
     * installs the seek bar listener, runs the initImpl hook and applies the current orientation;
     * the order matters because initImpl and the orientation update use the bound views.
     */
    protected final void init(Context context, AttributeSet attrs) {
        View body = LayoutInflater.from(context).inflate(R.layout.video_player_thin, this, false);
        addView(body);
        if (isInEditMode()) {
            return;
        }

        AnnotationUtil.bindView(this, body);
        AnnotationUtil.bindClick(this, body);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the bar visible without auto-hide during the drag and drops the watched
                // entry, so a completion hit during the drag counts as a normal finish.
                seeking = true;
                showBar(false, false);
                if (url != null) {
                    watchedUrls.remove(url);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showBar(true, true);
                suggestPosition = seekBar.getProgress();
                videoView.seekTo(seekBar.getProgress());
                seeking = false;
                if (!playing) {
                    startPlayback();
                }
            }
        });

        this.initImpl(context, attrs);
        int ori = getConfigurationOrientation();
        updateUiByOrientation(ori);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Returns 0 while no URL is loaded, e.g. after setParams in manual mode and before the first
     * play.
     */
    public int getDuration() {
        if (loadedUrl == null) {
            return 0;
        }

        return videoView.getDuration();

    }

    public int getCurrentPosition() {
        if (loadedUrl == null) {
            return 0;
        }

        return videoView.getCurrentPosition();

    }

    /**
     * Percentage truncated to an integer, e.g. 30000 ms of 120000 ms gives 25; 0 when nothing is
     * loaded or the duration is not known yet.
     */
    public int getPlayedPercent() {
        if (loadedUrl == null) {
            return 0;
        }
        return videoView.getDuration() > 0 ? (int) (videoView.getCurrentPosition() * 100f / videoView.getDuration()) : 0;
    }

    /**
     * Hook for subclasses, called by init after views and the seek bar listener are bound and
     * before the first orientation update.
     */
    protected void initImpl(Context context, AttributeSet attrs) {
    }

    protected boolean isLandscape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Exceptions from the listener are caught so the caller's state change still completes.
     */
    protected void notifyVideoFinish() {
        if (videoListener != null) {
            try {
                videoListener.onVideoFinish(this);
            } catch (Exception e) {
            }
        }
    }

    protected void notifyVideoPause() {
        if (videoListener != null) {
            try {
                videoListener.onVideoPause(this);
            } catch (Exception e) {
            }
        }
    }

    protected void notifyVideoPlay() {
        if (videoListener != null) {
            try {
                videoListener.onVideoPlay(this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hides the button when VideoManager says the URL cannot change CDN; otherwise it shows it in
     * landscape and, on tap, opens a single-choice dialog of CDN names with the selected one
     * preselected (index 0 when none is selected). The CDN list and selection are captured when
     * this runs, not when the dialog opens.
     */
    protected void updateCdnButton() {
        boolean canChangeCdn = VideoManager.getInstance().canChangeCdn(url);
        if (!canChangeCdn) {
            cdnButton.setVisibility(GONE);
            return;
        }
        final List<CdnBean> cdns = VideoManager.getInstance().getAllCDNs();
        final CdnBean selected = getSelectCdn();
        cdnButton.setVisibility(isLandscape() ? VISIBLE : GONE);
        cdnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> items = new ArrayList<String>();
                for (CdnBean cdn : cdns) items.add(cdn.getName());
                ViewUtil.showContextMenuSingleChoice(AppManager.getInstance().getTopActivity(), "无法播放时，可尝试更换线路", items, selected != null ? CommonUtils.findFirstIndex(items, selected.getName()) : 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ignores choices outside the captured list; picking the CDN already
                        // selected (same object) does nothing.
                        if (which >= 0 && which < cdns.size()) {
                            CdnBean select = cdns.get(which);
                            if (select != selected) {
                                // Stores the new CDN, relabels the button, then reloads through
                                // setParams with the URL rewritten for that CDN, the current
                                // resume position and auto mode; the changed URL makes setParams
                                // reset readiness and the preview.
                                VideoManager.getInstance().setVideoCdn(select);
                                VideoPlayerView.this.updateCdnButton();
                                VideoPlayerView.this.setParams(VideoManager.getInstance().getVideoUrlFixedByCdn(VideoPlayerView.this.url), getSuggestFromPosition(), imageId, PlayMode.auto);
                            }
                        }
                    }
                });
            }
        });

        // Labels the button with the selected CDN's name, or with the fixed default-route label
        // when none is selected.
        cdnButton.setText(selected != null ? selected.getName() : "默认线路");
    }

    public String getUrl() {
        return url;
    }

    public int getConfigurationOrientation() {
        return getContext().getResources().getConfiguration().orientation;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 横竖屏切换的时候
        int ori = newConfig.orientation;
        updateUiByOrientation(ori);
    }

    public void setOnPlayClickListener(PlayClickListener ope) {
        this.playClickListener = ope;
    }

    /**
     * Forwards straight to the VideoView; the listener is not wrapped or stored here.
     */
    public void setOnErrorListener(final IVideoView.OnErrorListener<VideoView> ol) {
        videoView.setOnErrorListener(ol);
    }

    /**
     * Cancels any running task first so only one timer ticks.
     */
    private void startProgressTimer() {
        if (progressTask != null) {
            progressTask.cancel();
        }
        // The task holds this view until it is cancelled, when the view is hidden or detached. The
        // work is posted to the view so progress updates run on its UI thread.
        final WeakReference<View> ref = new WeakReference<View>(VideoPlayerView.this);
        progressTask = new ScheduledTask() {
            @Override
            public void execute() {
                final View v = ref.get();
                if (v != null) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            }
        };
        // The 250 ms period is the sampling interval that the end threshold in updateProgress is
        // based on.
        TaskScheduler.schedule(progressTask, 0, 250);
    }

    /**
     * Cancels the task but keeps the reference; startProgressTimer cancels it again before
     * replacing it.
     */
    private void stopProgressTimer() {
        if (progressTask != null) {
            progressTask.cancel();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != View.VISIBLE) {
            wasPlayingBeforeHidden = this.playing;
            if (this.playing) {
                pause(true);
            }
            stopProgressTimer();
        } else {
            if (wasPlayingBeforeHidden) {
                startPlayback();
            }
            startProgressTimer();
        }
    }

    // Attaching again calls onVisibilityChanged, which restarts the timer when the view is
    // visible.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopProgressTimer();
    }

    /**
     * Bound to both play buttons; a registered PlayClickListener takes over from the default
     * startPlayback.
     */
    @BindClick({R.id.play, R.id.playCenter})
    public void onPlayClicked(View view) {
        if (playClickListener != null) {
            playClickListener.onPlayClicked(this);
        } else {
            startPlayback();
        }
    }

    /**
     * Tapping the video surface toggles between pause and play.
     */
    @BindClick(R.id.content)
    public void onContentClicked(View view) {
        if (isPlaying()) {
            onPauseClicked(view);
        } else {
            onPlayClicked(view);
        }
    }

    @BindClick(R.id.pause)
    public void onPauseClicked(View view) {
        pause(true);
    }

    @BindClick({R.id.fastforward})
    public void onFastForwardClicked(View view) {
            videoView.seekTo(videoView.getCurrentPosition() + 15000);
            if (!playing) {
                suggestPosition = 0;
                startPlayback();
            }
    }

    @BindClick({R.id.fastbackward})
    public void onFastBackwardClicked(View view) {
            videoView.seekTo(videoView.getCurrentPosition() - 15000);
            if (!playing) {
                suggestPosition = 0;
                startPlayback();
            }
    }

    @BindClick(R.id.fullscreen)
    public void onFullScreenClicked(View view) {
        toggleFullScreen();
    }

    /**
     * Portrait requests sensor landscape, anything else sensor portrait, and it stamps the time so
     * the sensor listener leaves the orientation alone for 1500 ms; a paused video is started as
     * well.
     */
    public void toggleFullScreen() {
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                AppManager.getInstance().getTopActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                AppManager.getInstance().getTopActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } catch (Exception e) {
        }
        lastOrientationChangeTime = System.currentTimeMillis();
        if (!playing) {
            startPlayback();
        }
    }

    /**
     * True only when paused with a position past the start, i.e. there is something to resume.
     */
    public boolean canResume() {
        return !playing && videoView.getCurrentPosition() > 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * The loading indicator's visibility doubles as the loading state; startPlayback uses it to
     * decide whether to show the bar.
     */
    public boolean isLoading() {
        return this.loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Clears playing before calling the VideoView, and a failing pause is ignored so the buttons,
     * controls and pause callback are still updated. showController true shows the bar without
     * auto-hide, false hides it instantly; the center buttons always appear without auto-hide.
     */
    public void pause(boolean showController) {
        try {
            playing = false;
            videoView.pause();
        } catch (Exception e) {
        }
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);

        if (showController) {
            showBar(true, false);
        } else {
            hideBar(false);
        }
        showCenterButtons(true, false);
        notifyPaused();
    }

    /**
     * Hides the center buttons and bar instantly so they do not sit over the loading indicator.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        if (loadingListener != null) {
            loadingListener.onVideoPlayerShowLoading(this);
        }
        hideCenterButtons(false);
        hideBar(false);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        if (loadingListener != null) {
            loadingListener.onVideoPlayerHideLoading(this);
        }
    }


    public int getSuggestFromPosition() {
        return suggestPosition;
    }

    /**
     * The URL counts as changed unless both old and new are non-null and equal. A change resets
     * readiness, clears the VideoView source, optionally shows loading and shows the new preview
     * image; then the mode decides whether to play. An unchanged URL in auto mode still calls
     * startPlayback, which seeks to suggestForm if it is more than 1 s from the current position.
     */
    public void setParams(String url, int suggestForm, String imageId, PlayMode mode) {
        boolean changed = true;
        if (this.url != null && url != null && this.url.equals(url)) {
            changed = false;
        }
        this.url = url;
        this.suggestPosition = suggestForm;
        this.imageId = imageId;
        this.mode = mode;

        if (changed) {
            ready = false;
            videoView.setVideoURI(null, null);

            if (showImageLoading) {
                showLoading();
            }

            // Once the preview image has loaded, loading is hidden unless playback is running, in
            // which case onReady hides it.
            previewImage.setImageGotListener(new LazyLoadingImageView.OnGotFinishListener() {
                @Override
                public void onGotFinish(LazyLoadingImageView view, boolean finished) {
                    if (!isPlaying()) {
                        hideLoading();
                    }
                }
            });

            previewImage.setImageIdLarge(imageId);


            previewImage.setVisibility(View.VISIBLE);
        }

        switch (mode) {
            case auto:
                startPlayback();
                break;
            case wifiAuto:
                if (DeviceNetworkUtils.isWiFiConnected(getContext())) {
                    startPlayback();
                } else {
                    // Clearing loadedUrl makes the next startPlayback load the URL; the player
                    // pauses with the bar hidden and the center play buttons shown.
                    loadedUrl = null;
                    pause(false);
                    hideBar(false);
                    showCenterButtons(true, false);
                }
                break;
            case manual:
                loadedUrl = null;
                pause(false);
                hideBar(false);
                showCenterButtons(true, false);
                break;
        }

        int ori = getConfigurationOrientation();
        updateUiByOrientation(ori);
        updateCdnButton();
    }

    /**
     * Every event is logged before being passed on, even when listener is null; a new call
     * replaces the previous wrapper.
     */
    public void setListener(final VideoStateListener listener) {
        this.videoListener = new VideoStateListener() {
            @Override
            public void onVideoFinish(VideoPlayerView videoPlayer) {
                EventLogger.logEvent("video_play_end");
                if (listener != null) {
                    listener.onVideoFinish(videoPlayer);
                }

            }

            @Override
            public void onVideoPause(VideoPlayerView videoPlayer) {
                EventLogger.logEvent("video_play_pause");
                if (listener != null) {
                    listener.onVideoPause(videoPlayer);
                }

            }

            @Override
            public void onVideoPlay(VideoPlayerView videoPlayer) {
                EventLogger.logEvent("video_play_start");
                if (listener != null) {
                    listener.onVideoPlay(videoPlayer);
                }

            }
        };
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Applies to the top activity and throws if there is none; the sensor listener calls it inside
     * its try block.
     */
    public void setRequestedOrientation(int requestedOrientation) {
        AppManager.getInstance().getTopActivity().setRequestedOrientation(requestedOrientation);
    }

    public void setShowImageLoading(boolean showImageLoading) {
        this.showImageLoading = showImageLoading;
    }

    /**
     * Installs the completion, ready and buffer-update listeners on every call, loads the URL when
     * loadedUrl differs, seeks to the saved position and starts; any exception inside is dropped,
     * after which the play button is swapped for pause and the play callback fires.
     */
    public void startPlayback() {
        try {
            videoView.setOnCompleteListener(new IVideoView.OnCompleteListener<VideoView>() {

                @Override
                public void onComplete(VideoView v) {
                    // An existing entry that is false means playback ended before reaching 95% of
                    // the duration (or its last 500 ms), so the URL is reported as bad once per
                    // process (reportedBadUrls) and the finish callbacks are not fired. No entry
                    // (never measured, or cleared by seeking) counts as a normal finish.
                    Boolean watched = url == null ? null : watchedUrls.get(url);
                    if (watched!= null && !watched) {
                        try {
                            if (url != null && !reportedBadUrls.contains(url)) {
                                reportedBadUrls.add(url);
                                ContextManager.getInstance().requestReportBadVideoUrl(AppManager.getInstance().getAppContext(), Arrays.asList(url), null);
                            }
                        }catch (Exception e) {
                        }
                    } else {
                        playing = false;
                        onPlaybackFinished();
                    }
                }
            });

            videoView.setOnReadyListener(new IVideoView.OnReadyListener<VideoView>() {

                @Override
                public void onReady(VideoView v) {
                    // The duration sets the seek bar range only when known; the preview is faded
                    // out only if playback is running, so in manual mode it stays until play.
                    int duration = v.getDuration();
                    if (duration > 0) {
                        seekBar.setMax(duration);
                    }

                    hideLoading();
                    if (playing) {
                        if (previewImage.getVisibility() != View.GONE) {
                            previewImage.setVisibility(View.GONE);
                            previewImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
                        }
                    }

                    ready = true;
                }
            });

            videoView.setOnUpdateScheduledListener(new VideoView.OnUpdateScheduledListener() {

                @Override
                public void onUpdate(final VideoView v) {
                    // Scales the buffer percentage to the millisecond range, e.g. max 120000 with
                    // 40% buffered gives 48000.
                    seekBar.setSecondaryProgress((int) (seekBar.getMax() * v.getBufferPercentage() / 100f));
                }
            });

            // A blank or null URL is recorded as loaded without being passed to the VideoView, and
            // then falls into the pause branch below.
            if (loadedUrl != url) {
                if (url != null && url.trim().length() > 0) {
                    showLoading();
                    videoView.setVideoURI(Uri.parse(url), null);
                }
                loadedUrl = url;
            }

            if (loadedUrl != null && loadedUrl.trim().length() > 0) {
                // Seeks only when more than 1000 ms away, e.g. saved 60000 with current 59500
                // stays put, current 10000 jumps; the reset to 0 stops later calls from seeking
                // back until updateProgress stores a new position.
                if (this.suggestPosition > 0) {
                    int current = videoView.getCurrentPosition();
                    if (Math.abs(current - suggestPosition) > 1000) {
                        videoView.seekTo(suggestPosition);
                    }
                }
                suggestPosition = 0;

                playing = true;

                videoView.start();
                // The bar appears with auto-hide only when no loading indicator is showing; if
                // loading was just shown, the bar stays hidden.
                if (!isLoading()) {
                    showBar(true, true);
                }
                hideCenterButtons(true);
            } else {
                playing = false;
                videoView.pause();
            }
        } catch (Exception e) {
        }
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        notifyPlay();
    }

    /**
     * Runs on the UI thread every 250 ms; the thumb moves only when not dragging and the duration
     * is known, and suggestPosition follows the position while the VideoView plays, so a CDN
     * switch or a later startPlayback resumes there.
     */
    protected void updateProgress() {
        int duration = videoView.getDuration();
        int position = videoView.getCurrentPosition();

        if (!seeking) {
            if (duration > 0) {
                seekBar.setProgress(position);
            }
        }

        if (videoView.isPlaying()) {
            suggestPosition = position;
        }
        if (url != null) {
            if (duration > 0 && !seeking) {
                // The value records whether the position has reached 95% of the duration, or is
                // within 500 ms of the end, two of the 250 ms samples, so that a short clip's last
                // sample counts. For example, with a duration of 200000 ms the entry becomes true
                // from 190000 ms on, with 3000 ms from 2500 ms on.
                watchedUrls.put(url, position >= Math.min(duration * 0.95, duration - 500));
            } else {
                watchedUrls.remove(url);
            }
        }
    }

    /**
     * Called after completion has cleared playing, so listeners see isPlaying false; the preview
     * fades back in unless it is already visible.
     */
    public void onPlaybackFinished() {
        if (previewImage.getVisibility() != View.VISIBLE) {
            previewImage.setVisibility(View.VISIBLE);
            previewImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
        }

        notifyVideoFinish();
    }
}
