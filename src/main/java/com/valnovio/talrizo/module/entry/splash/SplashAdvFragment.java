/*
 * Shows one splash advertisement fetched from the server, counts down its display time and tells
 * the host activity once when the ad phase ends. init reads the configured duration, hides the ad
 * area and queries for ads. When an ad arrives it fills the views and starts the image load. The
 * ad fades in and the countdown starts only when the image arrives. The phase can end in several
 * ways: no ad after 2 s, image not loaded 4 s after the reply, a failed query, the skip button or
 * countdown expiry. Each goes through finishAds, whose finished flag lets only the first reach the
 * activity. A landing click pauses the countdown and restarts it on return.
 */
package com.valnovio.talrizo.module.entry.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.response.AdvertisementsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.AdvClickHandler;

public class SplashAdvFragment extends BaseFragmentPh {

    public interface AdvFinishListener {
        public void onSplashAdvFinish(boolean hasAd, boolean userAction);
    }

    /**
     * These are static, so all instances share them, and init overwrites both from the system
     * config each time.
     */
    static long adDurationMillis =10000;
    static long skipEnableThresholdMillis =6000;

    /**
     * The ticking task for the current countdown. startCountDown replaces it and stopCountDown
     * halts it.
     */
    ScheduledTask countDownTimer;
    /**
     * Wall-clock time when the current countdown began. A restart resets it, so a resumed ad gets
     * the full duration again.
     */
    long startTimeMillis;

    Advertisement advertisement;

    /**
     * Set by a landing click and consumed by resumeCountDown, so the countdown restarts only after
     * a click and only once.
     */
    boolean clickedAd;

    /**
     * Guards the listener so repeated finish requests from timers, callbacks and buttons notify
     * the activity only once.
     */
    boolean finished;

    @Override
    protected void onPreCreate() {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        adDurationMillis = SystemConfigManager.getInstance().getAdBootTimeMillis();
        // Long ads allow skipping after 30% of the time. For example, 10000 ms gives a threshold
        // of 7000, so skip enables once under 7000 ms remain, after about 3 s. For 5000 ms or less
        // the threshold equals the duration, so skip enables almost from the first tick.
        if (adDurationMillis>5000) {
            skipEnableThresholdMillis = (long) (adDurationMillis*0.7);
        } else {
            skipEnableThresholdMillis = adDurationMillis;
        }

        final View adContent = findViewById(R.id.advContent);
        final View advButton = adContent.findViewById(R.id.advButton);
        final View skipButton = adContent.findViewById(R.id.skipButton);

        // The ad stays hidden until its image has loaded, and skip stays disabled until a
        // countdown tick passes the threshold.
        adContent.setVisibility(View.GONE);
        skipButton.setEnabled(false);

         advButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     onAdClicked();
                 }
             });

        adContent.findViewById(R.id.advView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClicked();
            }
        });


        skipButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // hasAd reports whether an ad was received. userAction is true because the
                     // user chose to skip.
                     finishAds(advertisement!=null, true);
                 }
             });

        AdvertisementManager.getInstance().querySplashAdv(getContext(), new ActionTask.ResultCallback<AdvertisementsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, AdvertisementsResponseBean obj) {
                // The reply may come after the fragment has detached. Touching views then is
                // skipped.
                if (getActivity()==null) {
                    return;
                }

                // Only the first ad in the list is used. A failed or empty reply ends the phase at
                // once with hasAd false.
                if (ResponseBean.isSuccess(obj) && obj.getAdvers()!=null && obj.getAdvers().size()>0) {
                    advertisement = obj.getAdvers().get(0);
                    AdvertisementManager.getInstance().uploadPrepare(advertisement);
                    reloadUiIfReady();
                    // Starts the 4 s watchdog on the image, which runs after the views were filled
                    // with the ad.
                    checkImageLoaded();
                } else {
                    finishAds(false, false);
                }
            }
        });

        // The 2 s watchdog runs alongside the query and ends the phase if no ad has arrived by
        // then.
        finishIfNoAd();
        ((LazyLoadingImageView)findViewById(R.id.advView)).setImageGotListener(new LazyLoadingImageView.OnGotFinishListener() {
            @Override
            public void onGotFinish(LazyLoadingImageView imageView, boolean succ) {
                if (succ) {
                    Activity activity = getActivity();
                    if (advertisement != null && activity != null && !activity.isFinishing()) {
                        // The GONE check makes the show upload, the fade-in and the countdown
                        // start happen once even if the image listener fires again.
                        if (adContent.getVisibility() == View.GONE) {
                            AdvertisementManager.getInstance().uploadShow(advertisement);
                            adContent.setVisibility(View.VISIBLE);
                            adContent.setAlpha(0);
                            adContent.animate().alpha(1).setDuration(300).start();

                            startCountDown();
                        }
                    }
                }
            }
        });

    }

    private void finishIfNoAd() {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (advertisement==null) {
                    finishAds(false, false);
                }
            }
        }, 2000);
    }

    /**
     * If the image view has not loaded 4 s after the ad arrived, the phase ends with hasAd false,
     * so a slow image never blocks startup.
     */
    private void checkImageLoaded() {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                LazyLoadingImageView advView = (LazyLoadingImageView) findViewById(R.id.advView);
                if (advView!=null && !advView.isLoaded()) {
                    finishAds(false, false);
                }
            }
        }, 4000);
    }

    /**
     * Returns null when the host activity does not implement the interface. finishAds then only
     * marks the phase finished.
     */
    AdvFinishListener getFinishListener() {
        Activity act = getActivity();
        if (act instanceof AdvFinishListener) {
            return (AdvFinishListener)act;
        }

        return null;
    }

    void finishAds(final boolean hasAd, final boolean userAction) {
        // Posting to the UI thread serializes calls that come from timer ticks, network callbacks
        // and clicks. finished is set even when there is no listener.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    AdvFinishListener finishListener = getFinishListener();
                    if (finishListener!=null) {
                        finishListener.onSplashAdvFinish(hasAd, userAction);
                    }
                    finished = true;
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_adv, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeCountDown();
    }

    void onAdClicked() {
        // Only ads with a non-blank landing URL react to clicks. Other clicks are ignored and the
        // countdown keeps running.
        if (advertisement!=null && advertisement.getLandingUrl()!=null && advertisement.getLandingUrl().trim().length()>0) {
            stopCountDown();
            try {
                // Re-enables skip 1 s after the click, so the user can leave on return even though
                // the stopped countdown may have left it disabled.
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.skipButton).setEnabled(true);
                    }
                }, 1000);
            } catch (Exception e) {}

            AdvertisementManager.getInstance().uploadClick(advertisement);
            // Both this callback and onResume call resumeCountDown. Because clickedAd is cleared
            // on the first call, the second does nothing.
            AdvClickHandler.handleAdvClicked((BaseActivity) getActivity(), advertisement, new Callback2<Void>() {
                @Override
                public void callback(Void data) {
                    resumeCountDown();
                }
            });
            clickedAd = true;
        };

    }

    /**
     * Restarts from the full duration rather than the time that was left.
     */
    void resumeCountDown() {
        if (clickedAd) {
            startCountDown();
            clickedAd = false;
        }
    }

    /**
     * This needs advertisement to be non-null. It is set before the refresh is triggered in the
     * query callback.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {
        ((LazyLoadingImageView)findViewById(R.id.advView)).setImageId(advertisement.getImageUrl(), "");

        View advButton = findViewById(R.id.advButton);
        TextView advText = (TextView) advButton.findViewById(R.id.advText);
        // The title is used when it is non-empty, otherwise the content. The button hides when the
        // resulting text is empty.
        advText.setText(advertisement.getTitle()!=null && advertisement.getTitle().length()>0 ? advertisement.getTitle() : advertisement.getContent());
        advButton.setVisibility(advText.length()>0 ? View.VISIBLE : View.GONE);
    }

    void startCountDown() {
        startTimeMillis = System.currentTimeMillis();

        // The old task is stopped first, so two timers never tick against the same views.
        if (countDownTimer!=null) {
            countDownTimer.stop();
        }

        countDownTimer = new ScheduledTask() {
            @Override
            public void onTick() {
                long now = System.currentTimeMillis();
                // For example, with a 10000 ms duration and 2350 ms elapsed, leftMillis is 7650.
                long leftMillis = adDurationMillis - (now - startTimeMillis);
                updateCountDownTime(leftMillis);
                // Expiry reports hasAd true and userAction false.
                if (leftMillis<=0) {
                    this.stop();
                    finishAds(true, false);
                }
            }
        };

        // First tick at once, then every 100 ms. UI work in the tick is posted to the main thread
        // by updateCountDownTime.
        TaskScheduler.schedule(countDownTimer, 0,100);
    }

    void stopCountDown() {
        if (countDownTimer!=null) {
            countDownTimer.stop();
        }
    }

    private void updateCountDownTime(final long leftMillis) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View skipButton = findViewById(R.id.skipButton);
                TextView timeLeftText = skipButton!=null ? (TextView) skipButton.findViewById(R.id.timeLeft) : null;

                if (skipButton!=null) {
                    // With a 7000 ms threshold, 7650 ms left keeps skip disabled and 6950 ms left
                    // enables it.
                    skipButton.setEnabled(leftMillis < skipEnableThresholdMillis);
                }

                if (timeLeftText!=null) {
                    // seconds left, rounded to the nearest second
                    long n = (long) (leftMillis + 500)/1000;
                    timeLeftText.setText("" + Math.max(n, 0));
                }
            }
        });
    }

}
