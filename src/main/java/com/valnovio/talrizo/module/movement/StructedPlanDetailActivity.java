package com.valnovio.talrizo.module.movement;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.data.StConfig;
import com.talrizo.core.bean.response.GetMovementsResponsebean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StSquareCommentHintResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.download.MovementDownloadManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.animation.AnimatorEndListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.layout.RatioLayout;
import com.talrizo.core.ui.progressbar.MultiStepProgressBar;
import com.talrizo.core.util.CountDownController;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.mediaplayer.view.IVideoView;
import com.talrizo.mediaplayer.view.PlayerType;
import com.talrizo.mediaplayer.view.VideoView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.AudioUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity also listens for background-music setting changes, which the settings fragment
 * reports through onBgMusicSettingChange.
 */
@BindLayout(R.layout.structed_plan_detail)
public class StructedPlanDetailActivity extends BaseActivityPh<StructedPlanDetailActivity.StructedPlanModel> implements StructedSettingFragment.BgMusicSettingListener {
    /**
     * Covers the screen at start; init fades it to alpha 0 over 900 ms and then sets it GONE.
     */
    @BindView(R.id.eventDispatcher)
    View eventDispatcher;

    StructuredTrainingBean structuredTrain;

    /**
     * Pre-item countdown, built in init; countDownStart starts it from 3 and binds it to the
     * current session, playPause pauses it and playCurrent stops it.
     */
    CountDownController countDownTimer;

    /**
     * Per-item playback driver; init supplies an anonymous subclass whose hooks update the
     * training and pause views.
     */
    VideoProgressController videoController;

    /**
     * Rest countdown driver; init supplies an anonymous subclass that updates the rest time text
     * and plays rest cues.
     */
    RestProgressController restController;

    final int repeatLimit = 3;
    /**
     * Rounds still to play, counting the current one. init loads it from
     * structuredTrain.getRepeat(); it drops by one each time the list runs out with rounds left.
     * With repeat 3 it reads 3 in the first round and 1 in the last.
     */
    int remainingRepeat = 1;

    /**
     * Holds the views found under trainContainer; the HorizontalViews group mirrors the count and
     * time texts for the landscape layout, and reloadUi copies text and visibility into it from
     * the portrait views.
     */
    static class TrainViews {
        RatioLayout videoContainer;
        VideoView videoView;
        MultiStepProgressBar progressBar;
        View videoEvent;
        TextView countDownTimeText;

        View preButton;
        View nextButton;
        View pauseButton;
        View playButton;
        View endlessButton;

        TextView titleText;

        TextView totalProgressDescText;

        View playByCountContainer;
        TextView currentStepText;
        TextView allStepsText;

        View playByTimeContainer;
        TextView playLeftTimeText;

        TextView totalTimeText;

        View infosView;
        View settingsButton;

        View playLeftInfinity;

        HorizontalViews horizontalViews = new HorizontalViews();

        static class HorizontalViews {
            View leftContainer;
            View countLeftContainer;
            TextView countLeftCurrent;
            TextView countLeftDivider;
            TextView countLeftTotal;
            TextView timeLeft;
            View infinityHorizontal;
        }
    }

    /**
     * Holds the rest overlay views, including a preview of the next item with separate portrait
     * and landscape title and description views.
     */
    static class RestViews {
        View nextContainer;
        View nextVideoContainer;
        VideoView nextVideo;
        LazyLoadingImageView nextImage;
        View nextPrompt;
        View nextTitleContainer;
        TextView nextTitle;
        TextView nextDesc;
        View nextPromptHorizontal;
        View nextTitleContainerHorizontal;
        TextView nextTitleHorizontal;
        TextView nextDescHorizontal;

        View restContainer;
        View restPauseButton;
        View restPlayButton;
        View restSkipButton;
        TextView restTimeLeft;

        MultiStepProgressBar restProgressBar;
        TextView restProgressDesc;
        TextView totalTime;
    }

    /**
     * Holds the pause overlay views, whose buttons mirror the training controls.
     */
    static class PauseViews {
        View pauseContainer;
        TextView pauseTitle;
        View playButtonPause;
        View pauseSettings;
        View preButtonPause;
        View nextButtonPause;
        TextView pauseDesc;
    }
    
    TrainViews trainViews = new TrainViews();
    RestViews restViews = new RestViews();
    PauseViews pauseViews = new PauseViews();
    /**
     * Comment hint for the feed, cached by checkRate after a successful query.
     */
    StSquareCommentHintResponseBean squareCommentHint;
    /**
     * Wires every button; it must run after bindViews, since each listener is set on a field that
     * bindViews fills.
     */
    private void bindClickListeners() {
        trainViews.preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPrevious();
                // The button is disabled for 500 ms after each tap so that rapid taps cannot start
                // several item changes; each playCurrent call starts a new session.
                view.setEnabled(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 500);
            }
        });
        trainViews.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNext(true);
                view.setEnabled(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 500);
            }
        });
        trainViews.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resume();

                view.setEnabled(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 500);

            }
        });
        trainViews.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPause(false, true, true);

                view.setEnabled(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 500);

            }
        });
        // Ends an endless item by hand. Passing the current sessionId makes checkSession accept
        // the call.
        trainViews.endlessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入一下个环节
                handleItemPlayFinish(sessionId);
            }
        });

        trainViews.videoEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the video area act only in landscape: an endless item is finished, a
                // running PreRead, CountDown or Playing state is paused, and any other state is
                // resumed. Before the first item is chosen getCurrentItem returns null, so
                // getEndless throws and the catch ignores the tap.
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    try {
                        if (model.getCurrentItem().getEndless() == 1) {
                            handleItemPlayFinish(sessionId);
                        } else {
                            if (state == PlayState.PreRead || state == PlayState.CountDown || state == PlayState.Playing) {
                                playPause(false, true, true);
                            } else {
                                resume();
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                view.setEnabled(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 500);
            }
        });

        trainViews.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showSettings();
            }
        });

        restViews.restPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State is set to Rest before reloadUiNow so reloadUi shows the pause button
                // instead of the play button; the countdown carries on from the remainingMs the
                // rest controller kept.
                state = PlayState.Rest;
                reloadUiNow();
                restController.startCountDown();
                startBgMusic(false);
            }
        });
        restViews.restPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling the timer keeps remainingMs, so the play button can resume the rest
                // where it stopped.
                restController.cancelTimer();
                state = PlayState.RestPause;
                reloadUiNow();
            }
        });
        restViews.restSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping rest moves on at once; playCurrent cancels the rest timer and starts a
                // new session, so the pending rest callback fails its session check.
                playNext(true);
            }
        });

        // 双击休息界面跳过休息
        restViews.restContainer.setOnClickListener(new View.OnClickListener() {
            // Each click is timed against the one before. Clicks at 1000 ms and 1150 ms are 150 ms
            // apart, under 200, so the second triggers the skip button; the first click compares
            // against 0 and never triggers.
            long lastClickTime;
            @Override
            public void onClick(View view) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime < 200) {
                    restViews.restSkipButton.callOnClick();
                }
                lastClickTime = now;
            }
        });

        // The pause overlay buttons call the same actions as the training controls, without the
        // 500 ms tap lock.
        pauseViews.nextButtonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNext(true);
            }
        });
        pauseViews.preButtonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPrevious();
            }
        });
        pauseViews.playButtonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resume();
            }
        });
        pauseViews.pauseSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettings();
            }
        });
    }

    /**
     * Looks up each group's children inside its own container. The ids totalProgressDesc and
     * totalTime appear under both trainContainer and restContainer, and this scoping keeps the two
     * pairs apart.
     */
    private void bindViews() {
        View trainContainer = findViewById(R.id.trainContainer);
        trainViews.videoContainer = (RatioLayout) trainContainer.findViewById(R.id.videoContainer);
        trainViews.progressBar = (MultiStepProgressBar) trainContainer.findViewById(R.id.progressBar);
        trainViews.videoView = (VideoView) trainContainer.findViewById(R.id.videoView);
        trainViews.preButton = trainContainer.findViewById(R.id.preButton);
        trainViews.nextButton = trainContainer.findViewById(R.id.nextButton);
        trainViews.playButton = trainContainer.findViewById(R.id.playButton);
        trainViews.pauseButton = trainContainer.findViewById(R.id.pauseButton);
        trainViews.endlessButton = trainContainer.findViewById(R.id.endlessButton);
        trainViews.titleText = (TextView) trainContainer.findViewById(R.id.structedTitle);
        trainViews.playByCountContainer = trainContainer.findViewById(R.id.playByCountContainer);
        trainViews.currentStepText = (TextView) trainContainer.findViewById(R.id.currentStep);
        trainViews.allStepsText = (TextView) trainContainer.findViewById(R.id.allSteps);
        trainViews.playByTimeContainer = trainContainer.findViewById(R.id.playByTimeContainer);
        trainViews.playLeftTimeText = (TextView) trainContainer.findViewById(R.id.playLeftTime);
        trainViews.totalTimeText = (TextView) trainContainer.findViewById(R.id.totalTime);

        trainViews.videoEvent = trainContainer.findViewById(R.id.videoEvent);
        trainViews.countDownTimeText = (TextView) trainContainer.findViewById(R.id.countDownTime);
        trainViews.totalProgressDescText = (TextView) trainContainer.findViewById(R.id.totalProgressDesc);
        trainViews.settingsButton = trainContainer.findViewById(R.id.settings);
        trainViews.infosView = trainContainer.findViewById(R.id.infos);
        trainViews.playLeftInfinity = trainContainer.findViewById(R.id.playLeftInfinity);
        trainViews.horizontalViews.leftContainer = trainContainer.findViewById(R.id.leftContainerHorizontal);
        trainViews.horizontalViews.countLeftContainer = trainContainer.findViewById(R.id.countLeftHorizontalContainer);
        trainViews.horizontalViews.countLeftCurrent = (TextView) trainContainer.findViewById(R.id.countLeftCurrentHorizontal);
        trainViews.horizontalViews.countLeftDivider = (TextView) trainContainer.findViewById(R.id.countLeftDividerHorizontal);
        trainViews.horizontalViews.countLeftTotal = (TextView) trainContainer.findViewById(R.id.countLeftTotalHorizontal);
        trainViews.horizontalViews.timeLeft = (TextView) trainContainer.findViewById(R.id.timeLeftHorizontal);
        trainViews.horizontalViews.infinityHorizontal = trainContainer.findViewById(R.id.infinityHorizontal);

        // The countdown, remaining-time and step counters use the same bold font.
        trainViews.countDownTimeText.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        trainViews.playLeftTimeText.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        trainViews.allStepsText.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        trainViews.currentStepText.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        trainViews.horizontalViews.countLeftCurrent.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        trainViews.horizontalViews.countLeftDivider.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        trainViews.horizontalViews.countLeftTotal.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        trainViews.horizontalViews.timeLeft.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));

        View restContainer = findViewById(R.id.restContainer);
        restViews.restContainer = restContainer;
        restViews.restSkipButton = restContainer.findViewById(R.id.restSkipButton);
        restViews.restPlayButton = restContainer.findViewById(R.id.restPlayButton);
        restViews.restPauseButton = restContainer.findViewById(R.id.restPauseButton);
        restViews.restTimeLeft = (TextView) restContainer.findViewById(R.id.restTimeLeft);
        restViews.nextContainer = restContainer.findViewById(R.id.nextContainer);

        restViews.nextVideoContainer = restContainer.findViewById(R.id.nextVideoContainer);
        restViews.nextVideo = (VideoView) restContainer.findViewById(R.id.nextVideo);

        restViews.nextImage = (LazyLoadingImageView) restContainer.findViewById(R.id.nextImage);
        restViews.nextPrompt = restContainer.findViewById(R.id.nextPrompt);
        restViews.nextTitleContainer = restContainer.findViewById(R.id.nextTitleContainer);
        restViews.nextTitle = (TextView) restContainer.findViewById(R.id.nextTitle);
        restViews.nextDesc = (TextView) restContainer.findViewById(R.id.nextDesc);

        // These ids are spelled "Horizental" in the layout, so the lookups must match that
        // spelling.
        restViews.nextPromptHorizontal = restContainer.findViewById(R.id.nextPromptHorizental);
        restViews.nextTitleContainerHorizontal = restContainer.findViewById(R.id.nextTitleContainerHorizental);
        restViews.nextTitleHorizontal = (TextView) restContainer.findViewById(R.id.nextTitleHorizental);
        restViews.nextDescHorizontal = (TextView) restContainer.findViewById(R.id.nextDescHorizental);

        restViews.restProgressBar = (MultiStepProgressBar) restContainer.findViewById(R.id.restProgressBar);
        restViews.restProgressDesc = (TextView) restContainer.findViewById(R.id.totalProgressDesc);
        restViews.totalTime = (TextView) restContainer.findViewById(R.id.totalTime);

        View pauseContainer = findViewById(R.id.pauseContainer);
        pauseViews.pauseContainer = pauseContainer;
        pauseViews.pauseTitle = (TextView) pauseContainer.findViewById(R.id.pauseTitle);
        pauseViews.playButtonPause = pauseContainer.findViewById(R.id.playButtonPause);
        pauseViews.preButtonPause = pauseContainer.findViewById(R.id.preButtonPause);
        pauseViews.nextButtonPause = pauseContainer.findViewById(R.id.nextButtonPause);
        pauseViews.pauseDesc = (TextView) pauseContainer.findViewById(R.id.pauseDesc);
        pauseViews.pauseSettings = pauseContainer.findViewById(R.id.pauseSettings);

    }

    FeedBean feed;
    @Override
    protected void init(final Bundle savedInstanceState) {
        // The training JSON is required; when it does not parse, the activity finishes before any
        // view is bound or timer started.
        final String structStr = savedInstanceState.getString("KEY_O_STRUCT_TRAIN");
        structuredTrain = JsonUtil.fromJsonString(structStr, StructuredTrainingBean.class);
        if (structuredTrain == null) {
            finish();
            return;
        }

        // The 900 ms fade sets the view GONE in its end listener; the posted runnable also sets it
        // GONE after 1000 ms, so it is hidden whether or not the end callback arrives.
        eventDispatcher.animate().alpha(0f).setDuration(900).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        eventDispatcher.setVisibility(View.GONE);
                    }
                });

            }
        }).start();
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eventDispatcher.setVisibility(View.GONE);
            }
        }, 1000);

        // The feed is optional; when present, the square start request is sent and checkRate later
        // uses its id.
        final String stFeedStr = savedInstanceState.getString("KEY_O_ST_FEED");
        feed = JsonUtil.fromJsonString(stFeedStr, FeedBean.class);
        if (feed != null) {
            FeedManager.getInstance().requestStartStInSquare(getContext(), feed, null);
        }

        // A stored 0 means no id. planId and planItemId are boxed and stay null then, while
        // startTrain below receives the raw values, 0 included.
        final int tmpPlanId = savedInstanceState.getInt("KEY_I_PLAN_ID", 0);
        final int tmpPlanItemId = savedInstanceState.getInt("KEY_I_PLAN_ITEM_ID", 0);
        if (tmpPlanId != 0) {
            planId = tmpPlanId;
        }
        if (tmpPlanItemId != 0) {
            planItemId = tmpPlanItemId;
        }

        try {

            // screenRatio is always the long side over the short side. In portrait on a 1080 by
            // 2340 screen x is heightPixels 2340 and y is 1080, giving about 2.167; in landscape
            // widthPixels is the long side.
            float x, y;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                x = getResources().getDisplayMetrics().widthPixels;
                y = getResources().getDisplayMetrics().heightPixels;
            } else {
                x = getResources().getDisplayMetrics().heightPixels;
                y = getResources().getDisplayMetrics().widthPixels;
            }

            screenRatio = x / y;
        } catch (Exception e) {
        }
        remainingRepeat = structuredTrain.getRepeat();



        // Views are bound before listeners and player setup, because both use the view holders.
        bindViews();
        bindClickListeners();

        trainViews.videoView.setPlayerType(PlayerType.Ijk_Hardware);
        restViews.nextVideo.setPlayerType(PlayerType.Ijk_Hardware);

        // Hides the preview image once the training video is ready, unless state is None.
        trainViews.videoView.setOnReadyListener(new IVideoView.OnReadyListener<VideoView>() {
            @Override
            public void onReady(VideoView videoView) {
                if (state != PlayState.None) {
                    findViewById(R.id.previewImageView).setVisibility(View.GONE);
                }
            }
        });

        countDownTimer = new CountDownTick(this, 3, 1, 1000);

        // Hooks here are called from the controller's timers and video completion callbacks, so
        // each one posts its UI work to the main thread.
        videoController = new VideoProgressController() {
            @Override
            void updateProgressByCount(final long count, final int remainCount) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StructuredTrainingItem item = model.getCurrentItem();
                            MovementBean bean = MovementManager.getInstance().getCachedMovement(item.getmId());

                            // For count items progress is finished reps times the seconds per rep.
                            // With count 10, 7 left and costTime 3 the bar gets (10 - 7) * 3 *
                            // 1000 = 9000 ms, and the shown step is min(10, max(0, 10 - 7 + 1)) =
                            // 4.
                            updateProgressBar((count - remainCount) * bean.getCostTime() * 1000);

                            trainViews.allStepsText.setText(String.valueOf(count));
                            int step = (int) Math.min(count, Math.max(0, count - remainCount + 1));
                            trainViews.currentStepText.setText(String.valueOf(step));

                            trainViews.horizontalViews.countLeftTotal.setText(trainViews.allStepsText.getText());
                            trainViews.horizontalViews.countLeftCurrent.setText(trainViews.currentStepText.getText());


                            StConfig config = MovementManager.getInstance().getConfig();
                            // Texts are updated even with counting sounds off; only the spoken
                            // number is skipped.
                            if (config.getCountMusic().getOn() != 1) {
                                return;
                            }

                            // Speaks the current rep number with no delay.
                            playAudioNum(getContext(), step, 0, null);
                        } catch (Exception e) {
                        }
                    }
                });

            }

            // Long-count items use the same display and spoken step as count items.
            @Override
            void updateProgressByCountLongTime(final long count, final int remainCount) {
                updateProgressByCount(count, remainCount);
            }

            @Override
            void updateProgressByTime(final long totalTime, final long timeLeft) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For timed items progress is elapsed time. With a 30 s item and 12000 ms
                        // left the bar is at 18000 ms.
                        updateProgressBar(totalTime - timeLeft);
                        trainViews.playLeftTimeText.setText(TimeUtils.timeDuration4(timeLeft));

                        trainViews.horizontalViews.timeLeft.setText(trainViews.playLeftTimeText.getText());


                        StConfig config = MovementManager.getInstance().getConfig();
                        if (config.getCountMusic().getOn() != 1) {
                            return;
                        }
                        // The equality checks work because remainingMillis starts at whole seconds
                        // and drops by exactly 1000 per tick. Above 7 s each tick beeps; at 7 s a
                        // longer clip plays after 600 ms; at 5 to 1 s the numbers are spoken; at 6
                        // s and 0 nothing plays.
                        if (timeLeft == 7000) {
                            playAudio(getContext(), AudioUtil.AudioClip.LAST_FIVE_MINUTES, 600, null);
                        } else if (timeLeft == 5000) {
                            playAudio(getContext(), AudioUtil.AudioClip._5, 0, null);
                        } else if (timeLeft == 4000) {
                            playAudio(getContext(), AudioUtil.AudioClip._4, 0, null);
                        } else if (timeLeft == 3000) {
                            playAudio(getContext(), AudioUtil.AudioClip._3, 0, null);
                        } else if (timeLeft == 2000) {
                            playAudio(getContext(), AudioUtil.AudioClip._2, 0, null);
                        } else if (timeLeft == 1000) {
                            playAudio(getContext(), AudioUtil.AudioClip._1, 0, null);
                        } else if (timeLeft > 7000) {
                            playAudio(getContext(), AudioUtil.AudioClip.DI, 0, null);
                        }
                    }
                });

            }

            // Endless items have no end point, so their progress is held at 0.
            @Override
            void onEndlessTick() {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressBar(0);
                    }
                });

            }
        };
        restController = new RestProgressController() {
            @Override
            void updateProgress(final long timeLeft) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The rest timer steps by 1000 ms from a whole-second span, so exact
                        // matches fire. At 4 s left READY plays, at 3, 2 and 1 s a beep plays, and
                        // at 0 nothing plays.
                        restViews.restTimeLeft.setText(TimeUtils.timeDuration4(timeLeft));

                        if (timeLeft == 4000) {
                            playAudio(getContext(), AudioUtil.AudioClip.READY, 0, null);
                        } else if (timeLeft >= 1000 && timeLeft < 4000) {
                            playAudio(getContext(), AudioUtil.AudioClip.DI, 0, null);
                        }
                    }
                });
            }
        };

        // reset leaves index at -1, so the reload below finds no current item and blanks the
        // training UI until playNext moves to the first item.
        model.reset(structuredTrain);
        reloadUiNow();

        // Keeps at least 300 ms between init and the first playNext. If the movements are already
        // cached and the callback runs after 40 ms, playNext is posted with a 260 ms delay; after
        // 300 ms it runs at once.
        final long startTime = System.currentTimeMillis();
        checkData(new Runnable() {
            @Override
            public void run() {
                // Both progress bars receive the per-item step lengths before playback, so that
                // setProgress(index, millis) can place the current item.
                List<Long> list = MovementManager.getInstance().getTrainStepTimes(structuredTrain);
                trainViews.progressBar.setStepMax(list);
                restViews.restProgressBar.setStepMax(list);

                final long now = System.currentTimeMillis();
                if (now - startTime <= 300) {
                    MainThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            playNext(false);
                        }
                    }, 300 - (now - startTime));
                } else {
                    playNext(false);
                }

                // 开始训练
                MovementManager.getInstance().startTrain(getContext(), structuredTrain.getId(), tmpPlanId, tmpPlanItemId, null);

            }
        });

        // Fetches the comment hint early when a feed was given; the null callback means nothing
        // waits on it.
        checkRate(null);
    }

    @Override
    protected void lockPortrait() {
        // Replaces the base portrait lock with sensor rotation, so the layout switches between
        // portrait and landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Each delayed callback captures sessionId when it is scheduled; playCurrent, resumeCountDown,
     * resume and most playPause calls raise it, so older callbacks get false here and stop. It
     * also returns false while the activity is finishing.
     */
    final boolean checkSession(long tick) {
        if (isFinishing()) {
            return false;
        }
        return sessionId == tick;
    }

    /**
     * The model for the helper classes of this package (BaseActivity.model is protected).
     */
    final StructedPlanModel planModel() {
        return model;
    }

    /**
     * Session counter; it only ever goes up.
     */
    long sessionId = 0;
    /**
     * Runs when an item's intro ends. With the countdown turned off it plays GO and starts the
     * item 500 ms later, checking the session again at that time. Otherwise the countdown timer is
     * bound to this tick and started from 3.
     */
    public void countDownStart(final long tick) {
        if (!checkSession(tick)) {
            return;
        }
        countDownTimer.stop();
        state = PlayState.CountDown;
        setupCurrentItem();

        if (MovementManager.getInstance().getConfig().getCountDown() != 1) {
            playAudio(getContext(), AudioUtil.AudioClip.GO, 0, null);
            hideCountDownText();
            reloadUiNow();

            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!checkSession(tick)) {
                        return;
                    }

                    playCurrentImpl(tick);
                }
            }, 500);
            return;

        }
        countDownTimer.setSession(tick);
        countDownTimer.start(3);
    }

    public void resumeCountDown() {
        // Passing sessionId itself only fails while finishing; the check blocks a resume on a
        // closing activity.
        if (!checkSession(sessionId)) {
            return;
        }
        state = PlayState.CountDown;
        setupCurrentItem();
        reloadUiNow();

        // A new session is opened so callbacks from the paused countdown are dropped, and the
        // timer is rebound to it through scheduleTicks rather than a restart from 3.
        sessionId++;
        countDownTimer.setSession(sessionId);
        countDownTimer.scheduleTicks();
    }

    final void hideCountDownText() {
        trainViews.countDownTimeText.setVisibility(View.GONE);
    }

    /**
     * Resets the controller's remaining count and time to the item's full values before the UI
     * reload, so a fresh item shows its start. With count 12 the shown step is min(12, max(0, 12 -
     * 12 + 1)) = 1.
     */
    private void prepareCurrentItem() {
        setupCurrentItem();
        StructuredTrainingItem item = model.getCurrentItem();
        if (item != null) {
            videoController.remainingCount = item.getCount();
            videoController.remainingMillis = item.getTime() * 1000L;
        }
    }

    /**
     * Loads the current item's video to loop on its own before counting starts and sets up the
     * countdown text. It expects a current item, since it calls getmId on it directly.
     */
    private void setupCurrentItem() {
        StructuredTrainingItem item = model.getCurrentItem();
        trainViews.videoView.setOnCompleteListener(new IVideoView.OnCompleteListener<VideoView>() {
            @Override
            public void onComplete(VideoView videoView) {
                if (isFinishing()) {
                    return;
                }
                trainViews.videoView.seekTo(0);
                trainViews.videoView.start();
            }
        });


        // 准备数据

        playVideo(trainViews.videoView, MovementManager.getInstance().getCachedMovement(item.getmId()), true);
        // With the countdown setting on, the text starts at 3, matching countDownTimer.start(3).
        StConfig config = MovementManager.getInstance().getConfig();
        if (config.getCountDown() != 1) {
            trainViews.countDownTimeText.setVisibility(View.GONE);
        } else {
            trainViews.countDownTimeText.setVisibility(View.VISIBLE);
            // 设置初始值
            trainViews.countDownTimeText.setText("3");
        }
        // Any rest or pause overlay still showing is removed when an item is set up.
        hideRestOverlay();
        hidePauseOverlay();

    }

    /**
     * Refreshes the trained-time texts every 250 ms on the main thread. Any previous task is
     * cancelled first, so repeated onStart calls do not stack timers.
     */
    private void startUpdateTimer() {
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        updateTimer = new ScheduledTask() {
            @Override
            public void execute() {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUpdate();

                    }
                });

            }
        };
        TaskScheduler.schedule(updateTimer, 0, 250);
    }

    ScheduledTask updateTimer;
    /**
     * Both bars get the same item index and millisecond offset, so the bar on the rest overlay
     * matches the training bar.
     */
    private void updateProgressBar(long currentMili) {
        int index = model.getIndex();
        trainViews.progressBar.setProgress(index, currentMili);
        restViews.restProgressBar.setProgress(index, currentMili);

    }

    private void pauseBgMusic() {

        if (bgMusicPlayer != null) {
            bgMusicPlayer.pause();
        }
    }

    /**
     * Hides the pause overlay at once, with no fade.
     */
    final void hidePauseOverlay() {
        if (pauseViews.pauseContainer.getVisibility() != View.GONE) {
            pauseViews.pauseContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the rest overlay to alpha 0 and sets it and the next-item video GONE at the end; an
     * overlay that is already GONE is not animated again.
     */
    private void hideRestOverlay() {
        if (restViews.restContainer.getVisibility() != View.GONE) {
            ObjectAnimator ani = ObjectAnimator.ofFloat(restViews.restContainer, "alpha", 0);
            ani.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    try {
                        restViews.restContainer.setVisibility(View.GONE);
                        restViews.nextVideo.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
            ani.start();
        }
    }


    private void stopUpdateTimer() {
        if (updateTimer != null) {
            updateTimer.cancel();
        }
    }

    /**
     * Sets the video ratio first, then shows the landscape-only views and hides the portrait-only
     * ones, or the reverse. Ids that are not found are skipped.
     */
    private void updateLayoutForOrientation() {
        int o = getResources().getConfiguration().orientation;

        updateVideoRatio();

        int[] landscapeIds = new int[] {R.id.nextPromptHorizental, R.id.nextTitleContainerHorizental, R.id.trainHorizontalContainer};
        int[] portraitIds = new int[] {R.id.nextPrompt, R.id.nextTitleContainer, R.id.close, R.id.settings, R.id.totalProgressDesc, R.id.totalTime};

        for (int id : landscapeIds) {
            View view = findViewById(id);
            if (view != null) {
                view.setVisibility(o == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);
            }
        }

        for (int id : portraitIds) {
            View view = findViewById(id);
            if (view != null) {
                view.setVisibility(o == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
            }
        }

    }

    /**
     * Background music player, created on demand by startBgMusic for the path in bgMusicPath and
     * released in onDestroy.
     */
    MediaPlayer bgMusicPlayer;
    String bgMusicPath; float lastBgVolume;
    /**
     * Starts background music when it is turned on. Volume is a 0 to 100 setting scaled to 0 to 1,
     * so 60 gives 0.6. With rePlay the track restarts from 0; otherwise a player already playing
     * is left alone. Any exception ends the call silently.
     */
    private void startBgMusic(boolean rePlay) {
        try {
            StConfig config = MovementManager.getInstance().getConfig();
            if (config.getBgMusic().getOn() != 1) {
                return;
            }

            float volume = config.getBgMusic().getVolume() / 100f;
            if (bgMusicPlayer != null && volume != lastBgVolume) {
                bgMusicPlayer.setVolume(volume, volume);
            }
            String defaultMusicPath = MovementManager.getInstance().getDefaultMusicPath(getContext());
            // When the default music path has changed, the old player is released so a new one is
            // built for the new file below.
            if (bgMusicPath != null && !bgMusicPath.equals(defaultMusicPath)) {
                bgMusicPath = null;
                if (bgMusicPlayer != null) {
                    bgMusicPlayer.release();
                    bgMusicPlayer = null;
                }
            }
            bgMusicPath = defaultMusicPath;

            if (bgMusicPlayer != null && bgMusicPlayer.isPlaying() && !rePlay) {
                // 还在播放
                return;
            }

            // A new player loops by seeking to 0 and restarting on completion, unless the activity
            // is finishing.
            if (bgMusicPlayer == null) {
                bgMusicPlayer = AudioUtil.getAudioPlayer(getContext(), bgMusicPath);
                bgMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (isFinishing()) {
                            return;
                        }

                        // 从头开始播放
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                    }

                });

                bgMusicPlayer.setVolume(volume, volume);
            }
            if (rePlay) {
                bgMusicPlayer.seekTo(0);
            }
            bgMusicPlayer.start();

        } catch (Exception e) {
        }


    }

    /**
     * Plays music at half the set volume; with a setting of 80 the player gets 0.4.
     */
    final void applyDimBgVolume() {
        if (bgMusicPlayer != null) {
            StConfig config = MovementManager.getInstance().getConfig();

            float volume = config.getBgMusic().getVolume() * 0.5f / 100f;
            bgMusicPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Restores the full set volume; playCurrentImpl calls this when an item starts.
     */
    private void applyBgVolume() {
        if (bgMusicPlayer != null) {
            StConfig config = MovementManager.getInstance().getConfig();

            float volume = config.getBgMusic().getVolume() * 1f / 100f;
            bgMusicPlayer.setVolume(volume, volume);
        }
    }

    /**
     * During Rest the video container is set to width 0 with ratio 1000f. In landscape it fills
     * the width using the long-over-short ratio of the content view, for example 2340 by 1080
     * giving about 2.167; the old screenRatio stays when the view is not yet measured. In portrait
     * it uses 16:9. When the ratio is already right, only a new layout pass is requested.
     */
    final void updateVideoRatio() {
        if (state == PlayState.Rest) {
            if (trainViews.videoContainer.getWhRatio() != 1000f) {

                trainViews.videoContainer.getLayoutParams().width = 0;
                trainViews.videoContainer.requestLayout();
                trainViews.videoContainer.setWhRatio(1000f);
                trainViews.videoView.requestLayout();
            } else {
                trainViews.videoContainer.requestLayout();
                trainViews.videoView.requestLayout();
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                try {
                    View root = findViewById(android.R.id.content);
                    int w = root.getWidth(), h = root.getHeight();
                    int x = Math.max(w, h), y = Math.min(w, h);

                    if (x > 0 && y > 0) {
                        screenRatio = x * 1f / y;
                    }
                } catch (Exception e) {
                    ViewUtil.printError("screenSize", e);

                }


                if (trainViews.videoContainer.getWhRatio() != screenRatio) {
                    trainViews.videoContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    trainViews.videoContainer.requestLayout();
                    trainViews.videoContainer.setWhRatio(screenRatio);
                    trainViews.videoView.requestLayout();
                } else {
                    trainViews.videoContainer.requestLayout();
                    trainViews.videoView.requestLayout();
                }

            } else {
                if (trainViews.videoContainer.getWhRatio() != defaultRatio) {
                    trainViews.videoContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    trainViews.videoContainer.requestLayout();
                    trainViews.videoContainer.setWhRatio(defaultRatio);
                    trainViews.videoView.requestLayout();
                } else {
                    trainViews.videoContainer.requestLayout();
                    trainViews.videoView.requestLayout();
                }
            }
        }

        // The next-item preview box is 120 by 75 dp in landscape and 200 by 112 dp in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            restViews.nextVideoContainer.getLayoutParams().width = ViewUtil.dipToPx(getContext(), 120);
            restViews.nextVideoContainer.getLayoutParams().height = ViewUtil.dipToPx(getContext(), 75);
            restViews.nextVideoContainer.requestLayout();
        } else {
            restViews.nextVideoContainer.getLayoutParams().width = ViewUtil.dipToPx(getContext(), 200);
            restViews.nextVideoContainer.getLayoutParams().height = ViewUtil.dipToPx(getContext(), 112);
            restViews.nextVideoContainer.requestLayout();
        }

    }

    /**
     * Runs the callback on the main thread once every item's movement is cached. If any is
     * missing, all movements are queried behind a loading view; on failure a network error is
     * shown and the callback never runs, so training does not start. An empty item list counts as
     * fully cached.
     */
    private void checkData(final Runnable callback) {
        boolean missing = false;
        for (StructuredTrainingItem item : structuredTrain.getContentObj()) {
            if (MovementManager.getInstance().getCachedMovement(item.getmId()) == null) {
                missing = true;
                break;
            }
        }

        if (missing) {
            showDefaultLoading();
            MovementManager.getInstance().queryMovements(getContext(), new ActionTask.ResultCallback<GetMovementsResponsebean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GetMovementsResponsebean result) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(result)) {
                        MainThreadUtil.runOnUiThread(callback);
                    } else {
                        ViewUtil.showNetworkError(getContext(), result);
                    }
                }
            });
        } else {
            MainThreadUtil.runOnUiThread(callback);
        }
    }

    /**
     * Rebuilds every view from the model and the state field. The next-item part is filled from
     * peekNext, and the training part from the current item and its cached movement.
     */
    @Override
    protected void reloadUi(StructedPlanModel model) {
        StructuredTrainingItem nextItem = model.peekNext();

        if (nextItem == null) {
            restViews.nextContainer.setVisibility(View.GONE);
        } else {
            restViews.nextContainer.setVisibility(View.VISIBLE);
            MovementBean nextBean = MovementManager.getInstance().getCachedMovement(nextItem.getmId());
            restViews.nextTitle.setText(nextBean != null ? nextBean.getTitle() : null);
            restViews.nextDesc.setText(nextBean != null ? nextBean.getInstrument() : null);
            restViews.nextImage.setImageIdMedium(nextBean != null ? nextBean.getPhoto() : null);

            restViews.nextTitleHorizontal.setText(restViews.nextTitle.getText());
            restViews.nextDescHorizontal.setText(restViews.nextDesc.getText());

            // The rest play and pause buttons swap on RestPause; they are updated only when a next
            // item exists.
            if (state == PlayState.RestPause) {
                restViews.restPauseButton.setVisibility(View.INVISIBLE);
                restViews.restPlayButton.setVisibility(View.VISIBLE);
            } else {
                restViews.restPauseButton.setVisibility(View.VISIBLE);
                restViews.restPlayButton.setVisibility(View.INVISIBLE);
            }
        }

        StructuredTrainingItem item = model.getCurrentItem();
        MovementBean bean = item != null ? MovementManager.getInstance().getCachedMovement(item.getmId()) : null;
        // Without a current item or cached movement the training views are blanked, except in
        // SubFinish, where only the navigation and play buttons are set.
        if (item == null || bean == null) {
            if (this.state == PlayState.SubFinish) {
                trainViews.nextButton.setVisibility(model.hasNext() ? View.VISIBLE : View.INVISIBLE);
                trainViews.preButton.setVisibility(model.index == 0 ? View.INVISIBLE : View.VISIBLE);

                trainViews.playButton.setVisibility(View.VISIBLE);
                trainViews.pauseButton.setVisibility(View.GONE);
                trainViews.endlessButton.setVisibility(View.GONE);
            } else {
                trainViews.titleText.setText(null);
                trainViews.nextButton.setVisibility(View.INVISIBLE);
                trainViews.preButton.setVisibility(View.INVISIBLE);
                trainViews.playByCountContainer.setVisibility(View.INVISIBLE);
                trainViews.playByTimeContainer.setVisibility(View.INVISIBLE);
                trainViews.playLeftInfinity.setVisibility(View.INVISIBLE);
                trainViews.progressBar.setProgress(0, 0);
                trainViews.totalTimeText.setText(null);

                trainViews.horizontalViews.leftContainer.setVisibility(View.GONE);

                pauseViews.pauseDesc.setText(null);
                pauseViews.nextButtonPause.setVisibility(View.INVISIBLE);
                pauseViews.preButtonPause.setVisibility(View.INVISIBLE);

                restViews.restProgressBar.setProgress(0, 0);

            }
        } else {
            int count = model.getCount();
            int index = model.getIndex();

            trainViews.titleText.setText(bean.getTitle());

            // Types 2 and 3 are shown as rep counts and type 1 as a time countdown; other types
            // fall through with no counter changes.
            switch (bean.getType()) {
                case 2:
                case 3:
                    if (item.getEndless() == 1) {
                        trainViews.playLeftInfinity.setVisibility(View.VISIBLE);
                        trainViews.playByCountContainer.setVisibility(View.INVISIBLE);
                        trainViews.playByTimeContainer.setVisibility(View.INVISIBLE);
                    } else {
                        trainViews.playLeftInfinity.setVisibility(View.INVISIBLE);
                        trainViews.playByCountContainer.setVisibility(View.VISIBLE);
                        trainViews.playByTimeContainer.setVisibility(View.INVISIBLE);
                    }
                    trainViews.allStepsText.setText(String.valueOf(item.getCount()));

                    trainViews.currentStepText.setText(String.valueOf(Math.min(item.getCount(), Math.max(0, item.getCount() - videoController.remainingCount + 1))));

                    trainViews.horizontalViews.infinityHorizontal.setVisibility(trainViews.playLeftInfinity.getVisibility());
                    trainViews.horizontalViews.countLeftContainer.setVisibility(trainViews.playByCountContainer.getVisibility());
                    trainViews.horizontalViews.timeLeft.setVisibility(trainViews.playByTimeContainer.getVisibility());

                    trainViews.horizontalViews.countLeftTotal.setText(trainViews.allStepsText.getText());
                    trainViews.horizontalViews.countLeftCurrent.setText(trainViews.currentStepText.getText());

                    if (item.getEndless() == 1) {
                        updateProgressBar(0);
                    } else {
                        // Progress equals finished reps times rep length; with count 8, 8 left and
                        // costTime 4 the bar is at 0 ms.
                        updateProgressBar((item.getCount() - videoController.remainingCount) * bean.getCostTime() * 1000L);
                    }

                    break;
                case 1:
                    if (item.getEndless() == 1) {
                        trainViews.playLeftInfinity.setVisibility(View.VISIBLE);
                        trainViews.playByCountContainer.setVisibility(View.INVISIBLE);
                        trainViews.playByTimeContainer.setVisibility(View.INVISIBLE);

                    } else {
                        trainViews.playLeftInfinity.setVisibility(View.INVISIBLE);
                        trainViews.playByCountContainer.setVisibility(View.INVISIBLE);
                        trainViews.playByTimeContainer.setVisibility(View.VISIBLE);

                    }

                    trainViews.playLeftTimeText.setText(TimeUtils.timeDuration4(videoController.remainingMillis));

                    trainViews.horizontalViews.infinityHorizontal.setVisibility(trainViews.playLeftInfinity.getVisibility());
                    trainViews.horizontalViews.countLeftContainer.setVisibility(trainViews.playByCountContainer.getVisibility());
                    trainViews.horizontalViews.timeLeft.setVisibility(trainViews.playByTimeContainer.getVisibility());

                    trainViews.horizontalViews.timeLeft.setText(trainViews.playLeftTimeText.getText());

                    if (item.getEndless() == 1) {
                        updateProgressBar(0);
                    } else {
                        // Progress is elapsed time; a 45 s item with 45000 ms left shows 0 ms.
                        updateProgressBar(item.getTime() * 1000L - videoController.remainingMillis);
                    }

                    break;
            }

            trainViews.preButton.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
            // Next is hidden only on the last item of the last round. On the last item with rounds
            // left it stays visible, because playNext then starts the next round.
            trainViews.nextButton.setVisibility(remainingRepeat <= 1 && index >= count - 1 ? View.INVISIBLE : View.VISIBLE);

            final MovementBean movement = bean;
            // The round number shown is repeat minus rounds left plus one, never below 1. With
            // repeat 3 and 1 round left it shows round 3 of 3.
            int currentRepeatIndex = Math.max(structuredTrain.getRepeat() - remainingRepeat + 1, 1);
            trainViews.totalProgressDescText.setText("当前第" +   currentRepeatIndex + "轮" + "，" + "共" + structuredTrain.getRepeat() + "轮");
            restViews.restProgressDesc.setText("当前第" +   currentRepeatIndex + "轮" + "，" + "共" + structuredTrain.getRepeat() + "轮");

            restViews.restTimeLeft.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));

            restViews.restSkipButton.setVisibility(remainingRepeat <= 1 && index >= count - 1 ? View.GONE : View.VISIBLE);

            pauseViews.pauseDesc.setText(bean.getTitle());
            pauseViews.preButtonPause.setVisibility(trainViews.preButton.getVisibility());
            pauseViews.nextButtonPause.setVisibility(trainViews.nextButton.getVisibility());

            // Tapping the title or info opens the movement detail for the current movement;
            // returnFromDetail makes onStart resume playback on return. The listeners are set
            // again on each reload so they hold the current movement.
            trainViews.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnFromDetail = true;
                    FlowUtil.startMovementDetail(getHostInterface(), movement);
                }
            });
            trainViews.infosView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnFromDetail = true;
                    FlowUtil.startMovementDetail(getHostInterface(), movement);
                }
            });

            // Paused and SubFinish states show the play button; every other state shows pause, or
            // the endless button for an endless item.
            switch (state) {
                case Pause: // 手动暂停
                case CountDownPause:
                case SubFinish: // 到达一组结束
                    trainViews.playButton.setVisibility(View.VISIBLE);
                    trainViews.pauseButton.setVisibility(View.GONE);
                    trainViews.endlessButton.setVisibility(View.GONE);

                    trainViews.horizontalViews.leftContainer.setVisibility(View.GONE);
                    break;
                default:
                    trainViews.playButton.setVisibility(View.GONE);
                    if (item.getEndless() == 1) {
                        trainViews.pauseButton.setVisibility(View.GONE);
                        trainViews.endlessButton.setVisibility(View.VISIBLE);
                    } else {
                        trainViews.pauseButton.setVisibility(View.VISIBLE);
                        trainViews.endlessButton.setVisibility(View.GONE);
                    }

                    trainViews.horizontalViews.leftContainer.setVisibility(View.VISIBLE);
                    break;
            }

            // Orientation layout is left alone while resting; onUpdate refreshes the time texts
            // now instead of waiting for the next 250 ms tick.
            if (state != PlayState.Rest) {
                updateLayoutForOrientation();
            }
            onUpdate();

        }
    }

    /**
     * Current playback phase. It starts null and is first set to PreRead by playCurrent.
     */
    PlayState state;
    Integer planId, planItemId;
    @Override
    protected StructedPlanModel onCreateModel(Bundle savedInstanceState) {
        return new StructedPlanModel();
    }

    /**
     * Play position within the item list. index is -1 before the first item and runs up to count -
     * 1. From -1, hasNext is true whenever there are items, so the first moveNext lands on 0. With
     * an empty list count is 0 and nothing ever plays.
     */
    static class StructedPlanModel extends ModelNotifier {
        List<StructuredTrainingItem> items = new ArrayList<>();
        int index;
        int count;
        int stepOffset;

        public int getCount(){
            return count;
        }

        public StructuredTrainingItem getCurrentItem() {
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        public int getIndex() {
            return index;
        }

        public boolean hasNext() {
            return index < count - 1;
        }

        public boolean hasPrevious() {
            return index > 0;
        }

        public StructuredTrainingItem moveNext() {
            if (hasNext()) {
                index ++;
                stepOffset = 0;
                return items.get(index);
            } else {
                return null;
            }
        }

        public StructuredTrainingItem movePrevious() {
            if (index > 0) {
                index--;
                stepOffset = 0;
                return items.get(index);
            }

            return null;
        }

        public StructuredTrainingItem peekNext() {
            if (hasNext()) {
                return items.get(index + 1);
            } else {
                return null;
            }
        }

        public void reset(StructuredTrainingBean bean) {
            items.clear();
            if (bean != null) {
                items.addAll(bean.getContentObj());
            }
            this.count = items.size();
            this.index = -1;

        }

        /**
         * Clamps the index to [-1, count]; with count 4, setStep(9) gives 4, for which
         * getCurrentItem returns null.
         */
        public void setStep(int index) {
            this.index = Math.min(Math.max(index, -1), getCount());
        }

    }

    /**
     * screenRatio is long side over short side for the landscape video; defaultRatio is used in
     * portrait.
     */
    float screenRatio = 16f/9f, defaultRatio = 16f/9f;
    /**
     * Counts one item and reports when it is done. Type 2 counts one rep each time the video clip
     * ends. Type 3 counts one rep every costTime seconds while the clip loops. Type 1 counts down
     * whole seconds. kcalBurned adds kcalPerSec for each counted second or rep, and finishCallback
     * runs once the count or time runs out.
     */
    abstract static class VideoProgressController {
        StructuredTrainingItem item;
        MovementBean movement;
        ScheduledTask countTimer;
        ScheduledTask longCountTimer;
        BigDecimal kcalBurned = new BigDecimal(0);

        ScheduledTask updateTimer;
        long elapsedMillis;
        VideoView videoView;
        boolean playing;

        int remainingCount = 0;
        long remainingMillis;
        VideoCompletionHandler completionHandler;
        Runnable finishCallback;

        /**
         * Cancels the update, count and long-count timers together, so switching type or pausing
         * leaves none running.
         */
        private void cancelTimers() {
            if (updateTimer != null) {
                updateTimer.cancel();
            }
            if (countTimer != null) {
                countTimer.cancel();
            }
            if (longCountTimer != null) {
                longCountTimer.cancel();
            }
        }

        void cancelUpdateTimer() {
            if (updateTimer != null) {
                updateTimer.cancel();
            }
        }

        /**
         * Starts an item from its full count and time. The movement must already be cached, since
         * startByType reads its type; checkData ensures that before the first item.
         */
        public void play(VideoView videoView, StructuredTrainingItem item, Runnable callback) {
            this.videoView = videoView;
            this.item = item;
            this.movement = MovementManager.getInstance().getCachedMovement(item.getmId());
            this.finishCallback = callback;

            this.remainingMillis = item.getTime() * 1000L;
            this.remainingCount = item.getCount();
            startByType();
            playVideoFromStart();
        }

        /**
         * Starts the timers for the movement type. An unknown type starts none, so the item never
         * finishes by itself.
         */
        private void startByType() {
            switch (movement.getType()) {
                case 2:
                    startCountVideoTimer();
                    break;
                case 3:
                    startLongCountTimer();
                    break;
                case 1:
                    startTimeTimer();
                    break;

            }
        }

        /**
         * Restarts the type timers without resetting remainingCount or remainingMillis, so
         * counting continues from the paused position.
         */
        public boolean resume() {
            if (item == null || videoView == null) {
                return false;
            }

            // 重新开始计时
            startByType();
            videoView.start();
            return true;
        }

        public  void pause() {
            if (videoView == null) {
                return;
            }
            // The completion listener is removed along with the timers, so a clip ending during a
            // pause is not counted as a rep.
            cancelTimers();
            if (completionHandler != null) {
                completionHandler.cancel();
                completionHandler = null;
            }
            videoView.pause();
            videoView.setOnCompleteListener(null);
        }

        private void startCountVideoTimer() {
            cancelTimers();

            // Adds wall time to elapsedMillis every 200 ms. The cancel override runs execute once
            // on the first cancel, so the last partial interval is counted too.
            TaskScheduler.schedule(countTimer = new ScheduledTask() {
                long lastTime = System.currentTimeMillis();
                boolean ranOnce;

                @Override
                public boolean cancel() {
                    if (!ranOnce) {
                        ranOnce = true;
                        execute();
                    }
                    return super.cancel();
                }

                @Override
                public void execute() {
                    long now = System.currentTimeMillis();
                    long passed = now - lastTime;
                    lastTime = now;

                    elapsedMillis += passed;
                }
            }, 0, 200);

            videoView.setOnCompleteListener(new IVideoView.OnCompleteListener<VideoView>() {
                @Override
                public void onComplete(VideoView videoView) {
                    // A detached view or a finishing activity drops the listener instead of
                    // counting.
                    if (videoView == null || videoView.getContext() == null || ((Activity) videoView.getContext()).isFinishing()) {
                        videoView.setOnCompleteListener(null);
                        return;
                    }
                    // Each finished clip adds one rep of calories: kcalPerSec 0.2 times costTime 3
                    // adds 0.6.
                    kcalBurned = kcalBurned.add(movement.getKcalPerSec().multiply(new BigDecimal(movement.getCostTime())));
                    // With count 3 the first clip end takes remainingCount from 3 to 2, the second
                    // from 2 to 1, and the third finishes, so exactly three clips play.
                    if (item.getEndless() == 1) {
                        // 复位继续播放
                        videoView.seekTo(0);
                        videoView.start();
                        onEndlessTick();

                    } else if (remainingCount > 1) {
                        // 复位继续播放
                        remainingCount--;
                        videoView.seekTo(0);
                        videoView.start();
                        updateProgressByCount(item.getCount(), remainingCount);

                    } else {
                        // The listener is cleared before the callback runs, so a late clip end
                        // cannot finish the item a second time.
                        remainingCount = 0;
                        if (finishCallback != null) {
                            // 步骤结束了
                            videoView.setOnCompleteListener(null);
                            finishCallback.run();
                            countTimer.cancel();
                            playing = false;
                        }
                    }
                }
            });
            // Reports the starting state at once, before the first clip ends.
            if (item.getEndless() == 1) {
                onEndlessTick();
            } else {
                updateProgressByCount(item.getCount(), remainingCount);
            }


        }

        /**
         * Counts reps on a timer with period costTime seconds, first firing after one period,
         * while the video loops on its own. With costTime 5 and count 4 the ticks at 5, 10 and 15
         * s take the count to 1 and the tick at 20 s finishes, so the item lasts count times
         * costTime.
         */
        private void startLongCountTimer() {
            cancelTimers();

            TaskScheduler.schedule(countTimer = new ScheduledTask() {
                long lastTime = System.currentTimeMillis();
                boolean ranOnce;

                @Override
                public boolean cancel() {
                    if (!ranOnce) {
                        ranOnce = true;
                        execute();
                    }
                    return super.cancel();
                }

                @Override
                public void execute() {
                    long now = System.currentTimeMillis();
                    long passed = now - lastTime;
                    lastTime = now;

                    elapsedMillis += passed;
                }
            }, 0, 200);

            TaskScheduler.schedule(longCountTimer = new ScheduledTask() {
                @Override
                public void execute() {
                    kcalBurned = kcalBurned.add(movement.getKcalPerSec().multiply(new BigDecimal(movement.getCostTime())));
                    if (item.getEndless() == 1) {
                        onEndlessTick();

                    } else if (remainingCount > 1) {
                        remainingCount--;
                        updateProgressByCountLongTime(item.getCount(), remainingCount);
                    } else {
                        // Stops both its own timer and the elapsed-time timer and detaches the
                        // video listener before running the finish callback.
                        this.cancel();
                        remainingCount = 0;
                        countTimer.cancel();
                        videoView.setOnCompleteListener(null);
                        playing = false;
                        if (finishCallback != null) {
                            finishCallback.run();
                        }
                    }
                }

            }, movement.getCostTime() * 1000L, movement.getCostTime() * 1000L);


            // For long-count items the video only loops; the timer, not clip ends, counts reps.
            videoView.setOnCompleteListener(new IVideoView.OnCompleteListener<VideoView>() {
                @Override
                public void onComplete(VideoView videoView) {
                    if (videoView == null || videoView.getContext() == null || ((Activity) videoView.getContext()).isFinishing()) {
                        videoView.setOnCompleteListener(null);
                        return;
                    }
                    videoView.seekTo(0);
                    videoView.start();
                }
            });
            if (item.getEndless() == 1) {
                onEndlessTick();
            } else {
                updateProgressByCountLongTime(item.getCount(), remainingCount);
            }


        }

        /**
         * Counts down in whole seconds, first firing after 1 s. A 30 s item starts at 30000 ms and
         * finishes on the 30th tick. Endless items add time and calories but never count down.
         */
        private void startTimeTimer() {
            cancelTimers();
            updateTimer = new ScheduledTask() {
                @Override
                public void execute() {
                    if (videoView == null || videoView.getContext() == null || ((Activity) videoView.getContext()).isFinishing()) {
                        this.cancel();
                        return;
                    }
                    elapsedMillis += 1000;
                    if (item.getEndless() == 1) {
                        kcalBurned = kcalBurned.add(movement.getKcalPerSec().multiply(new BigDecimal(1)));

                        onEndlessTick();

                    } else {
                        remainingMillis -= 1000;
                        kcalBurned = kcalBurned.add(movement.getKcalPerSec().multiply(new BigDecimal(1)));

                        // Finished is taken before the clamp, so a remainder that goes below zero
                        // still finishes, and the display never shows a negative time.
                        boolean finished = remainingMillis <= 0;
                        remainingMillis = remainingMillis < 0 ? 0 : remainingMillis;
                        updateProgressByTime(item.getTime() * 1000L, remainingMillis);
                        if (finished) {
                            if (finishCallback != null) {
                                this.cancel();
                                videoView.setOnCompleteListener(null);
                                finishCallback.run();
                                playing = false;
                            }
                        }
                    }
                }
            };
            videoView.setOnCompleteListener(new IVideoView.OnCompleteListener<VideoView>() {
                @Override
                public void onComplete(VideoView videoView) {
                    videoView.seekTo(0);
                    videoView.start();
                }
            });

            // The timer is scheduled after the loop listener is set, and the starting state is
            // reported right away.
            TaskScheduler.schedule(updateTimer, 1000, 1000);
            if (item.getEndless() == 1) {
                onEndlessTick();
            } else {
                updateProgressByTime(item.getTime() * 1000L, remainingMillis);
            }


        }

        /**
         * Lets the activity replace the finish action when it resumes a paused item.
         */
        public void setFinishCallback(Runnable finishCallback) {
            this.finishCallback = finishCallback;
        }

        /**
         * Forces the current movement's video to reload and start from the beginning.
         */
        private void playVideoFromStart() {
            // 从头播放视频
            playVideo(videoView, movement, true);
            videoView.start();
            playing = true;
        }

        /**
         * Progress hooks; implementations may be called off the main thread and must post UI work.
         */
        abstract void updateProgressByCount(long count, int remainCount);
        abstract void updateProgressByCountLongTime(long count, int remainCount);
        abstract void updateProgressByTime(long totalTime, long timeLeft);
        abstract void onEndlessTick();

        abstract static class VideoCompletionHandler implements MediaPlayer.OnCompletionListener {
            abstract void cancel();

        }
    }

    /**
     * Counts a rest down in 1000 ms ticks, the first at once. A 10000 ms rest shows 9000 first and
     * reaches 0 on the tenth tick, 9 s in, where finishCallback runs. If remainingMs is already 0,
     * the first tick goes below zero, is clamped to 0 and finishes at once.
     */
    abstract static class RestProgressController {
        ScheduledTask timer;
        long elapsedMs;
        long remainingMs;
        Runnable finishCallback;
        abstract void updateProgress(long remainningMs);

        /**
         * Clears the remaining time and stops the timer; onDestroy calls it.
         */
        void reset2() {
            this.remainingMs = 0;
            if (timer != null) {
                timer.cancel();
            }
        }

        void cancelTimer() {
            if (timer != null) {
                timer.cancel();
            }
        }

        /**
         * Starts a new rest of totalSpan ms, replacing any running timer and callback.
         */
        void rest(long totalSpan, Runnable callback) {
            if (timer != null) {
                timer.cancel();
            }
            this.remainingMs = totalSpan;
            this.finishCallback = callback;
            startCountDown();
        }

        void startCountDown() {
            if (timer != null) {
                timer.cancel();
            }
            TaskScheduler.schedule(timer = new ScheduledTask() {
                @Override
                public void execute() {
                    boolean complete = (remainingMs -= 1000) < 0;
                    elapsedMs += 1000;
                    if (complete) {
                        remainingMs = 0;
                    }
                    updateProgress(remainingMs);
                    if (remainingMs == 0) {
                        this.cancel();
                        if (finishCallback != null) {
                            finishCallback.run();
                        }
                    }
                }
            }, 0, 1000);
        }

        /**
         * Plays the next item's video on the rest overlay and loops it only while rest time
         * remains; a null item leaves the view untouched.
         */
        void previewNext(VideoView videoView, StructuredTrainingItem item) {

            if (item != null) {
                videoView.setOnCompleteListener(new IVideoView.OnCompleteListener<VideoView>() {
                    @Override
                    public void onComplete(VideoView videoView) {
                        if (remainingMs > 0) {
                            videoView.seekTo(0);
                            videoView.start();
                        }
                    }
                });
                playVideo(videoView, MovementManager.getInstance().getCachedMovement(item.getmId()), true);
            }

        }
    }

    /**
     * Starts the current item from its intro. A new session is opened, and the starter and chain
     * are both bound to it, so later intro callbacks are ignored once another action changes the
     * session. Counting, rest and the countdown are stopped before the item is set up and shown.
     */
    void playCurrent(boolean automatic) {
        sessionId ++;
        final long tick = sessionId;
        DelayedCountDownStarter starter = new DelayedCountDownStarter(this, tick);
        AudioUtil.FinishCallback chain = new MovementPlayChain(this, tick, starter);

        countDownTimer.stop();
        state = PlayState.PreRead;

        videoController.pause();
        restController.cancelTimer();
        prepareCurrentItem();
        reloadUiNow();

        // First means first item of the first round; last means last item of the last round. With
        // repeat 2 and count 5, index 0 with 2 rounds left is first, and index 4 with 1 round left
        // is last.
        boolean isFirst = remainingRepeat == structuredTrain.getRepeat() && !model.hasPrevious();
        boolean isLast = remainingRepeat == 1 && !model.hasNext();
        if (isFirst) {
            playAudio(getContext(), AudioUtil.AudioClip.READY_FIRST, 300, new AudioUtil.FinishCallback() {
                @Override
                public void finish(boolean success) {
                    if (!checkSession(tick)) {
                        return;
                    }
                    chain.finish(success);
                }

            });
        } else if (isLast) {
            // The last item plays the same cue after 300 ms whether the move was automatic or
            // manual.
            if (automatic) {
                playAudio(getContext(), AudioUtil.AudioClip.LAST_MOV, 300, new AudioUtil.FinishCallback() {
                    @Override
                    public void finish(boolean success) {
                        if (!checkSession(tick)) {
                            return;
                        }
                        chain.finish(success);
                    }
                });
            } else {
                playAudio(getContext(), AudioUtil.AudioClip.LAST_MOV, 300, new AudioUtil.FinishCallback() {
                    @Override
                    public void finish(boolean success) {
                        if (!checkSession(tick)) {
                            return;
                        }
                        chain.finish(success);
                    }
                });
            }
        } else {
            // A moved-to item hears the next-move cue only when the move was automatic; a manual
            // move passes false to the chain at once with no cue.
            if (automatic) {
                playAudio(getContext(), AudioUtil.AudioClip.NEXT_MOV, 0, new AudioUtil.FinishCallback() {
                    @Override
                    public void finish(boolean success) {
                        if (!checkSession(tick)) {
                            return;
                        }
                        chain.finish(false);
                    }
                });
            } else {
                chain.finish(false);
            }

        }
    }

    /**
     * Plays a cue at the counting-sound volume, scaled from the 0 to 100 setting.
     */
    public static boolean playAudio(Context context, AudioUtil.AudioClip clip, long delayMs, AudioUtil.FinishCallback cb) {
        StConfig config = MovementManager.getInstance().getConfig();
        return AudioUtil.playAudio(context, clip, config.getCountMusic().getVolume()/100f, delayMs, cb);
    }

    /**
     * Same as the clip form, but plays a movement's own audio.
     */
    public static final boolean playAudio(Context context, MovementBean item, long delayMs, AudioUtil.FinishCallback cb) {
        StConfig config = MovementManager.getInstance().getConfig();
        return AudioUtil.playAudio(context, item, config.getCountMusic().getVolume()/100f, delayMs, cb);
    }

    /**
     * Starts counting the current item once the intro and countdown are over; it does nothing if
     * the session moved on meanwhile.
     */
    void playCurrentImpl(long tick) {
        if (!checkSession(tick)) {
            return;
        }

        applyBgVolume();

        StructuredTrainingItem item = model.getCurrentItem();

        hidePauseOverlay();
        hideRestOverlay();
        hideCountDownText();
        restController.cancelTimer();
// 这里可以开始播放了
        state = PlayState.Playing;
        reloadUiNow();
        // The finish poster is bound to this tick, so a finish from an item that was since
        // replaced or paused is dropped.
        videoController.play(trainViews.videoView, item, new PlayFinishPoster(this, tick));


    }

    /**
     * At the end of the list with rounds left, one round is used up and the model is reset to -1
     * so moveNext lands on 0. With repeat 2, count 3 and index 2, remainingRepeat goes from 2 to 1
     * and play moves to item 0. On the last item of the last round nothing moves, though music is
     * still started.
     */
    void playNext(boolean auto) {
        if (!model.hasNext() && remainingRepeat > 1) {
            // 重置，继续训练
            remainingRepeat --;
            model.reset(structuredTrain);
        }
        // When handleItemPlayFinish has already reset the model for a new round, hasNext is true
        // here, so the round is not counted twice.
        if (model.hasNext()) {
            model.moveNext();
            playCurrent(auto);
        }
        startBgMusic(false);
    }

    /**
     * Going back never crosses into the previous round; on item 0 only the music call runs.
     */
    void playPrevious() {
        if (model.hasPrevious()) {
            model.movePrevious();
            playCurrent(false);
        }
        startBgMusic(false);
    }

    /**
     * A rest of zero or less runs the callback right away on the calling thread; otherwise the
     * rest phase is posted to the main thread with the session it belongs to.
     */
    private void rest(final long sessionId, final long totalSpan, StructuredTrainingItem nextItem, final Runnable callback) {
        if (totalSpan <= 0) {
            callback.run();
            return;
        }

        MainThreadUtil.runOnUiThread(new RestPhaseRunnable(this, sessionId, totalSpan, callback, nextItem));
    }


    /**
     * Pauses whatever is running. The session is raised except in PreReadPause, Rest and
     * RestPause, so in Rest the callback captured with the tick still passes checkSession when the
     * rest resumes. SubFinish only pauses the music and keeps its state.
     */
    private void playPause(boolean rest, boolean showPauseOverlay, boolean pauseBgMusic) {
        if (state != PlayState.PreReadPause && state != PlayState.Rest && state != PlayState.RestPause) {
            sessionId ++;
        }

        try {
            if (state == PlayState.SubFinish) {
                pauseBgMusic();
                return;
            }
            // Running states map to their paused forms: PreRead becomes PreReadPause, CountDown
            // becomes CountDownPause, Rest becomes RestPause, and anything else, Playing included,
            // becomes Pause.
            if (state == PlayState.PreRead) {
                state = PlayState.PreReadPause;
            } else if (state == PlayState.PreReadPause) {
                state = PlayState.PreReadPause;
            } else if (state == PlayState.CountDown) {
                countDownTimer.pause();
                state = PlayState.CountDownPause;
            } else if (state == PlayState.Rest) {
                state = PlayState.RestPause;
            } else if (state == PlayState.RestPause) {
                state = PlayState.RestPause;
            } else {
                state = PlayState.Pause;
            }

            videoController.pause();
            restController.cancelTimer();
            countDownTimer.pause();

            reloadUiNow();

            // All cues stop with the pause, so a pending intro cannot finish and start the item.
            AudioUtil.stopAll();

            if (pauseBgMusic) {
                pauseBgMusic();
            }

            // The pause overlay is made visible and faded to alpha 1; settings pass false here to
            // show their own screen.
            if (showPauseOverlay) {
                pauseViews.pauseContainer.setVisibility(View.VISIBLE);
                ObjectAnimator ani = ObjectAnimator.ofFloat(pauseViews.pauseContainer, "alpha", 1);
                ani.start();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Resumes by state. A countdown continues in a new session; SubFinish moves to the next item;
     * PreRead and PreReadPause replay the item intro from the start; Rest restarts the rest timer
     * from what is left; any other state opens a new session and resumes counting. Music is
     * started in every case.
     */
    private void resume() {
        if (state == PlayState.CountDown) {
            resumeCountDown();

        } else if (state == PlayState.CountDownPause) {
            // 继续倒计时
            resumeCountDown();
        } else if (state == PlayState.SubFinish) {
            playNext(true);
        } else if (state == PlayState.PreRead){
            playCurrent(false);
        } else if (state == PlayState.PreReadPause) {
            playCurrent(false);
        } else if (state == PlayState.Rest) {
            // 倒计时继续
            restController.startCountDown();
            reloadUiNow();
        } else if (state == PlayState.RestPause) {
            state = PlayState.Rest;
            restController.startCountDown();
            reloadUiNow();
        } else {
            sessionId ++;

            state = PlayState.Playing;
            hidePauseOverlay();

            // The runnable reads the sessionId field when it runs, not when it is set, so the
            // session check passes unless the activity is finishing.
            videoController.setFinishCallback(new Runnable() {
                @Override
                public void run() {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleItemPlayFinish(sessionId);
                        }
                    });
                }
            });
            videoController.resume();
            reloadUiNow();
        }

        startBgMusic(false);
    }

    /**
     * Decides what follows a finished item. With more items it either waits in SubFinish, when
     * continuous play is off, or rests breakAfter seconds and then plays the next item. Calls with
     * a stale tick or no current item are ignored.
     */
    final void handleItemPlayFinish(final long tick) {
        if (!checkSession(tick)) {
            return;
        }
        StructuredTrainingItem currentItem = model.getCurrentItem();
        if (currentItem == null) {
            return;
        }
        if (model.hasNext()) {
            if (MovementManager.getInstance().getConfig().getContinuous() != 1) {
                state = PlayState.SubFinish;
                reloadUiNow();
            } else {
                reloadUiNow();
                // breakAfter is in seconds; 15 gives a 15000 ms rest.
                rest(tick, currentItem.getBreakAfter() * 1000, model.peekNext(), new Runnable() {
                    @Override
                    public void run() {
                        if (!checkSession(tick)) {
                            return;
                        }
                        playNext(true);
                    }
                });
            }
        } else if (--remainingRepeat > 0){
            model.reset(structuredTrain);
            if (MovementManager.getInstance().getConfig().getContinuous() != 1) {
                state = PlayState.SubFinish;
                reloadUiNow();
            } else {
                reloadUiNow();
                // This rest callback checks only isFinishing, not the session.
                rest(tick, currentItem.getBreakAfter() * 1000, model.peekNext(), new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        playNext(true);
                    }
                });
            }
        } else {
            // 结束
            sessionId ++;
            playAudio(getContext(), AudioUtil.AudioClip.CONGURATOLATION_FINISH, 300, new FinishTrainingAction(this));

        }
    }


    /**
     * Queries the comment hint once per feed and caches it only on success. The callback gets the
     * raw result even on failure; with no feed, or with a cached hint, it gets the cached value,
     * which may be null.
     */
    final void checkRate(final Callback2<StSquareCommentHintResponseBean> callback) {
        if (feed != null && squareCommentHint == null) {
            FeedManager.getInstance().queryStFeedCommentHint(getContext(), feed.getId(), new ActionTask.ResultCallback<StSquareCommentHintResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, StSquareCommentHintResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        squareCommentHint = result;
                    }
                    if (callback != null) {
                        callback.callback(result);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.callback(squareCommentHint);
            }

        }
    }


    @Override
    public void onBackPressed() {
        // Back closes the settings screen, which also resumes play; otherwise it asks to confirm
        // leaving and loses the session's record if confirmed.
        if (isSettingsShowing()) {
            closeSettings();
        } else {
            com.valnovio.talrizo.util.ViewUtil.showAlert(getHostInterface(), "退出训练", "现在退出将会丢失训练记录，确定要退出本次训练吗？", "确定", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    StructedPlanDetailActivity.super.onBackPressed();
                }
            }, null);
        }
    }

    /**
     * Set when the movement detail is opened from this screen; onStart resumes play and clears it.
     */
    boolean returnFromDetail;

    /**
     * Loads an item's movement video; nothing happens when the movement is not cached.
     */
    static void playVideo(VideoView videoView, StructuredTrainingItem item, boolean restart) {
        MovementBean bean = item != null ? MovementManager.getInstance().getCachedMovement(item.getmId()) : null;
        if (bean != null) {
            playVideo(videoView, bean, restart);
        }
    }

    /**
     * Lays out for orientation now and again after 500 ms, so the second pass can use the content
     * size, which updateVideoRatio ignores while it is still 0.
     */
    void refreshLayoutDelayed() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                updateLayoutForOrientation();

            }
        });
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                updateLayoutForOrientation();


            }
        }, 500);
    }

    /**
     * Adds wall time since the last call to the trained total, except in the four paused states;
     * null, SubFinish and Rest time counts. Under 3600000 ms, one hour, timeDuration4 is used, and
     * timeDuration2 from then on.
     */
    public void onUpdate() {
        long now = System.currentTimeMillis();
        long passed = now - lastTickTime;
        lastTickTime = now;


        if (state != PlayState.CountDownPause && state != PlayState.Pause && state != PlayState.PreReadPause && state != PlayState.RestPause) {
            trainedMillis += passed;
        }
        pauseViews.pauseTitle.setText(trainedMillis > 0 ? "已训练" + (trainedMillis < 3600000 ? TimeUtils.timeDuration4(trainedMillis) : TimeUtils.timeDuration2(trainedMillis)) : null);
        trainViews.totalTimeText.setText(trainedMillis < 3600000 ? TimeUtils.timeDuration4(trainedMillis) : TimeUtils.timeDuration2(trainedMillis));
        restViews.totalTime.setText(trainedMillis < 3600000 ? TimeUtils.timeDuration4(trainedMillis) : TimeUtils.timeDuration2(trainedMillis));

    }

    /**
     * Speaks a number at the counting-sound volume.
     */
    public static boolean playAudioNum(Context context, int num, long delayMillis, AudioUtil.FinishCallback callback) {
        return AudioUtil.playAudioNum(context, num, MovementManager.getInstance().getConfig().getCountMusic().getVolume() / 100f, delayMillis, callback);
    }

    /**
     * Pauses without the pause overlay and without pausing music, then shows the settings fragment
     * in R.id.foreground, reusing it if one is already there. Commits allow state loss, so this
     * also works after state is saved.
     */
    public void showSettings() {
        playPause(false, false, false);
        Fragment structedSettingFragment = getSupportFragmentManager().findFragmentById(R.id.foreground);
        if (structedSettingFragment instanceof StructedSettingFragment) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).show(structedSettingFragment).commitAllowingStateLoss();
        } else {
            structedSettingFragment = new StructedSettingFragment();
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.foreground, structedSettingFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape runs full screen; portrait clears the flag.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        updateLayoutForOrientation();
    }


    /**
     * Starts the UI timer, resumes play when coming back from the movement detail, and refreshes
     * the layout twice.
     */
    @Override
    protected void onStart() {
        super.onStart();

        startUpdateTimer();
        if (returnFromDetail) {
            resume();
        }
        returnFromDetail = false;

        refreshLayoutDelayed();
    }

    /**
     * Visible only when the foreground fragment is the settings fragment and is shown.
     */
    public boolean isSettingsShowing() {
        Fragment retainStructedSettingFragment = getSupportFragmentManager().findFragmentById(R.id.foreground);
        return retainStructedSettingFragment instanceof StructedSettingFragment && retainStructedSettingFragment.isVisible();
    }

    /**
     * Resumes before hiding the settings screen; any exception ends the call silently.
     */
    public void closeSettings() {
        try {
            resume();
            Fragment structedSettingFragment = getSupportFragmentManager().findFragmentById(R.id.foreground);
            if (structedSettingFragment instanceof StructedSettingFragment) {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).hide(structedSettingFragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Cancels the controller's update timer and the rest timer, detaches and stops the training
     * video, and releases the music player; any exception is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            videoController.cancelUpdateTimer();
            this.restController.reset2();
            this.trainViews.videoView.setOnCompleteListener(null);
            this.trainViews.videoView.stop();

            if (this.bgMusicPlayer != null) {
                this.bgMusicPlayer.release();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Plays the downloaded file when it exists, else streams movement.getData() as a URI. For a
     * local file already playing the same URI the source is kept unless forceRestart is set; a
     * different URI is always loaded. start is called in every case.
     */
    static void playVideo(VideoView videoView, MovementBean movement, boolean forceRestart) {
        if (movement == null) {
            return;
        }
        File videoFile = MovementDownloadManager.getInstance().getVideoFile(movement.getData());
        if (videoFile != null && videoFile.exists()) {
            // 播放本地
            Uri uri = Uri.fromFile(videoFile);
            if (!videoView.isPlaying(uri) ? true : forceRestart) {
                videoView.setVideoURI(uri, null);
            } else {
                if (!videoView.isPlaying(uri)) {
                    videoView.setVideoURI(uri, null);
                }
            }
        } else {
            Uri uri = Uri.parse(movement.getData());
            if (forceRestart) {
                videoView.setVideoURI(uri, null);
            } else {
                if (!videoView.isPlaying(uri)) {
                    videoView.setVideoURI(uri, null);
                }
            }
        }
        videoView.start();
    }

    /**
     * Each step is wrapped on its own, so a failure in one does not skip the rest.
     */
    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Throwable e) {
        }

        try {
            stopUpdateTimer();
        } catch (Throwable e) {
        }

        try {
            // Stopping pauses play and music; the pause overlay is shown unless the state is
            // already Pause, Rest or RestPause.
            playPause(true, state != PlayState.Pause && state != PlayState.Rest && state != PlayState.RestPause, true);
        } catch (Throwable e) {
        }
        refreshLayoutDelayed();

    }

    /**
     * lastTickTime starts when the activity is constructed, so the first onUpdate counts from
     * then.
     */
    long lastTickTime = System.currentTimeMillis(), trainedMillis /* 根据暂停/继续 而计数 */;

    /**
     * Acts only on an existing player: turning music on resumes it and turning it off pauses it.
     * With no player yet, music starts at the next startBgMusic call.
     */
    @Override
    public void onBgMusicSettingChange(StConfig config) {
        if (bgMusicPlayer != null) {
            if (config.getBgMusic().getOn() == 1) {
                startBgMusic(false);
            } else {
                pauseBgMusic();
            }

        }
    }

    /**
     * Playback phases. PreRead is the item intro, CountDown the pre-item count, Playing active
     * counting, Rest the break between items, and SubFinish a wait for the user when continuous
     * play is off; the four paused states stop trained-time counting.
     */
    enum PlayState {
        None,
        PreRead,
        PreReadPause,
        CountDown,
        CountDownPause,
        Playing,
        Rest,
        RestPause,
        Pause,
        SubFinish;
    }
}
