/*
 * Drives playback controls for a VideoView: play and pause buttons, a seek bar, elapsed and
 * remaining time labels, a title, a share button, a loading indicator, and top and bottom panels
 * that slide off and fade. setVideoView registers an inner listener that clears loading when the
 * video is ready, swaps the buttons on completion and sets secondary progress from buffering.
 * While the view is attached to a window, a scheduled task posts UI updates of seek bar percentage
 * and time labels and reports the position to the ControlListener. Panel showing and hiding go
 * through a Handler using four message codes, so a delayed auto-hide can be cancelled by a later
 * show. When AppManager reports debug mode, the roles of the play and pause buttons are exchanged
 * everywhere they are touched.
 */
package com.valnovio.talrizo.ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.mediaplayer.view.IVideoView;
import com.talrizo.mediaplayer.view.VideoView;
import com.valnovio.talrizo.R;

import java.util.Locale;

public class VideoControl extends FrameLayout {

    /**
     * onPlayProgressChange receives the player's duration and a position clamped at zero; onPaused
     * and onResumed follow pause and play; onPrepared is posted after readiness; onCompleted
     * follows a debounced completion.
     */
    public interface ControlListener
    {
        void onPlayProgressChange(int total, int current);
        void onPaused();
        void onResumed();
        void onPrepared();
        void onCompleted();
    }

    private ControlListener controlListener;

    /**
     * Whether one is set also decides if the share button is shown.
     */
    public interface ShareListener
    {
        void onShare();
    }

    /**
     * Null until setVideoView is called; every method that uses the player checks for null first.
     */
    private VideoView videoView;
    /**
     * At most one task is live: startProgressTimer stops any previous one before replacing it.
     */
    private ScheduledTask progressTask;
    private ShareListener shareListener;

    public VideoControl(Context context) {
        super(context);
        initView();
    }

    /**
     * Records the intended panel state. showPannel and hidePannel set it immediately, and handler
     * codes 3 and 4 set it again when a delayed auto-hide fires.
     */
    private boolean pannelShown = true;
    /**
     * When false, touches no longer toggle the panel.
     */
    private boolean pannelEnabled = true;
    /**
     * Last position passed to setTimeElapse, stored before the label update runs.
     */
    private int elapseTime = 0;

    /**
     * Looked up on each call; it returns null in edit mode because initView inflates nothing
     * there.
     */
    private SeekBar getSeekBar() {
        return (SeekBar)findViewById(R.id.seekBar);
    }

    // what: 1 show, 2 show animated, 3 hide, 4 hide animated
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        // Views are looked up for every message and any exception is swallowed, for example null
        // views when no layout was inflated. Codes 3 and 4 clear pannelShown themselves because a
        // delayed auto-hide can arrive long after showPannel set it to true.
        @Override
        public void handleMessage(Message msg) {
            try {
                View topFrame = findViewById(R.id.topFrame);
                View topFrameBackground = findViewById(R.id.topFrameBackground);
                View bottomFrame = findViewById(R.id.bottomFrame);
                View bottomFrameBackground = findViewById(R.id.bottomFrameBackground);
                switch (msg.what) {
                    // The show cases leave pannelShown alone because showPannel has already set
                    // it.
                    case 1:
                        topFrame.setTranslationY(0);
                        bottomFrame.setTranslationY(0);
                        topFrameBackground.setAlpha(1f);
                        bottomFrameBackground.setAlpha(1f);
                        break;
                    case 2:
                        topFrame.animate().translationY(0).start();
                        bottomFrame.animate().translationY(0).start();
                        // The backgrounds fade in with AccelerateInterpolator(2), while the hide
                        // fade in case 4 keeps the animator's default interpolator.
                        topFrameBackground.animate().alpha(1f).setInterpolator(new AccelerateInterpolator(2)).start();
                        bottomFrameBackground.animate().alpha(1f).setInterpolator(new AccelerateInterpolator(2)).start();
                        break;
                    case 3:
                        pannelShown = false;
                        // Each frame shifts by its own height: a 120px bottom frame gets
                        // translationY 120 and the top frame moves up by its height.
                        topFrame.setTranslationY(-topFrame.getHeight());
                        bottomFrame.setTranslationY(bottomFrame.getHeight());
                        topFrameBackground.setAlpha(0f);
                        bottomFrameBackground.setAlpha(0f);
                        break;
                    case 4:
                        pannelShown = false;
                        topFrame.animate().translationY(-topFrame.getHeight()).start();
                        bottomFrame.animate().translationY(bottomFrame.getHeight()).start();
                        topFrameBackground.animate().alpha(0f).start();
                        bottomFrameBackground.animate().alpha(0f).start();
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * In edit mode nothing is inflated or wired, so later lookups return null and most setters
     * become no-ops or fail.
     */
    protected void initView() {
        if (isInEditMode()) {
            return;
        }

        // Passing this as the root attaches the layout immediately, so the returned view is this
        // control and findViewById works on it directly.
        View view = View.inflate(getContext(), R.layout.video_control, this);
        View playButton = view.findViewById(R.id.play);
        View pauseButton = view.findViewById(R.id.pause);

        // In debug mode this button pauses and the pause button plays, matching the swapped
        // visibility in play and pause.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppManager.getInstance().isDebugMode()) {
                    pause();
                }
                else {
                    play();
                }
            }
        });

        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppManager.getInstance().isDebugMode()) {
                    play();
                }
                else {
                    pause();
                }
            }
        });

        ((SeekBar)findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from the timer also fires this callback, but with fromUser false, so
                // only a user drag causes a seek.
                if (fromUser) {
                    // Progress is on a 0 to 100 scale because the timer sets pos * 100 / duration.
                    seekToPercent(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        View shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.onShare();
                }
            }
        });
        // shareListener is still null while the constructor runs, so the share button starts GONE
        // until setShareListener supplies one.
        shareButton.setVisibility(shareListener == null ? GONE : VISIBLE);
    }

    /**
     * Returns -1 when no video view has been set.
     */
    public int getCurrentPosition() {
        return videoView != null ? videoView.getCurrentPosition() : -1;
    }

    public int getElapseTime() {
        return elapseTime;
    }

    public int getProgress() {
        SeekBar seekBar = getSeekBar();
        return seekBar != null ? seekBar.getProgress() : 0;
    }

    public boolean isPannelShown() {
        return pannelShown;
    }

    /**
     * Removes pending show messages but not a pending auto-hide, which may later fire again and
     * re-apply the hidden state.
     */
    public void hidePannel(boolean animated) {
        pannelShown = false;
        handler.removeMessages(2);
        handler.removeMessages(1);
        handler.sendEmptyMessage(animated ? 4 : 3);
    }

    /**
     * Returns true in the state play() leaves behind and false after pause(), in both debug and
     * normal mode.
     */
    public final boolean isStateButtonVisible() {
        if (AppManager.getInstance().isDebugMode()) {
            return findViewById(R.id.play).getVisibility() == View.VISIBLE;
        }
        return findViewById(R.id.pause).getVisibility() == View.VISIBLE;
    }

    public void stopProgressTimer()
    {
        if (progressTask != null) {
            progressTask.stop();
            progressTask = null;
        }
    }

    /**
     * TaskScheduler.schedule receives 0 and 500; the task only posts work, and the player reads
     * and view updates run inside that post on the view's message queue.
     */
    public void startProgressTimer()
    {
        if (progressTask != null) {
            progressTask.stop();
        }
        progressTask = new ScheduledTask( ) {
            @Override
            public void execute() {
                if (videoView != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            int duration = videoView.getDuration();
                            int pos = videoView.getCurrentPosition();
                            // The duration check avoids division by zero. For example, pos 30000
                            // and duration 120000 give progress 25, elapsed 00:30 and remaining
                            // 01:30.
                            if (duration > 0) {
                                setProgress(pos * 100 / duration);
                                setTimeElapse(pos);
                                setTimeLeft(Math.max(0, duration - pos));
                                if (controlListener != null) {
                                    controlListener.onPlayProgressChange(duration, Math.max(0, pos));
                                }
                            }
                        }
                    });
                }
            }
        };
        TaskScheduler.schedule(progressTask, 0, 500);
    }

    /**
     * The buttons switch before the player is paused; exceptions from the player or the listener
     * are swallowed.
     */
    public final void pause() {
        if (AppManager.getInstance().isDebugMode()) {
            findViewById(R.id.pause).setVisibility(View.VISIBLE);
            findViewById(R.id.play).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.pause).setVisibility(View.GONE);
            findViewById(R.id.play).setVisibility(View.VISIBLE);
        }
        try {
            if (videoView != null) {
                videoView.pause();
            }
            if (controlListener != null) {
                controlListener.onPaused();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors pause: the buttons switch first, then the player starts and onResumed fires, with
     * exceptions swallowed.
     */
    public final void play() {
        if (AppManager.getInstance().isDebugMode()) {
            findViewById(R.id.play).setVisibility(View.VISIBLE);
            findViewById(R.id.pause).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.play).setVisibility(View.GONE);
            findViewById(R.id.pause).setVisibility(View.VISIBLE);
        }
        try {
            if (videoView != null) {
                videoView.start();
            }
            if (controlListener != null) {
                controlListener.onResumed();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The progress timer runs only while the control is attached, so detaching stops the updates.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startProgressTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopProgressTimer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a single-pointer ACTION_DOWN toggles, so one tap toggles the panel once, whatever
        // else happens in the gesture.
        if (pannelEnabled && event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (pannelShown) {
                hidePannel(true);
            } else {
                showPannel(true, true);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Passes the value to seekTo unchanged, as a position rather than a percentage.
     */
    public final void seekToDuration(int duration) {
        if (videoView != null) {
            videoView.seekTo(duration);
        }
    }

    public final void seekToPercent(int percentage) {
        if (videoView != null) {
            // With duration 200000 and 25 percent, the seek target is 200000 * 25 / 100 = 50000.
            videoView.seekTo(videoView.getDuration() * percentage / 100);
        }
    }

    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    /**
     * Disabling hides all four panel views with GONE and applies the hidden translation without
     * animation. Enabling only makes them visible again, keeping their last translation until
     * showPannel runs.
     */
    public void setEnableShowPannel(boolean enable) {
        pannelEnabled = enable;
        View bottomFrame = findViewById(R.id.bottomFrame);
        if (bottomFrame != null) {
            bottomFrame.setVisibility(enable ? VISIBLE : GONE);
        }

        View topFrame = findViewById(R.id.topFrame);
        if (topFrame != null) {
            topFrame.setVisibility(enable ? VISIBLE : GONE);
        }

        View topFrameBackground = findViewById(R.id.topFrameBackground);
        if (topFrameBackground != null) {
            topFrameBackground.setVisibility(enable ? VISIBLE : GONE);
        }

        View bottomFrameBackground = findViewById(R.id.bottomFrameBackground);
        if (bottomFrameBackground != null) {
            bottomFrameBackground.setVisibility(enable ? VISIBLE : GONE);
        }

        if (!enable) {
            hidePannel(false);
        }
    }

    public void setLoadingVisible(boolean visible) {
        findViewById(R.id.progressBar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Expects the 0 to 100 scale the timer produces; the seek bar's own maximum is not changed
     * here.
     */
    public void setProgress(int progress)
    {
        SeekBar seekBar = getSeekBar();
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    public void setSecondProgress(int secondProgress)
    {
        SeekBar seekBar = getSeekBar();
        if (seekBar != null) {
            seekBar.setSecondaryProgress(secondProgress);
        }
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
        View shareButton = findViewById(R.id.share);
        if (shareButton != null) {
            shareButton.setVisibility(shareListener == null ? GONE : VISIBLE);
        }
    }

    /**
     * Converts milliseconds to whole seconds. 75000 gives "01:15" and 3723000 gives "01:02:03";
     * Locale.US keeps the digits ASCII.
     */
    private String formatDuration(int time) {
        int seconds = time / 1000;
        return seconds >= 3600 ? String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * elapseTime is updated at once, while the label text is posted to the view's queue, so this
     * can be called from code not running on the UI thread.
     */
    public void setTimeElapse(final int time) {
        elapseTime = time;
        post(new Runnable() {
            @Override
            public void run() {
                TextView timeElaspeView = (TextView) findViewById(R.id.elapseTime);
                if (timeElaspeView != null) {
                    timeElaspeView.setText(formatDuration(time));
                }
            }
        });
    }

    public void setTimeLeft(final int time) {
        post(new Runnable() {
            @Override
            public void run() {
                TextView timeLeftView = (TextView)findViewById(R.id.leftTime);
                if (timeLeftView != null) {
                    timeLeftView.setText(formatDuration(time));
                }
            }
        });
    }

    public void setTitle(String title) {
        ((TextView)findViewById(R.id.title)).setText(title);
    }

    /**
     * videoView is dereferenced right away, so it must be non-null. The loading indicator stays
     * visible until onReady clears it.
     */
    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;

        setLoadingVisible(true);

        VideoEventListener eventListener = new VideoEventListener();
        videoView.setOnReadyListener(eventListener);
        videoView.setOnCompleteListener(eventListener);
        videoView.setOnErrorListener(eventListener);
        videoView.setOnUpdateScheduledListener(eventListener);
        videoView.setOnCompleteListener(eventListener);
    }

    /**
     * Cancels pending hides, including an earlier auto-hide, before showing. With autohide, the
     * matching hide code is queued after 4000 ms, so a tap every 3 seconds keeps the panel up.
     */
    public void showPannel(boolean animated, boolean autohide) {
        pannelShown = true;
        handler.removeMessages(4);
        handler.removeMessages(3);
        handler.sendEmptyMessage(animated ? 2: 1);
        if (autohide) {
            handler.sendEmptyMessageDelayed(animated ? 4 : 3, 4000);
        }
    }

    public VideoControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * One instance per setVideoView call handles readiness, completion, errors and buffering
     * updates for that player.
     */
    class VideoEventListener implements IVideoView.OnReadyListener<VideoView>, IVideoView.OnCompleteListener<VideoView>, IVideoView.OnErrorListener<VideoView>, VideoView.OnUpdateListener {

        /**
         * Set when the listener is created, so a completion within 100 ms of setVideoView is also
         * ignored.
         */
        long lastCompleteTime = System.currentTimeMillis();
        @Override
        public void onReady(VideoView videoView) {

            // When the buttons already show the playing state, the panel hides with animation once
            // the player is ready.
            if (isStateButtonVisible()) {
                hidePannel(true);
            }

            setLoadingVisible(false);

            // onPrepared is posted to the view's queue, and exceptions from it are logged through
            // ViewUtil.printError instead of being swallowed silently.
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (controlListener != null) {
                            controlListener.onPrepared();
                        }
                    } catch (Exception e) {
                        ViewUtil.printError("onPrepared", e);
                    }
                }
            });

        }

        @Override
        public void onComplete(VideoView videoView) {
            // Completions arriving within 100 ms of the previous accepted one are dropped, so a
            // repeated callback updates the buttons and notifies once.
            if (System.currentTimeMillis() - lastCompleteTime < 100) {
                return;
            }
            lastCompleteTime = System.currentTimeMillis();
            // Shows the same button state that pause() leaves, without calling the player's pause.
            if (AppManager.getInstance().isDebugMode()) {
                findViewById(R.id.pause).setVisibility(View.VISIBLE);
                findViewById(R.id.play).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.pause).setVisibility(View.GONE);
                findViewById(R.id.play).setVisibility(View.VISIBLE);
            }

            if (controlListener != null) {
                controlListener.onCompleted();
            }
        }

        @Override
        public void onError(VideoView videoView) {
        }

        @Override
        public void onUpdate(VideoView player) {
            SeekBar seekBar = getSeekBar();
            // Buffer percentage scaled to the seek bar's maximum; with max 100 and 40 percent
            // buffered, secondary progress is 40, truncated from the float result.
            setSecondProgress(seekBar != null ? (int) (seekBar.getMax() * player.getBufferPercentage() / 100f): 0);
        }
    }

}
