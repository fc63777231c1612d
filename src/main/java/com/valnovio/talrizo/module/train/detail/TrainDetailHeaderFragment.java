/*
 * Renders the header of a training-day detail screen: either a rest-day panel or the day's video
 * card with title, duration, program and day caption, a play action and offline-download controls.
 * reload receives the program and current step, resolves the day's daily entry, fetches its video
 * asynchronously and hands the result to reloadUi, while onStart re-renders from the same cached
 * fields. Join and give-up notifications refresh only the train-info button, whose visibility
 * depends on whether the program is joined. Download state is read from DownloadManager on each
 * render, and a DownloadListener bound to the current views keeps the buttons and progress bar in
 * step with the task.
 */
package com.valnovio.talrizo.module.train.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.download.DownloadInfo;
import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class TrainDetailHeaderFragment extends TrainDetailBaseFragment implements NotificationCenter.NotificationListener {
    /**
     * Saved-state flag recording whether a program had been loaded when state was saved;
     * onCreateView reads it back to announce that the fragment was recreated.
     */
    private final static String KEY_B_HAS_INIT = "KEY_B_HAS_INIT";
    /**
     * State from the last reload call, reused by onStart and the click handlers: the program
     * shown, the video fetched for the day (kept as is on rest days), the current step, and the
     * daily entry matched by the step's daily id.
     */
    private ProgramBean program;
    private VideoBean video;
    private ProgramManager.FixedStep trainStep;
    private ProgramDailyBean daily;

    /**
     * Callback for the host activity; the train-info button forwards its clicks only when the
     * activity implements this interface.
     */
    public interface ITrainDetailHeaderListener {
        void onTrainInfoButtonClicked(View view);
    }

    /**
     * Reacts to the join and give-up names registered in onCreate; the refresh is posted with
     * runOnUiThread so the view changes happen on the UI thread whichever thread sends the
     * notification.
     */
    @Override
    public void onNotification(String name, Object value) {
        if (name.equals("NOTIFICATION_TRAIN_JOIN") || name.equals("NOTIFICATION_TRAIN_GIVEUP")) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadTrainInfoView();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment instance; only these two names reach onNotification.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_GIVEUP");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_JOIN");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A true flag means a program had been shown before the fragment was destroyed and
        // recreated, so other components are told through NOTIFICATION_APP_RECYCLE with this
        // fragment as the value; a first launch or a fragment that never loaded a program skips
        // it.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_B_HAS_INIT)) {
            NotificationCenter.getInstance().notify("NOTIFICATION_APP_RECYCLE", this);
        }

        return inflater.inflate(R.layout.activity_train_header, container, false);
    }

    @Override
    public void reload(ProgramBean program, List<ProgramManager.FixedStep> histories, ProgramManager.FixedStep stepData) {
        this.program = program;
        this.trainStep = stepData;
        daily = getDaily(program, stepData.item.getDailyId());
        if (daily == null) {
            NotificationCenter.getInstance().notify("NOTIFICTION_ERROR_TRAIN_PLAN", null);
        } else if (stepData.item.isRest() || daily == null) {
            reloadUi(video, trainStep);
        } else {
            VideoManager.getInstance().fetchVideo(App.currentApp().getApplicationContext(), daily.getVideoId(), new ActionTask.DualResultCallback<VideoBean, VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, VideoBean result1, VideosResponseBean result2) {
                    if (response.isSuccess() && result1 != null) {
                        video = result1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadUi(video, trainStep);
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * Draws the header from the given video and step. The train-info button is refreshed first so
     * it updates even when the method returns early for a missing view, step or program, as in
     * onStart before the first reload. Rest steps show the rest panel; for other steps the content
     * panel is shown only once a video is available, and until then its visibility is left
     * untouched.
     */
    private void reloadUi(final VideoBean video, ProgramManager.FixedStep trainStep) {
        reloadTrainInfoView();
        final View view = getView();
        if (view == null || trainStep == null || program == null) {
            return;
        }
        View headerRest = view.findViewById(R.id.headerRest);
        View headerContent = view.findViewById(R.id.headerContent);

        if (trainStep.item.isRest()) {
            headerRest.setVisibility(View.VISIBLE);
            headerContent.setVisibility(View.GONE);
        } else {
            headerRest.setVisibility(View.GONE);
            if (video != null) {
                headerContent.setVisibility(View.VISIBLE);

                // Set to true here, so the play icon shows, the content is clickable and the
                // description gets the 5dp top margin rather than 10dp.
                boolean editable = true;
                LazyLoadingImageView backgroundImageView = (LazyLoadingImageView) headerContent.findViewById(R.id.headerBackground);
                TextView title = (TextView) headerContent.findViewById(R.id.headerTitle);
                TextView time = (TextView) headerContent.findViewById(R.id.time);
                TextView desc = (TextView) headerContent.findViewById(R.id.headerDesc);
                title.setText(video==null?null:video.getTitle());
                // The caption joins the program title with the day number; adding one to the index
                // from getDailyIndex makes an index of 0 read as day 1.
                desc.setText(program.getTitle() + "·" + "第" + (getDailyIndex(program, daily) + 1) + "天");
                backgroundImageView.setImageId(video==null? null:video.getPhoto(), "medium");
                // getTime() is in seconds. For example, 300 s is below one hour, so the mm:ss
                // pattern is used; an hour or more uses hh:mm:ss. Zero or negative durations give
                // an empty string.
                time.setText(video==null|| video.getTime()<=0?"":formatDuration(video.getTime()));

                // TextView.length() counts the displayed text and null text counts as zero, so a
                // missing title, duration or caption collapses its row instead of leaving a gap.
                title.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);
                time.setVisibility(time.length() > 0 ? View.VISIBLE : View.GONE);
                desc.setVisibility(desc.length() > 0 ? View.VISIBLE : View.GONE);

                // headerContent carries this id itself, and View.findViewById checks the view it
                // is called on first, so this lookup returns headerContent and the whole panel
                // becomes the play target.
                View content = headerContent.findViewById(R.id.headerContent);
                View playIcon = headerContent.findViewById(R.id.playIcon);

                content.setVisibility(editable || video!=null?View.VISIBLE:View.GONE);
                content.setEnabled(editable);
                playIcon.setVisibility(editable?View.VISIBLE:View.GONE);
                ((LinearLayout.LayoutParams)desc.getLayoutParams()).topMargin = ViewUtil.dipToPx(view.getContext(), editable ? 5 : 10);

                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Runnable playVideo = new Runnable() {
                            @Override
                            public void run() {
                                // Playback needs a daily entry; one whose program id is 0 is first
                                // given the current program's id so the player receives the
                                // program it belongs to.
                                if (daily != null) {
                                    if (daily.getProgramId() == 0) {
                                        daily.setProgramId(program.getId());
                                    }
                                    FlowUtil.startPlayVideo(getIContext(), daily, null, 0);
                                }
                            }
                        };
                        playVideo.run();
                    }
                });

                // 下载
                final View downloadButton = headerContent.findViewById(R.id.downloadButton);
                final ImageView downloadingButton = (ImageView)(headerContent.findViewById(R.id.downloadingButton));
                final ProgressBar progressBar = (ProgressBar)headerContent.findViewById(R.id.downloadProgress);

                // The download controls apply only when the video names a non-empty file with no
                // existing local copy; a missing name or an already downloaded file hides all
                // three controls in the else branch.
                File localFile = DownloadManager.getInstance().getVideoFile(video.getFile());
                if (video.getFile() != null && video.getFile().length() != 0 && (localFile == null || !localFile.exists())) {
                    // Info and task are looked up separately: stored info alone restores the
                    // progress bar of a partial download, while a live task also swaps the
                    // download button for the animated downloading indicator.
                    DownloadInfo currentInfo = DownloadManager.getInstance().getDownloadInfo(video.getFile());
                    DownloadTask currentJob = DownloadManager.getInstance().getDownloadJob(video.getFile());
                    if (currentInfo != null) {
                        progressBar.setMax((int) currentInfo.getDefaultItemLength());
                        progressBar.setProgress((int) currentInfo.getDefaultItemCurrentPosition());
                        // A total length of zero or less hides the bar, since there is nothing to
                        // measure progress against.
                        progressBar.setVisibility(currentInfo.getDefaultItemLength() > 0 ? View.VISIBLE : View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (currentJob != null) {
                        downloadButton.setVisibility(View.GONE);
                        downloadingButton.setVisibility(View.VISIBLE);
                        Drawable drawable = downloadingButton.getDrawable();
                        if (drawable instanceof AnimationDrawable) {
                            ((AnimationDrawable) drawable).start();
                        }
                    } else {
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadingButton.setVisibility(View.GONE);
                    }

                    // A new listener is bound to this render's views; it is attached to a running
                    // task right away, or to the new task when the user starts a download.
                    final DownloadListener downloadListener = new DownloadListener();
                    downloadListener.downloadButton = downloadButton;
                    downloadListener.downloadingButton = downloadingButton;
                    downloadListener.progressBar = progressBar;

                    if (currentJob != null) {
                        // The maximum is set here because progress callbacks only move the
                        // position.
                        progressBar.setMax((int) currentJob.getInfo().getDefaultItemLength());
                        currentJob.addListener(downloadListener);
                    }

                    // Starting a download passes three gates in order: a confirmation dialog, the
                    // storage permission check, and, when not on Wi-Fi, a second confirmation;
                    // each later step runs only from the previous step's confirm callback.
                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            com.valnovio.talrizo.util.ViewUtil.showAlert(getIContext(), "即将为你开始下载本视频，下载完成后，你可在离线状态打开视频和教练一起健身！", "确定下载", "取消下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionUtil.checkPermissionStoreage(getIContext(), new Runnable() {
                                        @Override
                                        public void run() {
                                            final Runnable downloadjob = new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The new task gets the listener so progress, cancel
                                                    // and completion reach the current views; the
                                                    // indicator is switched immediately rather than
                                                    // waiting for the start callback.
                                                    DownloadTask job = DownloadManager.getInstance().startDownloadVideo(video);
                                                    job.addListener(downloadListener);
                                                    com.valnovio.talrizo.util.ViewUtil.showToast(TrainDetailHeaderFragment.this.getActivity(), R.string.join_download_queue);

                                                    downloadButton.setVisibility(View.GONE);
                                                    downloadingButton.setVisibility(View.VISIBLE);
                                                    Drawable drawable = downloadingButton.getDrawable();
                                                    if (drawable instanceof AnimationDrawable) {
                                                        ((AnimationDrawable) drawable).start();
                                                    }
                                                }
                                            };
                                            if (!DeviceNetworkUtils.isWiFiConnected(getIContext().getContext())) {
                                                com.valnovio.talrizo.util.ViewUtil.showAlert(getIContext(), "当前wifi不可用，确定要下载吗？", "确定下载", "取消下载", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        downloadjob.run();
                                                    }
                                                }, null);
                                            } else {
                                                downloadjob.run();
                                            }
                                        }
                                    }, null);
                                }
                            }, null);
                        }

                    });
                    // Tapping the indicator cancels at once and restores the download button; the
                    // bar stays visible only if some progress was made, so a partial download
                    // keeps showing how far it got.
                    downloadingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadButton.setVisibility(View.VISIBLE);
                            downloadingButton.setVisibility(View.GONE);
                            progressBar.setVisibility(progressBar.getProgress()<=0?View.GONE:View.VISIBLE);
                            DownloadManager.getInstance().cancelDownloadRightNow(video.getFile(), false);
                        }
                    });
                } else {
                    downloadButton.setVisibility(View.GONE);
                    downloadingButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }

            }

        }


    }

    /**
     * Mirrors one download task onto the three views that reloadUi assigns before attaching it;
     * view changes are posted to the UI thread.
     */
    class DownloadListener implements DownloadTask.DownloadListener2 {
        private View downloadButton;
        private View downloadingButton;
        private ProgressBar progressBar;
        @Override
        public void onDownloadJobStart(DownloadTask task) {
            final DownloadInfo info = task.getInfo();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadButton.setVisibility(View.GONE);
                    downloadingButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Start resets the maximum and position from the task's info, so a resumed
                    // download shows the progress it already has.
                    progressBar.setMax((int) info.getDefaultItemLength());
                    progressBar.setProgress((int) info.getDefaultItemCurrentPosition());
                }
            });
        }

        @Override
        public void onDownloadJobProgressUpdate(DownloadTask task, DownloadItem item) {
            final DownloadInfo info = task.getInfo();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    // Only the position changes here; the maximum comes from the start callback or
                    // from reloadUi.
                    progressBar.setProgress((int) info.getDefaultItemCurrentPosition());
                }
            });
        }

        @Override
        public void onDownloadJobCancel(DownloadTask task) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancellation returns the controls to the not-downloaded state.
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadingButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onDownloadJobFinished(DownloadTask task) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On completion every download control is hidden, matching what reloadUi shows
                    // once the local file exists.
                    downloadButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    downloadingButton.setVisibility(View.GONE);
                }
            });
            com.valnovio.talrizo.util.ViewUtil.showToast(TrainDetailHeaderFragment.this.getActivity(), "下载已完成");
        }

        @Override
        public void onDownloadJobError(DownloadTask task, DownloadItem item, int errorCode) {
            // Errors only show a toast; the buttons and bar keep their current state.
            com.valnovio.talrizo.util.ViewUtil.showToast(TrainDetailHeaderFragment.this.getActivity(), "下载出错");

        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, zero-padded with Locale.US digits. 3725
     * gives h=1, m=62%60=2, s=5, so "01:02:05"; 59 gives h=0 and so "00:59".
     */
    private static String formatDuration(long seconds) {
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Binds the train-info button to the host activity when it implements
     * ITrainDetailHeaderListener and shows it only when a program is loaded and ProgramManager
     * reports it as joined; join and give-up notifications re-run this.
     */
    private void reloadTrainInfoView() {
        View view = getView();
        if (view != null) {
            View trainInfo = view.findViewById(R.id.trainInfo);
            trainInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity instanceof ITrainDetailHeaderListener) {
                        ((ITrainDetailHeaderListener)activity).onTrainInfoButtonClicked(v);
                    }
                }
            });
            trainInfo.setVisibility(program != null && ProgramManager.getInstance().isJoinedTrainPlan(program.getId()) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected ModelNotifier createModel() {
        return null;
    }

    @Override
    public void onModelUpdate(int type) {

    }

    @Override
    protected void init(Bundle args) {

    }

    @Override
    protected void reloadUi(ModelNotifier model) {

    }

    @Override
    public void onStart() {
        super.onStart();
        reloadUi(video, trainStep);
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_B_HAS_INIT, program!=null);
    }
}
