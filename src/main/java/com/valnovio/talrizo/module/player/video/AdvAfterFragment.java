/*
 * Shows one advertisement after playback and tells the hosting activity when it is over. It shows
 * a video when on Wi-Fi and the ad has a video URL, and an image otherwise. init decodes the ad
 * and picks the mode, and the chosen show method starts loading and arms a 4-second watchdog. Once
 * the image arrives or the video is ready, startCountDown schedules a CountDownTask whose ticks
 * update the remaining seconds and call finishAdv at zero. finishAdv runs on the UI thread and
 * checks the finished flag, so the listener is told at most once, whether the end comes from the
 * watchdog, an error or the countdown.
 */
package com.valnovio.talrizo.module.player.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.mediaplayer.view.IVideoView;
import com.talrizo.mediaplayer.view.VideoView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

public class AdvAfterFragment extends BaseFragmentPh {
    private Advertisement advertisement;
    /**
     * The one live countdown. startCountDown stops and replaces it, so a second call never leaves
     * two timers ticking.
     */
    private ScheduledTask countDownTimer;
    /**
     * Image-mode length in milliseconds, read by CountDownTick. It starts at 10000 and is
     * overwritten from the ad's duration, or from the video's duration once the video is ready.
     */
    long countDownMillis = 10000;
    /**
     * Set once in finishAdv and only on the UI thread. It turns every later finish request into a
     * no-op.
     */
    private boolean finished;

    /**
     * The ad is stored as JSON under "KEY_O_ADVERMENTS", the key init reads back.
     */
    public static final AdvAfterFragment create(Advertisement advertisement) {
        AdvAfterFragment fragment = new AdvAfterFragment();
        Bundle bundle = BundleBuilder.create().putString("KEY_O_ADVERMENTS", JsonUtil.toJsonString(advertisement)).getBundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Implemented by the hosting activity. The calls here pass forceStart true only when the
     * countdown runs out, and false for a rejected ad, a watchdog timeout or a video error.
     * startClicked is false in every call shown.
     */
    interface AdvAfterListener {
        void onAdvAfterFinished(boolean forceStart, boolean startClicked);

        void onSkipClicked();
    }

    /**
     * Callers include player listeners and posted runnables, so the work is moved to the UI
     * thread, where the flag check and the callback run one after another. A detached fragment
     * yields a null activity and no callback, and any exception from the listener is swallowed.
     */
    final void finishAdv(final boolean forceStart, final boolean startClicked) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    finished = true;
                    try {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof AdvAfterListener) {
                            ((AdvAfterListener) activity).onAdvAfterFinished(forceStart, startClicked);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    // Gives up on the advertisement if the image has not loaded within 4 seconds.
    private void checkImageLoaded() {
        // The view is looked up when the check runs, so a view that is gone by then is skipped. If
        // the image loaded in time, the countdown ends the ad instead.
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                LazyLoadingImageView imageView = (LazyLoadingImageView) findViewById(R.id.advImage);
                if (imageView != null && !imageView.isLoaded()) {
                    finishAdv(false, false);
                }
            }
        }, 4000l);
    }

    // Gives up on the advertisement if the video has no duration after 4 seconds.
    private void checkVideoStarted() {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                VideoView videoView = (VideoView) findViewById(R.id.advVideo);
                // A duration of zero or less is taken to mean the player never prepared the
                // stream.
                if (videoView != null && videoView.getDuration() <= 0) {
                    finishAdv(false, false);
                }
            }
        }, 4000l);
    }

    /**
     * A null video means image mode, where the tick counts wall-clock time against
     * countDownMillis. Each call also reports a show to the ad manager.
     */
    private void startCountDown(VideoView video) {
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        countDownTimer = new CountDownTask(this, video);
        TaskScheduler.schedule(countDownTimer, 0, 100);
        findViewById(R.id.leftTimeContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        AdvertisementManager.getInstance().uploadShow(advertisement);
    }

    private void showImageAdv() {
        final VideoView videoView = (VideoView) findViewById(R.id.advVideo);
        final LazyLoadingImageView imageView = (LazyLoadingImageView) findViewById(R.id.advImage);
        videoView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageGotListener(new LazyLoadingImageView.OnGotFinishListener() {
            @Override
            public void onGotFinish(LazyLoadingImageView view, boolean gotSuccess) {
                // A null or non-positive duration falls back to 10000 ms. For example, a duration
                // of 5000 gives a first tick of 5000 - 0 - 500 = 4500, shown as "4". The countdown
                // starts even when gotSuccess is false.
                countDownMillis = advertisement.getDuration() == null || advertisement.getDuration().longValue() <= 0 ? 10000 : advertisement.getDuration().longValue();
                startCountDown(null);
            }
        });
        // The listener is registered before this call, so the load's completion always has a
        // listener to reach.
        imageView.setImageId(advertisement.getImageUrl(), "");
        checkImageLoaded();
    }

    private void showVideoAdv() {
        final VideoView videoView = (VideoView) findViewById(R.id.advVideo);
        final ImageView imageView = (LazyLoadingImageView) findViewById(R.id.advImage);
        videoView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        showLoading(false);
        videoView.setOnReadyListener(new IVideoView.OnReadyListener<VideoView>() {
            @Override
            public void onReady(final VideoView view) {
                // The countdown and start are re-posted to the UI thread because they touch views.
                // The tick reads the remaining time from the view itself, so the countDownMillis
                // set here is not used for the display.
                dismissActivityLoading();
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDownMillis = view.getDuration();
                        startCountDown(view);
                        view.start();
                    }
                });
            }
        });
        videoView.setOnErrorListener(new IVideoView.OnErrorListener<VideoView>() {
            @Override
            public void onError(VideoView view) {
                finishAdv(false, false);
            }
        });
        videoView.setVideoURI(Uri.parse(advertisement.getVideoUrl()), null);
        // Starting right after setting the URI may throw, and the exception is swallowed. The
        // watchdog then ends the ad if no duration ever appears.
        try {
            videoView.start();
        } catch (Exception e) {
        }
        checkVideoStarted();
    }

    @Override
    protected void reloadUi(ModelNotifier key) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        String advJson = savedInstanceState.getString("KEY_O_ADVERMENTS");
        advertisement = JsonUtil.fromJsonString(advJson, Advertisement.class);

        findViewById(R.id.leftTimeContainer).setVisibility(View.GONE);
        boolean wifi = DeviceNetworkUtils.isWiFiConnected(getContext());
        // The ad is rejected when it is null, or when the device is not on Wi-Fi and the image URL
        // is null or blank. For example, on mobile data with an image URL of "  " the ad finishes
        // immediately with forceStart false.
        if (advertisement == null || !(wifi || advertisement.getImageUrl() != null && advertisement.getImageUrl().trim().length() != 0)) {
            finishAdv(false, false);
            return;
        }

        // Video is used only on Wi-Fi and only when a video URL exists. All other accepted cases
        // show the image.
        if (!wifi || advertisement.getVideoUrl() == null) {
            showImageAdv();
        } else {
            showVideoAdv();
        }

        // Skipping only forwards to the activity and does not call finishAdv, so ending the ad
        // after a skip is left to the host.
        findViewById(R.id.leftTimeContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof AdvAfterListener) {
                    ((AdvAfterListener) activity).onSkipClicked();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adv_video_pre, container, false);
    }

    /**
     * Integer division truncates, so 4500 ms shows "4", and negative values are clamped to "0".
     */
    final void updateCountDownUi(long millis) {
        TextView leftTimeView = (TextView) findViewById(R.id.leftTime);
        if (leftTimeView != null) {
            leftTimeView.setText("" + Math.max(0, millis / 1000));
        }
    }
}
