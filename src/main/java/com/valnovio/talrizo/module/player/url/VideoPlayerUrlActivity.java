/*
 * Full-screen activity that plays one URL through a VideoView driven by VideoControl, with a
 * button to switch the CDN line. init reads the URL from the intent, rewrites it for the current
 * CDN, starts playback, and 2 s later records a play-start timestamp per report key in a static
 * map shared by all instances. On finish it may report a playback problem: the screen stayed over
 * 15 s with onPrepared never called, or five or more starts were recorded for the key, the oldest
 * 15 s to 4 min ago. onStop and onStart save and restore play state and position, and subclasses
 * hook in through the overridable URL, key and report methods.
 */
package com.valnovio.talrizo.module.player.url;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.CdnBean;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.mediaplayer.view.VideoView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.ui.video.VideoControl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Deprecated
@BindLayout(R.layout.video_play)
public class VideoPlayerUrlActivity extends BaseActivityPh implements VideoControl.ControlListener {

    protected @BindView(R.id.videoView)
    VideoView videoView;

    protected @BindView(R.id.videoControl)
    VideoControl videoControl;

    protected @BindView(R.id.cdn)
    TextView cdnButton;

    protected String videoUrl;
    /**
     * Set by onCompleted; it keeps onStop from pausing and finish from calling onExitEarly.
     */
    private boolean completed;
    /**
     * Set by onPaused and consumed by onResumed, which then calls onLoadingDone once.
     */
    private boolean loadingPending;
    /**
     * Position captured in onStop; onStart seeks to it minus 1000, so 5000 resumes at 4000 while
     * 800 gives -200 and no seek.
     */
    private int resumePosition;
    private boolean wasPlayingOnStop;
    /**
     * Reset at the end of init; finish measures the 15 s untouched window from it.
     */
    private long startTime3 = System.currentTimeMillis();
    protected boolean userTouched;

    /**
     * Static, so start timestamps for a key build up across instances; recordPlayStart appends and
     * the report runnable clears the list.
     */
    static Map<String, List<Long>> playTimestamps = new ConcurrentHashMap<String, List<Long>>();

    /**
     * When VideoManager has no current CDN, the URL's host and port, from CommonUtils, is matched
     * against every CDN's host and the first match wins; a blank URL or any exception leaves the
     * result null.
     */
    private CdnBean getCurrentCdn() {
        CdnBean cdnBean = VideoManager.getInstance().getCurrentCdn();
        String url = getVideoUrl();
        if (cdnBean==null && (url!=null && url.trim().length()>0)) {
            try {
                String host = CommonUtils.getHostAndPort(url);
                if (host!=null && host.trim().length()>0) {
                    List<CdnBean> allCdns = VideoManager.getInstance().getAllCDNs();
                    for(CdnBean c : allCdns) {
                        if(host.equals(c.getHost())) {
                            cdnBean = c;
                            break;
                        }
                    }
                }
            } catch(Exception e) {

            }
        }

        return cdnBean;
    }

    /**
     * Blank keys are ignored; the first start for a key creates its list.
     */
    private void recordPlayStart(){
        String key = getReportKey();
        if (key!=null && key.trim().length()>0) {
            List<Long> list = playTimestamps.get(key);
            if (list==null) {
                list = new ArrayList<Long>();
                playTimestamps.put(key, list);
            }
            list.add(System.currentTimeMillis());
        }
    }

    @Override
    protected void onPreCreate() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected String getVideoUrl(){
        return videoUrl;
    }

    /**
     * Defaults to the URL, which loadVideo has already replaced with the CDN-fixed one, so unless
     * overridden the key recorded after 2 s is the rewritten URL.
     */
    protected String getReportKey(){
        return getVideoUrl();
    }

    public VideoView getVideoView() {
        return videoView;
    }

    /**
     * A blank URL loads nothing; otherwise the CDN-fixed URL replaces videoUrl before playback
     * starts and the line button refreshes.
     */
    protected void loadVideo(){
        final String url = getVideoUrl();
        if (url!=null && url.trim().length()>0) {
            videoUrl = VideoManager.getInstance().getVideoUrlFixedByCdn(url);

            videoView.setVideoURI(Uri.parse(videoUrl), null);
            videoControl.play();

            updateCdnButton();
        }
    }

    /**
     * super.finish runs first, then the early-exit hook and the report decision; any exception
     * there is swallowed.
     */
    @Override
    public void finish() {
        super.finish();

        try {
            // Counts as an early exit when playback did not complete and VideoControl reports
            // progress of 90 or less.
            if (!completed && videoControl.getProgress() <= 90) {
                onExitEarly();
            }

            final String reportKey = getReportKey();
            // Clears the key's timestamps so counting starts over, then through MainThreadUtil
            // with 1500 hands the report to whichever activity is on top, skipping when none is or
            // it is finishing.
            final Runnable reportRunnable = new Runnable() {
                @Override
                public void run() {
                    if (playTimestamps != null) {
                        List<Long> list = playTimestamps.get(reportKey);
                        if (list != null) {
                            list.clear();
                        }
                    }
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Activity activity = AppManager.getInstance().getTopActivity();
                            if (activity==null || activity.isFinishing()) {
                                return;
                            }
                            onReportError(activity, reportKey);
                        }
                    }, 1500);
                }
            };

            // Report when playback ran long untouched, or when it was restarted repeatedly in a short time
            if ((System.currentTimeMillis() - startTime3) > 15000 && !userTouched) {
                reportRunnable.run();
            } else {
                String key = getReportKey();
                if (playTimestamps!=null && key!=null && key.trim().length()>0) {
                    List<Long> list = playTimestamps.get(key);
                    // Example: five starts with the oldest 60 s ago gives t=60000, inside (15000,
                    // 240000), so a report runs; oldest 10 s or 5 min ago does not.
                    if (list!=null && list.size()>=5) {
                        long t = System.currentTimeMillis()-list.get(0);
                        if (t>15000 && t < 4*60*1000) {
                            reportRunnable.run();
                        }
                    }
                }
            }
        } catch(Exception e) {

        }
    }
    /**
     * No-op hook for subclasses.
     */
    protected void onReportError(Activity activity, String key){

    }

    /**
     * The button shows only in landscape when VideoManager allows a CDN change; the click handler
     * uses the CDN list, current CDN and URL captured at this call.
     */
    protected void updateCdnButton(){
        final List<CdnBean> cdns = VideoManager.getInstance().getAllCDNs();
        final CdnBean current = getCurrentCdn();
        final String url = getVideoUrl();

        cdnButton.setVisibility(isLandscape() && VideoManager.getInstance().canChangeCdn(url) ? View.VISIBLE : View.GONE);

        cdnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> cdnNames = new ArrayList<String>();
                for(CdnBean c : cdns) {
                    cdnNames.add(c.getName());
                }
                // The choice dialog preselects the current CDN's name in the list, or index 0 when
                // there is no current CDN.
                com.valnovio.talrizo.util.ViewUtil.showContextMenuSingleChoice(getActivity(), "无法播放时，可尝试更换线路", cdnNames, current!=null? CommonUtils.findFirstIndex(cdnNames, current.getName()) : 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which>=0 && which<cdns.size()) {
                            CdnBean c = cdns.get(which);
                            // An out-of-range index or the CDN already in use does nothing; it is
                            // compared by reference.
                            if (c!=current) {
                                try {
                                    VideoManager.getInstance().setVideoCdn(c);
                                    updateCdnButton();

                                    // Position is read before the new URI is set, then seekTo
                                    // restores it after the switch.
                                    int position = videoView.getCurrentPosition();
                                    videoControl.setLoadingVisible(true);
                                    String fixedUrl = VideoManager.getInstance().getVideoUrlFixedByCdn(url);
                                    videoUrl = fixedUrl;
                                    videoView.setVideoURI(Uri.parse(fixedUrl), null);
                                    videoView.seekTo(position);
                                    videoControl.play();
                                } catch(Exception e) {
                                    ViewUtil.printError("updateCdnButton", e);
                                }
                            }
                        }
                    }
                });
            }
        });
        // Label is the current CDN's name, or a fixed default label when none matches.
        cdnButton.setText(current!=null ? current.getName() : "默认线路");
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The URL comes from the intent, but the title is read from savedInstanceState.
        videoUrl = getIntent().getStringExtra("KEY_S_URL");

        String title = savedInstanceState.getString("KEY_S_TITLE");
        if (title!=null && title.length()>0) {
            videoControl.setTitle(title);
        }

        // The control must be wired before loadVideo, which calls videoControl.play.
        videoControl.setVideoView(videoView);
        videoControl.setControlListener(this);

        loadVideo();

        // The weak reference keeps the delayed task from holding the activity, and a screen that
        // is finishing within 2 s records no start.
        final WeakReference activityRef = new WeakReference<VideoPlayerUrlActivity> (this);

        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoPlayerUrlActivity activity = (VideoPlayerUrlActivity) activityRef.get();
                if (activity==null || activity.isFinishing()) {
                    return;
                }

                String key = activity.getReportKey();
                if (key!=null && key.trim().length()>0) {
                    activity.recordPlayStart();
                }
            }
        }, 2000);

        startTime3 = System.currentTimeMillis();
    }

    @Override
    public void onPrepared() {
        // Once set, finish no longer takes the 15 s untouched branch.
        userTouched = true;
    }

    @Override
    public void onPlayProgressChange(int progress, int duration) {

    }

    /**
     * The plan item is marked finished only when both plan id and item id are positive; the
     * activity then closes.
     */
    @Override
    public void onCompleted() {
        completed = true;
        // mark the plan item if possible
        if (getPayContext() != null && getPayContext().getPlanId() != null && getPayContext().getPlanId() > 0 && getPayContext().getPlanItemId() != null && getPayContext().getPlanItemId() > 0) {
            SyllabusManager.getInstance().markUrlVideoPlanItemFinished(getContext(), getPayContext().getPlanId(), getPayContext().getPlanItemId(), null);
        }
        finish();
    }

    @Override
    protected void lockPortrait() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        videoControl.showPannel(true, true);
    }

    /**
     * Playback resumes only if the state button was visible at stop and is hidden now; the saved
     * position is rewound by 1000 ms before seeking.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (wasPlayingOnStop && !videoControl.isStateButtonVisible()) {
            videoControl.play();
        }
        resumePosition -= 1000;
        if (resumePosition > 0) {
            videoControl.seekToDuration(resumePosition);
        }
    }

    /**
     * State and position are captured before pausing; a completed video is not paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        wasPlayingOnStop = videoControl.isStateButtonVisible();
        resumePosition = videoControl.getCurrentPosition();
        if (!completed) {
            videoControl.pause();
        }
    }

    public void onExitEarly(){
    }

    public void onLoadingDone() {
    }

    @Override
    public void onPaused() {
        this.loadingPending = true;
    }

    /**
     * onLoadingDone fires only for a resume that follows a pause, and the flag is then cleared.
     */
    @Override
    public void onResumed() {
        if (this.loadingPending) {
            onLoadingDone();
        }
        this.loadingPending = false;
    }
}
