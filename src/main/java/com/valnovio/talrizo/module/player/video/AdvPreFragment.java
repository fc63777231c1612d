/*
 * Fetches a pre-roll advertisement for the given keywords, shows it, and tells the hosting
 * activity when it is done. init starts an asynchronous query. Its callback keeps the first ad
 * returned, rejects it when it is null or has no usable image off Wi-Fi, and then decides useVideo
 * and shows the ad on the UI thread. A PreCountDownTask drives the remaining-time display and the
 * ending. onStop stops that task, and onRestart shows the unfinished ad again. finishAdv dismisses
 * the activity loading indicator and notifies the host at most once, guarded by finished.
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

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.response.AdvertisementsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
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
import com.valnovio.talrizo.business.AdvClickHandler;

public class AdvPreFragment extends BaseFragmentPh {
    private Advertisement advertisement;
    /**
     * The query keywords, read from the bundle in init and passed to queryVideoPre.
     */
    private String keywords;
    /**
     * Typed as CancellableTimerTask so ticks already queued can see that stop was called.
     */
    private CancellableTimerTask countDownTimer;
    long countDownMillis = 10000;
    protected boolean finished;
    /**
     * Decided once, when the query returns, and reused by showAdv when onRestart shows the ad
     * again.
     */
    boolean useVideo = false;

    /**
     * The keywords are stored under "KEY_S_KEYWORDS" for init.
     */
    public static final AdvPreFragment create(String keywords) {
        AdvPreFragment fragment = new AdvPreFragment();
        Bundle bundle = BundleBuilder.create().putString("KEY_S_KEYWORDS", keywords).getBundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    interface AdvPreListener {
        void onAdvPreFinished(boolean forceStart, boolean startClicked);

        void onSkipClicked2();
    }

    /**
     * The loading indicator is dismissed first so it never outlives the ad, for instance when the
     * video errors before it is ready. The flag and the callback run on the UI thread, and
     * exceptions are swallowed.
     */
    final void finishAdv(final boolean forceStart, final boolean startClicked) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    finished = true;
                    try {
                        dismissActivityLoading();
                        FragmentActivity activity = getActivity();
                        if (activity instanceof AdvPreListener) {
                            ((AdvPreListener) activity).onAdvPreFinished(forceStart, startClicked);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    // Gives up on the advertisement if the image has not loaded within 4 seconds.
    private void checkImageLoaded() {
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

    /**
     * Only the first returned ad is kept, and prepare is reported for it. The callback fires on
     * success and on failure alike. On a failed query advertisement keeps its earlier value, which
     * is null on the first run.
     */
    private void queryAdv(final Callback2<Void> callback) {
        AdvertisementManager.getInstance().queryVideoPre(getContext(), keywords, new ActionTask.ResultCallback<AdvertisementsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, AdvertisementsResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getAdvers() != null && result.getAdvers().size() > 0) {
                    AdvPreFragment.this.advertisement = result.getAdvers().get(0);
                    AdvertisementManager.getInstance().uploadPrepare(AdvPreFragment.this.advertisement);
                }
                if (callback != null) {
                    callback.callback(null);
                }
            }
        });
    }

    // Gives up on the advertisement if the video has no duration after 4 seconds while the fragment is resumed.
    private void checkVideoStarted() {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                VideoView videoView = (VideoView) findViewById(R.id.advVideo);
                // Requiring the fragment to be resumed keeps a stopped fragment from being
                // finished. onRestart re-runs showAdv, which arms a fresh check.
                if (videoView != null && videoView.getDuration() <= 0 && AdvPreFragment.this.isResumed()) {
                    finishAdv(false, false);
                }
            }
        }, 4000l);
    }

    /**
     * The old task is stopped before the new one replaces it, so its cancelled flag silences any
     * tick still queued. Each call also reports a show.
     */
    private void startCountDown(VideoView video) {
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        countDownTimer = new PreCountDownTask(this, video);
        TaskScheduler.schedule(countDownTimer, 0, 100);
        findViewById(R.id.leftTimeContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        AdvertisementManager.getInstance().uploadShow(advertisement);
    }

    @Override
    protected void reloadUi(ModelNotifier key) {
    }

    /**
     * Used both for the first display and again on restart, with the mode taken from useVideo.
     */
    private void showAdv() {
        if (useVideo) {
            showVideoAdv();
        } else {
            showImageAdv();
        }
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
                // of 3000 gives a first tick of 3000 - 0 - 500 = 2500, shown as "2".
                countDownMillis = advertisement.getDuration() == null || advertisement.getDuration().longValue() <= 0 ? 10000 : advertisement.getDuration().longValue();
                startCountDown(null);
            }
        });
        imageView.setImageId(advertisement.getImageUrl(), "");
        checkImageLoaded();
    }

    /**
     * Integer division truncates, so 2500 ms shows "2", and negatives are clamped to "0".
     */
    final void updateCountDownUi(long millis) {
        TextView leftTimeView = (TextView) findViewById(R.id.leftTime);
        if (leftTimeView != null) {
            leftTimeView.setText("" + Math.max(0, millis / 1000));
        }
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
                // Runs when the player is ready. The countdown and start are re-posted to the UI
                // thread because they touch views.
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
        // Playback is started only from onReady, after the countdown has been set up.
        videoView.setVideoURI(Uri.parse(advertisement.getVideoUrl()), null);
        checkVideoStarted();
    }

    /**
     * Coming back from the background shows the ad again from the start of its flow. The old
     * countdown was stopped in onStop, and a new one starts once the image loads or the video
     * becomes ready.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!finished && advertisement != null) {
            showAdv();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        keywords = savedInstanceState.getString("KEY_S_KEYWORDS");

        findViewById(R.id.leftTimeContainer).setVisibility(View.GONE);
        // The query is asynchronous. Until the ad shows, the remaining-time container stays hidden
        // and the fragment shows nothing.
        queryAdv(new Callback2<Void>() {
            @Override
            public void callback(Void data) {
                // Wi-Fi is checked when the result arrives rather than when init runs.
                final boolean wifi = DeviceNetworkUtils.isWiFiConnected(getContext());

                // The ad is rejected when it is null, or when the device is off Wi-Fi and the
                // image URL is null or blank. The host then hears onAdvPreFinished(false, false).
                if (advertisement == null || !(wifi || advertisement.getImageUrl() != null && advertisement.getImageUrl().trim().length() != 0)) {
                    finishAdv(false, false);
                    return;
                }

                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        useVideo = wifi && advertisement.getVideoUrl() != null;
                        showAdv();
                    }
                });
            }
        });

        // Skipping only forwards to the activity; ending the ad is left to the host.
        findViewById(R.id.leftTimeContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof AdvPreListener) {
                    ((AdvPreListener) activity).onSkipClicked2();
                }
            }
        });
        // The whole root view acts as the ad's click target. The null check covers clicks that
        // arrive before the query returns, and a blank landing URL is ignored.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (advertisement != null && advertisement.getLandingUrl() != null && advertisement.getLandingUrl().trim().length() > 0) {
                    AdvertisementManager.getInstance().uploadClick(advertisement);
                    AdvClickHandler.handleAdvClicked((BaseActivity) getActivity(), advertisement, null);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adv_video_pre, container, false);
    }

    /**
     * Stopping sets cancelled, so ticks already posted to the UI thread return without acting.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    /**
     * Records that stop was called, so PreCountDownTick can ignore a task stopped after a tick was
     * posted. The result of super.stop() is passed through unchanged.
     */
    static abstract class CancellableTimerTask extends ScheduledTask {
        boolean cancelled = false;

        @Override
        public boolean stop() {
            cancelled = true;
            return super.stop();
        }
    }
}
