/*
 * Embedded video player that lays a preview image over a VideoView, fades a bottom control bar
 * (play, pause, fullscreen, read-only seek bar) in and out, and reports start, pause and finish to
 * an optional listener and to the host activity. URL, preview id and start mode come from
 * setParams, or from the Bundle keys written by build when videoUrl is still blank at init.
 * onStart then shows the preview and may auto-play. play binds a new URI only when the URL
 * changed, then runs a progress task that refreshes the seek bar and hides the preview once
 * playback runs. An OrientationEventListener hands a forced orientation back to the sensor,
 * throttled by lastRotateTime.
 */
package com.valnovio.talrizo.module.player.simple;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.mediaplayer.view.IVideoView;
import com.talrizo.mediaplayer.view.VideoView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

import java.lang.ref.WeakReference;

@BindLayout(R.layout.video_player_simple)
public class VideoPlayerBriefFragment extends BaseFragmentPh {
    @BindView(R.id.videoView)
    VideoView videoView;

    /**
     * Optional callback; each notify method calls it before the activity, and an activity that is
     * both registered here and implements the interface gets every event twice.
     */
    PlayStateChangeListener playStateListener;

    String videoUrl;
    String previewImageId;
    /**
     * Read in loadPreviewAndAutoPlay: 1 always auto-plays, 2 auto-plays only on Wi-Fi, and 0 or
     * any other value waits for the play button.
     */
    int startMode = 0;
    /**
     * Time in ms of the last forced rotation, set by toggleOrientation and by the orientation
     * listener; both listener branches act only once more than 3000 ms have passed since it.
     */
    long lastRotateTime;
    @BindView(R.id.bottomFrame)
    View bottomBar;

    /**
     * At most one live progress task: startProgressTimer cancels the previous one before replacing
     * it, and stopProgressTimer clears it to null.
     */
    ScheduledTask progressTask;
    /**
     * Token for the one pending auto-hide; showBar and hideBar replace or clear it, so an older
     * delayed runnable sees a mismatch and does nothing.
     */
    Runnable hideBarRunnable;
    /**
     * Logical bar state, set at once even while the alpha animation is still running; toggleBar
     * branches on it.
     */
    private boolean barVisible = false;

    public static interface PlayStateChangeListener {
        public void onStartPlay(String videoUrl);
        public void onPausePlay(String videoUrl);
        public void onFinishPlay(String videoUrl);
    }

    OrientationEventListener orientationListener;

    /**
     * URL last handed to the VideoView, null until the first play; play compares it with videoUrl
     * to decide whether a new URI must be set.
     */
    private String currentPlayingUrl;

    /**
     * Exactly one of play and pause is visible: the play button after pause or completion, the
     * pause button while playing.
     */
    private void showPlayButton() {
        findViewById(R.id.play).setVisibility(View.VISIBLE);
        findViewById(R.id.pause).setVisibility(View.GONE);
    }

    private void showPauseButton() {
        findViewById(R.id.play).setVisibility(View.GONE);
        findViewById(R.id.pause).setVisibility(View.VISIBLE);
    }

    public static VideoPlayerBriefFragment build(String url, String previewImageId) {
        return build(url, previewImageId, 0);
    }

    /**
     * init reads these same three keys back from the Bundle it receives, so the key strings must
     * stay identical in both places.
     */
    public static VideoPlayerBriefFragment build(String url, String previewImageId, int startMode) {
        VideoPlayerBriefFragment f = new VideoPlayerBriefFragment();
        f.setArguments(BundleBuilder.create().putString("KEY_S_PREVIEW_IMAGE_ID", previewImageId).putString("KEY_S_URL", url).putInt("KEY_I_START_MODE", startMode).getBundle());
        return f;
    }

    /**
     * With animation the bar fades out over 500 ms; without it the alpha is set to 0 at once,
     * which setupViews uses so the bar starts hidden.
     */
    private void hideBar(boolean withAnimation) {
        barVisible = false;
        hideBarRunnable = null;
        if (withAnimation) {
            bottomBar.animate().setDuration(500).alpha(0).start();
        } else {
            bottomBar.setAlpha(0);
        }
    }

    /**
     * Wires the controls and player callbacks and creates the orientation listener once; the local
     * videoView is looked up again and shadows the field.
     */
    private void setupViews() {
        LazyLoadingImageView previewImageView = (LazyLoadingImageView) findViewById(R.id.previewImageView);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        View playView = findViewById(R.id.play);
        View pauseView = findViewById(R.id.pause);
        View fullscreenView = findViewById(R.id.fullScreen);

        // showBar(false) keeps the bar visible with no auto-hide after a button press.
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
                showBar(false);
            }
        });
        pauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pause();
                showBar(false);
            }
        });
        // Fullscreen rotates the screen and also starts or resumes playback.
        fullscreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOrientation();
                showBar(false);
                play();
            }
        });


        // Taps on the event view hide a visible bar with a fade, or show a hidden one with a 3 s
        // auto-hide.
        findViewById(R.id.eventView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBar(true);
            }
        });

        // The preview is hidden here only if the view already plays; otherwise the progress task
        // hides it on its first run that sees playback.
        videoView.setOnReadyListener(new IVideoView.OnReadyListener<VideoView>() {
            @Override
            public void onReady(VideoView view) {
                showBar(true);
                if (view.isPlaying()) {
                    previewImageView.setVisibility(View.GONE);
                }
            }
        });
        // On completion the preview returns, the play button is shown, the bar stays up without
        // auto-hide, and the finish event goes out.
        videoView.setOnCompleteListener(new IVideoView.OnCompleteListener<VideoView>() {
            @Override
            public void onComplete(VideoView view) {
                previewImageView.setVisibility(View.VISIBLE);
                showPlayButton();
                showBar(false);
                notifyFinishPlay();
            }
        });
        // The seek bar only displays progress; it cannot be dragged.
        findViewById(R.id.seekBar).setEnabled(false);

        if (orientationListener==null) {
            try {
                // Releases a forced orientation back to the sensor at most once every 3 seconds
                orientationListener = new OrientationEventListener(getContext()) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        // Degrees 46–134 or 226–314 count as landscape, so 90 and 270 are
                        // landscape while 0, 180 and ORIENTATION_UNKNOWN are not; the portrait
                        // branch therefore excludes UNKNOWN explicitly.
                        boolean landscape = (orientation > 45 && orientation < 135) || (orientation > 225 && orientation < 315);
                        // Once the device is physically turned to match a forced landscape (as
                        // toggleOrientation sets), control goes back to the sensor so later turns
                        // rotate freely.
                        if (landscape && (getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
                            // Example: toggle at t=0, a reading at t=2000 does nothing, a reading
                            // at t=3500 releases to the sensor and restarts the 3 s window.
                            if ((System.currentTimeMillis() - lastRotateTime) > 3000) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                lastRotateTime = System.currentTimeMillis();
                            }
                        } else if (!landscape && orientation != OrientationEventListener.ORIENTATION_UNKNOWN && (getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)) {
                            if ((System.currentTimeMillis() - lastRotateTime) > 3000) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                lastRotateTime = System.currentTimeMillis();
                            }
                        }
                    }

                };
                // Without orientation detection the listener is never enabled, so a forced
                // orientation stays until toggled again.
                if (orientationListener.canDetectOrientation()) {
                    orientationListener.enable();
                }
            } catch (Exception e) {

            }
        }

        hideBar(false);
    }

    /**
     * Holds weak references to the player and seek bar, and finds them again by id whenever a
     * reference is empty or cleared.
     */
    private class ProgressTaskRunnable extends ScheduledTask {
        WeakReference<VideoView> videoRef;
        WeakReference<ProgressBar> barRef;

        @Override
        public void run() {
            // Each run posts its work to the UI thread, since it reads the player and changes
            // views.
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoView v = videoRef!=null ? videoRef.get() : null;
                    if (v==null) {
                        v = (VideoView) findViewById(R.id.videoView);
                        videoRef = new WeakReference<>(v);
                    }
                    ProgressBar bar = barRef!=null ? barRef.get() : null;
                    if (bar==null) {
                        bar = (SeekBar) findViewById(R.id.seekBar);
                        barRef = new WeakReference<>(bar);
                    }
                    int duration = v.getDuration();
                    int current = v.getCurrentPosition();
                    // The bar's max is set to the duration on every run, so progress stays
                    // proportional even if the duration becomes known only after start.
                    bar.setMax(duration);
                    bar.setProgress(current);

                    LazyLoadingImageView previewImageView = (LazyLoadingImageView) findViewById(R.id.previewImageView);
                    if (previewImageView.getVisibility()==View.VISIBLE && v.isPlaying()) {
                        previewImageView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * The parameter asks for an auto-hide after 3000 ms; the delayed runnable fades the bar only
     * if it is still the current token, the bar exists and barVisible holds. Example:
     * showBar(true) at 0 stores token A, showBar(false) at 1 s clears it, so A does nothing at 3
     * s.
     */
    private void showBar(boolean hide) {
        barVisible = true;
        hideBarRunnable = null;
        bottomBar.animate().setDuration(150).alpha(1).start();
        if (hide) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (hideBarRunnable == this && bottomBar!=null && barVisible) {
                        bottomBar.animate().alpha(0).start();
                    }
                }
            };
            hideBarRunnable = runnable;
            bottomBar.postDelayed(runnable, 3000);
        }
    }

    private void toggleBar(boolean hide) {
        if (barVisible) {
            hideBar(true);
        } else {
            showBar(hide);
        }
    }

    /**
     * The preview is shown only for a non-blank id, so "  " or null hides it; any exception is
     * swallowed and then skips autoplay silently.
     */
    private void loadPreviewAndAutoPlay() {
        try {
            LazyLoadingImageView previewImageView = (LazyLoadingImageView) findViewById(R.id.previewImageView);
            previewImageView.setImageIdLarge(previewImageId);
            previewImageView.setVisibility(previewImageId != null && previewImageId.trim().length() != 0 ? View.VISIBLE : View.GONE);

            switch (startMode) {
                case 1:
                    play();
                    break;
                case 2:
                    if (DeviceNetworkUtils.isWiFiConnected(getContext())) {
                        play();
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {

        }
    }

    /**
     * Cancelling first keeps repeated play calls from stacking tasks; the new task goes to
     * TaskScheduler with 0 and 100.
     */
    private void startProgressTimer() {
        if (progressTask!=null) {
            progressTask.cancel();
        }
        ProgressTaskRunnable progressTaskRunnable = new ProgressTaskRunnable();
        progressTask = progressTaskRunnable;
        TaskScheduler.schedule(progressTask, 0, 100);
    }

    private void stopProgressTimer(){
        if (progressTask!=null) {
            progressTask.cancel();
        }
        progressTask = null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // setupViews runs first; the Bundle is read only when setParams has not already supplied a
        // non-blank URL.
        setupViews();
        if (videoUrl==null || videoUrl.trim().length()==0) {
            setParams(savedInstanceState.getString("KEY_S_URL"), savedInstanceState.getString("KEY_S_PREVIEW_IMAGE_ID"), savedInstanceState.getInt("KEY_I_START_MODE", 0));
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    /**
     * Landscape turns on the window's fullscreen flag and any other orientation clears it;
     * exceptions, such as when no activity is attached, are ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (orientationListener!=null) {
                orientationListener.disable();
            }
        } catch (Throwable t) {

        }
        stopProgressTimer();
        super.onDestroy();
    }

    /**
     * Runs on every start, so with start mode 1 returning to the fragment plays again.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadPreviewAndAutoPlay();

    }

    /**
     * Stops refreshing the seek bar while the fragment is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopProgressTimer();
    }

    /**
     * After the fragment has started the new values apply at once; before that, onStart applies
     * them.
     */
    public void setParams(String url, String previewImageId, int startMode) {
        this.videoUrl = url;
        this.previewImageId = previewImageId;
        this.startMode = startMode;

        if (isStarted()) {
            loadPreviewAndAutoPlay();
        }
    }

    public void setPlayStateChangeListener(PlayStateChangeListener playStateListener) {
        this.playStateListener = playStateListener;
    }

    public void pause(){
        showPlayButton();
        videoView.pause();
        stopProgressTimer();
        notifyPausePlay();
    }

    /**
     * Example: the first call binds the URI and starts; a second call with the same URL while
     * playing skips start but still restarts the progress task and sends another start event.
     */
    public void play() {
        boolean needsStart = false;
        showPauseButton();
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        if (currentPlayingUrl==null || !currentPlayingUrl.equals(videoUrl)) {
            currentPlayingUrl = videoUrl;
            needsStart = true;
            videoView.setVideoURI(Uri.parse(currentPlayingUrl), null);
        }
        if (needsStart || !videoView.isPlaying()) {
            videoView.start();
        }
        startProgressTimer();
        notifyStartPlay();
    }

    /**
     * Chooses from the current configuration: portrait requests sensor landscape, anything else
     * sensor portrait; the timestamp makes the listener wait 3 s before releasing.
     */
    public void toggleOrientation() {
        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        lastRotateTime = System.currentTimeMillis();
    }

    private void notifyStartPlay() {
        if (playStateListener!=null) {
            playStateListener.onStartPlay(videoUrl);
        }
        FragmentActivity activity = getActivity();
        if (activity!=null && activity instanceof PlayStateChangeListener) {
            ((PlayStateChangeListener) activity).onStartPlay(videoUrl);
        }
    }

    private void notifyPausePlay() {
        if (playStateListener!=null) {
            playStateListener.onPausePlay(videoUrl);
        }
        FragmentActivity activity = getActivity();
        if (activity!=null && activity instanceof PlayStateChangeListener) {
            ((PlayStateChangeListener) activity).onPausePlay(videoUrl);
        }
    }

    private void notifyFinishPlay() {
        if (playStateListener!=null) {
            playStateListener.onFinishPlay(videoUrl);
        }
        FragmentActivity activity = getActivity();
        if (activity!=null && activity instanceof PlayStateChangeListener) {
            ((PlayStateChangeListener) activity).onFinishPlay(videoUrl);
        }
    }
}
