/*
 * Plays a program-daily video or a single video on top of the URL player base class, using the
 * R.id.foreground container for the pre-roll, pause, after, preview and reward fragments.
 * loadVideo reads the intent extras and resolves the VideoBean from the cache or a query. It then
 * calls startPlayback, which plays a downloaded local file, a CDN URL or a fallback URL, and shows
 * the pre-roll fragment first unless in preview mode. Player, fragment and back-press callbacks
 * use the is*Showing helpers to check which fragment holds the foreground slot and act on it. The
 * advertisements list, afterAdv and paster are filled by network and notification callbacks and
 * read later on the UI thread. finishPlayback reports completion, broadcasts
 * NOTIFICATION_VIDEO_PLAY_FINISH and then either shows the reward fragment or finishes.
 */
package com.valnovio.talrizo.module.player.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.ProgramPasterBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.data.TrainPlan;
import com.talrizo.core.bean.response.AdvertisementsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.video.cache.QiniuUrls;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.player.url.VideoPlayerUrlActivity;
import com.valnovio.talrizo.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The fragments in the foreground slot report clicks and completion back through the listener
 * methods below, and NotificationCenter delivers program paster data through onNotification.
 */
public class VideoPlayerActivity extends VideoPlayerUrlActivity implements AdvPreFragment.AdvPreListener, AdvPauseFragment.AdvPauseListener, NotificationCenter.NotificationListener, AdvAfterFragment.AdvAfterListener {
    /**
     * Parsed from the intent. When non-null it takes priority over video in resolveVideoId and
     * decides which start and finish calls are made to ProgramManager.
     */
    ProgramDailyBean programDaily;
    /**
     * May be null from the intent and is then filled from the cache or a query. startPlayback
     * dereferences it without a check, so it must be set before that call.
     */
    VideoBean video;
    /**
     * Holds the first advert from queryVideoFinish, assigned on the request callback. If it is set
     * when playback completes, onCompleted shows the after-advert instead of finishing.
     */
    private Advertisement afterAdv;
    //当前是否预览
    private boolean isPreview;

    /**
     * Ticks once a second to fade out the paster after its duration. It is replaced and cancelled
     * in startPasterTimer, and cancelled again in onDestroy.
     */
    private ScheduledTask progressTimer;
    /**
     * Set to null in onDestroy, so late image-load callbacks check it before starting the timer.
     */
    private ViewGroup pasterContainer;
    /**
     * Set only from NOTIFICATION_SHOW_PROGRAM_PASTER. While it is null, onPrepared shows no paster
     * and the timer cancels itself.
     */
    private ProgramPasterBean paster;
    /**
     * Captured in loadVideo and used to size the paster image to one fifth of the shorter screen
     * side.
     */
    private int screenWidth, screenHeight;

    /**
     * Kept so that onPlayProgressChange can forward progress to it in preview mode.
     */
    PreviewFragment previewFragment;

    /**
     * Cached pause adverts. showAdvPause removes the head item it displays, so each pause uses up
     * one advert.
     */
    List<Advertisement> advertisements = new ArrayList<>();


    /**
     * Does nothing in preview mode or when the resumed flag is false. If the cached head advert
     * reports isAvailable, it is shown directly. Otherwise a new pause-advert query replaces the
     * list, then r shows the head and queryPauseAdvert runs. r downloads the image, records
     * uploadPrepare, and shows the fragment with aspect ratio width/height, for example 640x360
     * gives about 1.78.
     */
    private void showPauseAdvertIfNeeded() {
        if(isPreview) return;
        if(!resumed) return;
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // Reads the head when it runs rather than when the runnable is created, because on
                // the query path the list is refilled just before r runs.
                final Advertisement adv = (advertisements.size() > 0 ? advertisements.get(0) : null);
                if (adv != null) {
                    PhotoUtil.downloadPhoto(VideoPlayerActivity.this.getContext(), PhotoUtil.getUrl(adv.getImageUrl(), ""), new Callback2<Bitmap>() {
                        @Override
                        public void callback(final Bitmap bitmap) {
                            try {
                                if (bitmap != null && !VideoPlayerActivity.this.getActivity().isFinishing()) {
                                    final int w = bitmap.getWidth(), h = bitmap.getHeight();
                                    // Zero-sized bitmaps are skipped, which keeps the width/height
                                    // ratio below finite.
                                    if (w > 0 && h > 0) {
                                        AdvertisementManager.getInstance().uploadPrepare(adv);
                                        MainThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                // If the user resumed playback while the image was
                                                // downloading, the advert is not shown.
                                                if(!videoView.isPlaying()) {
                                                    showAdvPause(adv, (float) bitmap.getWidth() / (float) bitmap.getHeight());
                                                }
                                                }catch(Exception e) {

                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (Throwable t) {
                            }
                        }
                    });
                }
            }
        };

        // The availability check and the list refill both run on the UI thread.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Advertisement adv = (advertisements.size() > 0 ? advertisements.get(0) : null);
                if(adv != null && adv.isAvailable()) {
                    r.run();
                }
                else {
                    AdvertisementManager.getInstance().queryVideoPause(VideoPlayerActivity.this.getContext(), VideoPlayerActivity.this.video.getTitle(), new ActionTask.ResultCallback<AdvertisementsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, final AdvertisementsResponseBean bean) {
                            // A failed or empty response means nothing is shown for this pause.
                            if (ResponseBean.isSuccess(bean) && bean.getAdvers() != null && bean.getAdvers().size() > 0) {
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        advertisements.clear();
                                        advertisements.addAll(bean.getAdvers());
                                        r.run();
                                        // Runs a further query, which on success downloads the
                                        // image of the current list head and calls uploadPrepare
                                        // for it.
                                        queryPauseAdvert();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The program daily's video id wins over video's id. Returns 0 when neither is set.
     */
    private int resolveVideoId() {
        return (programDaily != null ? programDaily.getVideoId() : (video != null ? video.getId() : 0));
    }

    /**
     * Hides the fragment instead of removing it. Because isPauseAdvShowing also checks isVisible,
     * a hidden pause fragment counts as not showing.
     */
    private void hidePauseFragment() {
        final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.foreground);
        if(currentFragment instanceof AdvPauseFragment) {
            // commitAllowingStateLoss does not throw when called after state is saved, but the
            // hide may be lost if state is restored.
            getSupportFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Posted to the UI thread. Fades out only if a pre-roll fragment still holds the foreground
     * slot.
     */
    private void removePreFragment() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.foreground);
                if(currentFragment instanceof AdvPreFragment) {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).remove(currentFragment).commitAllowingStateLoss();
                }
            }
        });

    }

    /**
     * In preview mode with a non-blank preview URL, plays that URL with programId and preview
     * headers and returns early. Otherwise it sets the title, plays a downloaded file when one
     * exists or streams online, then prepares pasters and updates the CDN button. The pre-roll
     * fragment is requested first in non-preview mode, so it covers the player while loading.
     */
    private void startPlayback() {
        if(!isPreview) {
            showPreAdv();
        }

        if (isPreview) {
            ProgramBean program = this.programDaily != null ? ProgramManager.getInstance().getCachedProgram(this.programDaily.getProgramId()) : null;
            String previewUrl = program != null ? program.getPreviewUrl() : null;
            // A blank or whitespace-only preview URL falls through to normal video playback.
            if (previewUrl != null && previewUrl.trim().length() > 0) {
                videoControl.setTitle(program.getTitle());
                this.videoUrl = previewUrl;
                Map<String, String> headers = new HashMap<>();
                headers.put("programId", "" + program.getId());
                headers.put("preview", "1");
                videoView.setVideoURI(Uri.parse(previewUrl), headers);
                videoView.start();
                showPreview();
                return;
            }
        }

        videoControl.setTitle(video.getTitle());

        // Rearranges the program's train plan with flag true. Any exception is swallowed so plan
        // handling cannot stop playback.
        try {
            if (this.programDaily != null) {
                TrainPlan tp = ProgramManager.getInstance().getTrainPlan(this.programDaily.getProgramId());
                if (tp != null) {
                    ProgramManager.arrangePlan(tp, true);
                    int todayDailyId = this.programDaily.getId();
                    int currentDailyId = ProgramManager.getInstance().getTrainPlanItemToday(tp).getDailyId();
                }
            }
        } catch (Exception e) {
        }
        // Kept as a runnable so it serves both the no-local-file path and the local-file path's
        // second callback.
        final Runnable startOnlineRunnable = new Runnable() {
            @Override
            public void run() {
                // Source 0 streams the CDN-adjusted URL with headers naming the video and, when
                // present, the program and daily. Source 1 shows a toast and finishes. Any other
                // value uses the Android-specific URL, falling back to the general one.
                if(video.getSource() == 0) {
                    videoUrl = VideoManager.getInstance().getVideoUrlFixedByCdn(video);
                    Map<String, String> headers = new HashMap<>();
                    if(programDaily != null) {
                        headers.put("programId", ""+programDaily.getProgramId());
                        headers.put("dailyId", ""+programDaily.getId());
                    }
                    headers.put("videoId", ""+video.getId());
                    videoView.setVideoURI(Uri.parse(videoUrl), headers);
                    videoView.start();
                    return;
                }
                else if(video.getSource() == 1) {
                    ViewUtil.showToastCustom(getActivity(), "不能播放该视频，请升级版本");
                    finish();
                    return;
                }
                // This local variable shadows the inherited videoUrl field, so it is copied to the
                // field explicitly below.
                String videoUrl = video.getQiniuAndroid();
                if (TextUtils.isEmpty(videoUrl)) {
                    videoUrl = video.getQiniuUrl();
                }
                VideoPlayerActivity.this.videoUrl = videoUrl;
                videoView.setVideoURI(Uri.parse(QiniuUrls.getFixedQNUrl(videoUrl)), null);
                videoView.start();
            }
        };

        // A downloaded copy is preferred. The first runnable plays the local path, and the second
        // falls back to streaming.
        final File localFile = DownloadManager.getInstance().getVideoFile(video.getFile());
        if(localFile!=null && localFile.exists()){
            PermissionUtil.checkPermissionStoreage(getHostInterface(), new Runnable() {
                @Override
                public void run() {
                    videoView.setVideoURI(Uri.parse(localFile.getAbsolutePath()), null);
                    videoView.start();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    startOnlineRunnable.run();
                }
            });
        }else{
            startOnlineRunnable.run();
        }

        // In preview mode this is reached only when the program had no usable preview URL, so the
        // preview overlay still covers the regular video.
        if (isPreview) {
            showPreview();
        }

        prepareAdverts();

        updateCdnButton();
    }

    /**
     * Each of these helpers inspects the fragment in R.id.foreground. The after, pause and pre
     * checks also require it to be visible.
     */
    private boolean isAfterAdvShowing() {
        final Fragment f = getSupportFragmentManager().findFragmentById(R.id.foreground);
        return f instanceof AdvAfterFragment && f.isVisible();
    }
    private boolean isPauseAdvShowing() {
        final Fragment f = getSupportFragmentManager().findFragmentById(R.id.foreground);
        return f instanceof AdvPauseFragment && f.isVisible();
    }
    private boolean isPreAdvShowing() {
        final Fragment f = getSupportFragmentManager().findFragmentById(R.id.foreground);
        return f instanceof AdvPreFragment && f.isVisible();
    }
    /**
     * Presence alone counts here, with no visibility check.
     */
    private boolean isRewardShowing() {
        final Fragment f = getSupportFragmentManager().findFragmentById(R.id.foreground);
        return f instanceof RewardFragment;
    }



    /**
     * Fades the paster in over 500 ms, then checks every 1000 ms starting immediately. Once
     * elapsed time exceeds duration seconds, it fades out over 500 ms and cancels. With duration
     * 5, the tick at 5000 ms fails the strict check and the tick at about 6000 ms fades it out.
     */
    private void startPasterTimer() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pasterContainer.setAlpha(0);
                pasterContainer.animate().alpha(1).setDuration(500).start();
            }
        });
        // Cancels any earlier timer so only one is ticking.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new ScheduledTask() {
            long startTime;

            {
                // The initializer records the start time when the task is created, just before
                // scheduling.
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onSchedule() {
                if (paster == null) {
                    cancel();
                    return;
                }
                long nowTime = System.currentTimeMillis();
                if (nowTime - startTime > paster.getDuration() * 1000) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pasterContainer.animate().alpha(0).setDuration(500).start();
                        }
                    });
                    cancel();
                }
            }
        };
        TaskScheduler.schedule(progressTimer, 0, 1000);
    }

    /**
     * Preview mode just finishes. Otherwise it reports completion of the daily or single video
     * with the pay context's plan ids, broadcasts the finish notification with null data, and
     * shows the reward.
     */
    private void finishPlayback() {
        if (isPreview) {
            finish();
        } else {
            if (programDaily != null) {
                ProgramManager.getInstance().finishProgramDaily(getApplicationContext(), programDaily.getProgramId(), programDaily.getId(), getPayContext().getPlanId(), getPayContext().getPlanItemId(), null);
            } else if (video != null) {
                ProgramManager.getInstance().finishSingleVideo(getApplicationContext(), video.getId(), getPayContext().getPlanId(), getPayContext().getPlanItemId(), null);
            }

            // Any exception from the train-plan lookup is swallowed, so the notification and
            // reward still follow.
            try {
                int todayDailyId = 0;
                int currentDailyId = 0;
                if (this.programDaily != null) {
                    todayDailyId = this.programDaily.getId();
                    currentDailyId = ProgramManager.getInstance().getTrainPlanItemToday(ProgramManager.getInstance().getTrainPlan(this.programDaily.getProgramId())).getDailyId();
                }
            } catch (Exception e) {
            }
            NotificationCenter.getInstance().notify("NOTIFICATION_VIDEO_PLAY_FINISH", null);

            showReward();
        }
    }

    /**
     * Skipped in preview mode or while finishing. It is called from the UI thread after the
     * pre-roll ends and after a pause advert is shown.
     */
    final void queryPauseAdvert() {
        if(isPreview) return;
        if(isFinishing()) return;

        AdvertisementManager.getInstance().queryVideoPause(getContext(), video.getTitle(), new ActionTask.ResultCallback<AdvertisementsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, AdvertisementsResponseBean bean) {
                // The callback uses the existing list head, not bean's adverts, to download the
                // image and call uploadPrepare.
                if(ResponseBean.isSuccess(bean) && bean.getAdvers() != null && bean.getAdvers().size() > 0) {
                    try {
                        final Advertisement adv = (advertisements.size() > 0 ? advertisements.get(0) : null);
                        if(adv != null) {
                            PhotoUtil.downloadPhoto(VideoPlayerActivity.this.getContext(), PhotoUtil.getUrl(adv.getImageUrl(), ""), new Callback2<Bitmap>() {
                                @Override
                                public void callback(final Bitmap bitmap) {
                                    try {
                                        if (bitmap != null && !VideoPlayerActivity.this.getActivity().isFinishing()) {
                                            final int w = bitmap.getWidth(), h = bitmap.getHeight();
                                            if (w > 0 && h > 0) {
                                                AdvertisementManager.getInstance().uploadPrepare(adv);
                                            }
                                        }
                                    } catch (Throwable t) {
                                    }
                                }
                            });
                        }
                    }catch(Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Starts with the daily's program id, which is replaced when a cached program is found for the
     * video id. It stays null when neither source yields an id.
     */
    private void prepareAdverts() {
        String programId = (programDaily != null ? "" + programDaily.getProgramId() : null);
        if (video != null) {
            int videoId = video.getId();
            ProgramBean program = ProgramManager.getInstance().getCachedProgramByVideoId(videoId);
            if (program != null) {
                programId = "" + program.getId();
            }
        }

        // The pasters arrive later through NOTIFICATION_SHOW_PROGRAM_PASTER, handled in
        // onNotification.
        AdvertisementManager.getInstance().prepareProgramPasters(getContext(), programId);
    }

    /**
     * Its completion comes back through onAdvAfterFinished, which calls finishPlayback.
     */
    private void showAfterAdv() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().beginTransaction().replace(R.id.foreground, AdvAfterFragment.create(afterAdv)).commitAllowingStateLoss();
            }
        });
    }

    /**
     * Replaces whatever occupies the foreground slot. The video title is passed, or null when
     * video is not yet known.
     */
    private void showPreAdv() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().beginTransaction().replace(R.id.foreground, AdvPreFragment.create(video != null ? video.getTitle() : null)).commitAllowingStateLoss();
            }
        });
    }

    /**
     * Inflates a new paster view into the container on each call. The image height is the shorter
     * screen side divided by 5, so 1080x1920 gives 216 px. The timer starts at once if the image
     * is already loaded, otherwise after loading ends, whether it succeeded or failed.
     */
    private void showProgramPaster() {
        if (paster != null && pasterContainer != null) {
            View view = View.inflate(getContext(), R.layout.video_player_program_paster, null);
            pasterContainer.addView(view);
            LazyLoadingImageView img = (LazyLoadingImageView) view.findViewById(R.id.paster_img);
            int height = Math.min(screenHeight, screenWidth);
            img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height / 5));
            img.setImageId(paster.getPhoto(), "");
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (img.isLoaded()) {
                startPasterTimer();
            } else {
                img.setImageGotListener(new LazyLoadingImageView.OnGotFinishListener() {
                    @Override
                    public void onGotFinish(LazyLoadingImageView view, boolean gotOrFailed) {
                        // The activity may have been destroyed while the image loaded.
                        if (pasterContainer != null) {
                            startPasterTimer();
                        }
                    }
                });
            }
        }

    }


    /**
     * Needs programDaily, and stores the fragment reference so progress can be forwarded to it.
     */
    private void showPreview() {
        if (programDaily != null) {
            ProgramBean program = ProgramManager.getInstance().getCachedProgram(programDaily.getProgramId());
            previewFragment = PreviewFragment.build(program);
            getSupportFragmentManager().beginTransaction().replace(R.id.foreground, previewFragment).commitAllowingStateLoss();
        }

    }


    /**
     * The reward chance acts as a percentage, since nextInt(100) returns 0 to 99. A chance of 30
     * shows the reward about 30% of the time, 0 never shows it, and 100 or more always does.
     * Otherwise the activity finishes.
     */
    private void showReward() {
        int oppo = SystemConfigManager.getInstance().getRewardChance();
        if((new Random().nextInt(100))<oppo) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.foreground, new RewardFragment()).commitAllowingStateLoss();
        }
        else {
            this.finish();
        }
    }

    /**
     * Removes the advert from the cache so it is not shown again. A new fragment replaces the slot
     * unless a pause fragment is already visible, so a hidden one is replaced with a fresh
     * instance.
     */
    final void showAdvPause(Advertisement adv, float ratio) {
        try {
            advertisements.remove(adv);
        } catch (Exception e) {
        }
        final Fragment f = getSupportFragmentManager().findFragmentById(R.id.foreground);
        if (!(f instanceof AdvPauseFragment) || !f.isVisible()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.foreground, AdvPauseFragment.create(adv, ratio)).commitAllowingStateLoss();
        }
    }

    /**
     * Opens VIP payment with the current pay context. onVipClicked and onSkipClicked2 pass null
     * instead.
     */
    @Override
    public void onSkipClicked() {
        FlowUtil.startVipPay(getHostInterface(), getPayContext(), 0);
    }

    /**
     * Reads the screen size and paster container, then registers for paster notifications before
     * parsing the intent. It finishes when both beans are missing, or in preview mode without a
     * daily or its cached program. When video is not cached, it is queried behind a loading view
     * and startPlayback runs only on success. The finish-advert query runs in parallel.
     */
    @Override
    protected void loadVideo() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        pasterContainer = (ViewGroup) findViewById(R.id.program_paster);

        // Registered before the early returns, and removed in onDestroy.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_SHOW_PROGRAM_PASTER");

        isPreview = getIntent().getBooleanExtra("KEY_B_IS_PREVIEW", false);
        programDaily = JsonUtil.fromJsonString(getIntent().getStringExtra("KEY_O_PROGRAM_DAILY"), ProgramDailyBean.class);
        video = JsonUtil.fromJsonString(getIntent().getStringExtra("KEY_O_VIDEO_BEAN"), VideoBean.class);
        if (programDaily == null && video == null) {
            finish();
            return;
        }
        if (isPreview && (programDaily == null || ProgramManager.getInstance().getCachedProgram(programDaily.getProgramId()) == null)) {
            finish();
            return;
        }


        // The control panel is disabled in preview mode.
        videoControl.setEnableShowPannel(!isPreview);

        int videoId = resolveVideoId();
        if (video == null) {
            video = VideoManager.getInstance().getCachedVideo(videoId);
        }
        if (video == null) {
            showDefaultLoading();
            VideoManager.getInstance().queryVideos(getActivity(), Arrays.asList(videoId), new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final VideosResponseBean videosResponse) {
                    dismissLoading();
                    // Success requires exactly one video. Any other result shows a failure toast
                    // and playback is not started.
                    if (response.isSuccess() && videosResponse != null && videosResponse.isSuccess() && videosResponse.getVideos() != null && videosResponse.getVideos().size() == 1) {
                        video = videosResponse.getVideos().get(0);
                        // The callback's thread is not guaranteed, so startPlayback is posted to
                        // the UI thread.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startPlayback();
                            }
                        });
                    } else {
                        com.talrizo.core.util.ViewUtil.showToast(getActivity(), "视频加载失败");
                    }
                }
            });
        } else {
            startPlayback();
        }

        // The title is null here when video is still being queried.
        AdvertisementManager.getInstance().queryVideoFinish(getContext(), video != null ? video.getTitle() : null, new ActionTask.ResultCallback<AdvertisementsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response,final AdvertisementsResponseBean bean) {
                if (ResponseBean.isSuccess(bean) && bean.getAdvers() != null && bean.getAdvers().size() > 0) {
                    afterAdv = bean.getAdvers().get(0);
                }
            }
        });
    }

    /**
     * If the user never touched the player, or in preview mode, it just finishes. Otherwise a
     * progress above 90 starts the train-finish flow and increments the play count for the daily
     * or the video. Exceptions are swallowed so super.finish always runs.
     */
    @Override
    public void finish() {
        if (!userTouched) {
            super.finish();
            return;
        }

        if (isPreview) {
            super.finish();
            return;
        }
        try {
            if (videoControl.getProgress() > 90) {
                if (this.programDaily != null) {
                    FlowUtil.startTrainFinish(this, this.programDaily, getPayContext().getPlanId(), getPayContext().getPlanItemId());
                    ProgramManager.getInstance().addProgramDailyPlayCount(this, programDaily.getId());
                } else if (this.video != null) {
                    FlowUtil.startTrainFinish(this, this.video, null, 2, getPayContext().getPlanId(), getPayContext().getPlanItemId());
                    ProgramManager.getInstance().addVideoPlayCount(this, this.video.getId());
                }
            }
        } catch (Exception e) {
        }
        super.finish();
    }

    @Override
    public void onVipClicked() {
        FlowUtil.startVipPay(getHostInterface(), null, 0);
    }

    /**
     * Defers the base onPrepared while a pre-roll or pause fragment is visible. In that case
     * onAdvPreFinished starts playback through videoControl.play. When a paster is set, it appears
     * 2000 ms after preparation.
     */
    @Override
    public void onPrepared() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isPreAdvShowing() && !isPauseAdvShowing()) {
                    VideoPlayerActivity.super.onPrepared();
                    if (paster != null) {
                        pasterContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showProgramPaster();
                            }
                        }, 2000);
                    }
                }
            }
        });
    }

    /**
     * Both branches set result code 12. Outside preview mode, a loaded after-advert is shown
     * first, and its callback then finishes playback.
     */
    @Override
    public void onCompleted() {
        if (isPreview) {
            setResult(12);
            finish();
        } else {
            EventLogger.logEvent("video_play_end");
            setResult(12);
           if (afterAdv != null) {
                showAfterAdv();
            } else {
                finishPlayback();
            }
        }


    }

    @Override
    public void onAdvAfterFinished(boolean finishedOk, boolean skipped) {
        finishPlayback();
    }

    /**
     * The removal is posted before the play runnable, so the pre-roll fragment is gone when
     * playback starts. The pause advert is then prefetched.
     */
    @Override
    public void onAdvPreFinished(boolean finishedOk, boolean skipped) {
        removePreFragment();
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoControl.play();
                queryPauseAdvert();
            }
        });
    }

    /**
     * Preview mode uses default back handling. Otherwise the checks run in order: a visible
     * pre-roll asks to confirm, a pause advert is hidden, an after-advert completes playback, and
     * a reward finishes. A hidden panel is shown first. A touched player past 90 completes
     * playback, and anything else asks to confirm. Exceptions in the fragment checks fall through
     * to the panel logic.
     */
    @Override
    public void onBackPressed() {
        if (isPreview) {
            super.onBackPressed();
            return;
        }
        try {
            if (isPreAdvShowing()) {
                confirmQuit();
                return;
            }

            if (isPauseAdvShowing()) {
                hidePauseFragment();
                return;
            }

            if (isAfterAdvShowing()) {
                finishPlayback();
                return;
            }

            if (isRewardShowing()) {
                finish();
                return;
            }
        } catch (Exception e) {
        }
        if(!videoControl.isPannelShown()) {
            videoControl.showPannel(true, true);
            return;
        }
        // The outer check already requires progress above 90, so this path sets result 12 and
        // completes playback.
        if (userTouched && videoControl.getProgress() > 90) {
            if (videoControl.getProgress() > 90) {
                setResult(12);
                finishPlayback();
            } else {
                finish();
            }
            return;
        }
        confirmQuit();
    }

    /**
     * Only the second button has a listener. It logs the give-up event and finishes, and the
     * finish override records completion only past 90 progress.
     */
    private void confirmQuit() {
        ViewUtil.showAlert(getHostInterface(), "现在退出将不能保存训练进度及数据，确认要结束训练吗？", "继续训练", "确认结束", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventLogger.logEvent("video_play_give_up");
                finish();
            }
        });

    }


    /**
     * Cancels the paster timer, clears the container so late image callbacks do nothing, and
     * unregisters from notifications.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        this.pasterContainer = null;
        NotificationCenter.getInstance().removeListener(this);
    }

    /**
     * Other notification types, and data that is not a String, are ignored. The parsed paster is
     * used on the next onPrepared.
     */
    @Override
    public void onNotification(String type, Object data) {
        if ("NOTIFICATION_SHOW_PROGRAM_PASTER".equals(type) && data instanceof String) {
            this.paster = JsonUtil.fromJsonString((String) data, ProgramPasterBean.class);
        }
    }

    @Override
    public void onPlayProgressChange(int progress, int duration) {
        // Progress is forwarded only while previewing.
        if (isPreview && previewFragment != null) {
            previewFragment.onPlayProgressChange(progress, duration);
        }
    }


    /**
     * Uses the preview URL in preview mode. Otherwise it uses the HD URL when HD is enabled and
     * the HD URL is non-blank, then the standard URL, then the base key.
     */
    @Override
    protected String getReportKey() {

        if (isPreview) {
            ProgramBean program = this.programDaily != null ? ProgramManager.getInstance().getCachedProgram(this.programDaily.getProgramId()) : null;
            String previewUrl = program != null ? program.getPreviewUrl() : null;
            if (previewUrl != null) {
                return previewUrl;
            }
        }
        if (video != null) {
            String url = ContextManager.getInstance().isUseHdVideo() && video.getHdUrl() != null && video.getHdUrl().trim().length() > 0 ? video.getHdUrl() : video.getUrl();
            if (url != null) {
                return url;
            }
        }
        return super.getReportKey();
    }

    /**
     * Confirming opens feedback with the report key as a one-item list. The cancel button has no
     * listener.
     */
    @Override
    protected void onReportError(final Activity activity,final String reportKey) {

        ViewUtil.showAlert(AppUtil.getIContext(activity), "我们检测到你可能遇到视频播放问题，你可以向我们反馈","去反馈", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                FlowUtil.startFeedback(activity, Arrays.asList(reportKey));
            }
        }, null);
    }


    /**
     * Preview mode stops after the base handling. A pre-roll fragment marked finished is removed
     * instead of showing a pause advert. Any other pause tries to show a pause advert and logs the
     * event.
     */
    @Override
    public void onPaused() {
        super.onPaused();
        if (isPreview) {
            return;
        }
        final Fragment f = getSupportFragmentManager().findFragmentById(R.id.foreground);
        if (f instanceof AdvPreFragment && ((AdvPreFragment) f).finished) {
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        } else {
            showPauseAdvertIfNeeded();
            EventLogger.logEvent("video_play_pause");
        }

    }

    @Override
    public void onSkipClicked2() {
        FlowUtil.startVipPay(getHostInterface(), null, 0);
    }

    @Override
    public void onCloseClicked() {
        hidePauseFragment();
    }

    /**
     * Logs the start event even in preview mode. It reports the start for the daily or the video,
     * then hides any pause advert so it does not cover resumed playback.
     */
    @Override
    public void onResumed() {
        super.onResumed();
        EventLogger.logEvent("video_play_start");
        if (isPreview) {
            return;
        }

        if (programDaily != null) {
            ProgramManager.getInstance().startProgramDaily(this, programDaily.getProgramId(), programDaily.getId(), getPayContext().getPlanId(), getPayContext().getPlanItemId());
        } else if (video != null) {
            ProgramManager.getInstance().startSingleVideo(this, video.getId(), getPayContext().getPlanId(), getPayContext().getPlanItemId());
        }
       hidePauseFragment();
    }
}
