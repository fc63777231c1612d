/*
 * Shows the header of one item in a program's training plan: the video's photo, title, the program
 * title with its round, the progress, the duration, and a download control. init reads the program
 * id and plan index from the arguments. reloadTrainItem then resolves the plan, the item and its
 * daily bean, and reloadUi fills the views from them, so the two must run in that order. A
 * "NOTIFICATION_VIDEO_GET" notification repeats both steps on the UI thread. updateDownloadButton
 * chooses which download views are visible from the local file, the download info and any job, and
 * binds a new DownloadListener that follows the job's callbacks; the listener is kept in the
 * download button's tag so it can be detached later.
 */
package com.valnovio.talrizo.module.train.detail.plan;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.data.TrainPlan;
import com.talrizo.core.business.download.DownloadInfo;
import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PermissionUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.io.File;
import java.util.List;

public class TrainHeaderFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {
    /**
     * Argument key for the program id; the program must already be in ProgramManager's cache,
     * because reloadTrainItem dereferences programBean without a null check.
     */
    public static final String KEY_I_PROGRAM_ID = "KEY_I_PROGRAM_ID";
    /**
     * Argument key for the zero-based index into the plan's mode-specific item list; the progress
     * text shows it plus one.
     */
    public static final String KEY_I_PLAN_INDEX = "KEY_I_PLAN_INDEX";

    private ProgramBean programBean;
    private int planIndex;
    /**
     * Size of the mode-specific item list, or 0 when that list is null; used as the denominator of
     * the progress text.
     */
    private int planTotalCount;


    /**
     * Looked up only while null, so once a video is found it is kept across later reloads even if
     * dailyBean changes.
     */
    private VideoBean video;
    TrainPlan trainPlan;
    TrainPlan.Item item;
    private ProgramDailyBean dailyBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.train_detail_header, container, false);
    }

    @Override
    protected void init(Bundle args) {
        // Registered before the first load so that every notification under this name reaches
        // onNotification; onDestroy removes it.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_VIDEO_GET");

        programBean = ProgramManager.getInstance().getCachedProgram(args.getInt(KEY_I_PROGRAM_ID));
        planIndex = args.getInt(KEY_I_PLAN_INDEX);

        reloadTrainItem();
        // reloadUi reads item, dailyBean and trainPlan, so reloadTrainItem has to run first.
        reloadUi(model);
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches the listener while the views still exist, so job callbacks stop being delivered
        // to it once the view is torn down.
        removeDownloadListener(findViewById(R.id.headerDownloadButton));
        super.onDestroyView();
    }

    /** Takes the listener kept in the download button's tag off its job. */
    private void removeDownloadListener(View downloadButton) {
        // The tag is set by updateDownloadButton; a listener whose job is still null was never
        // added to a job, so there is nothing to remove.
        Object old = downloadButton.getTag(R.id.tag_2);
        if (old instanceof DownloadListener && ((DownloadListener) old).job != null) {
            ((DownloadListener) old).job.removeListener((DownloadListener) old);
        }
    }

    /**
     * The plan is fetched again on each call, so round, mode and lock state follow the manager's
     * current data. An item must exist at planIndex, since its daily id is read without a null
     * check.
     */
    void reloadTrainItem() {
        trainPlan = ProgramManager.getInstance().getTrainPlan(programBean.getId());
        List<? extends TrainPlan.Item> items = TrainPlan.getItemsByMode(trainPlan);
        // With 7 items and planIndex 2, the progress text later reads "3/7".
        this.planTotalCount= items!=null?items.size():0;
        this.item = TrainPlan.getItemByModeAtIndex(trainPlan, planIndex);

        this.dailyBean = ProgramBean.getDailyBean(programBean, item.getDailyId());
    }

    @Override
    protected void reloadUi(ModelNotifier model) {
        // dailyBean must be set here, as its video id is read directly.
        if (video==null) {
            video = VideoManager.getInstance().getCachedVideo(dailyBean.getVideoId());
        }
        LazyLoadingImageView bgImageView = (LazyLoadingImageView)findViewById(R.id.headerPhotoView);

        TextView titleTextView = (TextView)findViewById(R.id.headerTitle);
        TextView headerDesc = (TextView)findViewById(R.id.headerDesc);
        View playButtonLocked=findViewById(R.id.headerPlayButtonLocked);
        View playButton=findViewById(R.id.headerPlayButton);
        TextView progressDesc = (TextView)findViewById(R.id.progressDesc);
        TextView progress = (TextView)findViewById(R.id.progress);
        TextView time = (TextView)findViewById(R.id.time);
        ImageView headerDownloadButton = (ImageView)findViewById(R.id.headerDownloadButton);

        // With no cached video, the header is blanked, play is disabled and the download button is
        // hidden; the labels and listeners below are still set.
        if (video==null) {
            bgImageView.setImageBitmap(null);
            titleTextView.setText(null);
            headerDesc.setText(null);
            playButton.setEnabled(false);
            progress.setText(null);
            time.setText(null);
            headerDownloadButton.setVisibility(View.INVISIBLE);
            playButtonLocked.setVisibility(View.GONE);
        }
        else {
            boolean showPhoto2 = false;
            bgImageView.setImageIdLarge(showPhoto2?video.getPhoto2():video.getPhoto());
            bgImageView.setBackgroundResource(showPhoto2?R.drawable.transparent:R.drawable.common_dark);
            titleTextView.setText(video.getTitle());
            // If the mode is not 2 and the round is above 1, the round is appended, e.g. round 3
            // gives the title plus " 第3轮". Mode 2 or round 1 shows the plain program title.
            headerDesc.setText(trainPlan.getMode()!=2&&trainPlan.getRound()>1?programBean.getTitle()+" 第"+trainPlan.getRound()+"轮":programBean.getTitle());

            // canPlay is true when the item is locked and the mode is not 2. The button is enabled
            // with its negation, so a locked item disables play, and the lock overlay is visible
            // exactly when play is disabled.
            boolean canPlay = trainPlan.getMode()!=2&&TrainPlan.isPlanItemLockedAtIndex(trainPlan, planIndex);
            playButton.setEnabled(!canPlay);
            playButtonLocked.setVisibility(playButton.isEnabled()?View.GONE:View.VISIBLE);

            // A FreeItem shows its own count; any other item shows its position, such as "3/7".
            progress.setText(item instanceof TrainPlan.FreeItem ? String.valueOf(((TrainPlan.FreeItem) item).getCount()) : (planIndex + 1) + "/" + planTotalCount);
            // getTime() is in seconds and is shown as an elapsed time, so 125 shows "02:05". From
            // one hour on, hours are included.
            time.setText(DateUtils.formatElapsedTime(video.getTime()));
            headerDownloadButton.setVisibility(View.VISIBLE);
        }
        // Runs in both branches and depends only on whether the mode is 2, so trainPlan must be
        // non-null even when there is no video.
        progressDesc.setText(trainPlan.getMode()==2?"次数":"进度");

        // The listeners are rebound on every reload; the play click reads the dailyBean field at
        // click time, not the value it had when bound.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startPlayVideo(getIContext(), dailyBean, null, 0);
            }
        });
        // The lock overlay only shows an alert; it never starts playback.
        playButtonLocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.showAlert(getIContext(), "完成了上一次训练才可以解锁本训练哦~", "确定", null);
            }
        });

        // Runs last, after video has been resolved, because the download views depend on the
        // video's file.
        updateDownloadButton();
    }

    @Override
    public void onNotification(String notification, Object param) {
        // Both reload steps run on the UI thread because they touch views. The notification name
        // and param are not read, so any notification this fragment is registered for triggers a
        // full reload.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadTrainItem();
                reloadUi(model);
            }
        });
    }

    /**
     * Holds the download views of one refresh and mirrors a job's state onto them. Each callback
     * posts its view changes to the UI thread and applies them only while job is null or not
     * canceled.
     */
    class DownloadListener implements DownloadTask.DownloadListener2 {

        /**
         * Set when updateDownloadButton finds an existing job or when a download is started from
         * the dialog; removeDownloadListener reads it to detach the listener.
         */
        DownloadTask job;

        private View downloadButton;
        private View downloadWaitingButton;
        private View downloadingContainer;
        private View downloadDoneButton;
        private View downloadPauseButton;
        private TextView downloadTextView;
        private ProgressBar progressBar;


        @Override
        public void onDownloadJobStart(DownloadTask task) {
            final DownloadInfo info = task.getInfo();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (job==null||!job.isCanceled()) {
                        downloadButton.setVisibility(View.GONE);
                        downloadDoneButton.setVisibility(View.GONE);
                        downloadWaitingButton.setVisibility(View.GONE);
                        downloadingContainer.setVisibility(View.VISIBLE);
                        downloadPauseButton.setVisibility(View.GONE);
                        // Percentage as a whole number, e.g. 30 of 120 units gives 25. A zero
                        // length gives "0" instead of dividing by zero.
                        downloadTextView.setText(info.getDefaultItemLength()>0?""+(int)(100.0f*info.getDefaultItemCurrentPosition()/info.getDefaultItemLength()):"0");
                        progressBar.setVisibility(View.VISIBLE);
                        // The bar's max is set here and in updateDownloadButton; progress updates
                        // below only move the position.
                        progressBar.setMax((int) info.getDefaultItemLength());
                        progressBar.setProgress((int) info.getDefaultItemCurrentPosition());
                    }
                }
            });
        }

        @Override
        public void onDownloadJobProgressUpdate(DownloadTask task, DownloadItem item) {
            final DownloadInfo info = task.getInfo();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (job==null||!job.isCanceled()) {
                        // Each view is changed only when it is not already in the target state, so
                        // repeated progress callbacks do little work.
                        if (downloadButton.getVisibility()==View.VISIBLE)
                            downloadButton.setVisibility(View.GONE);
                        if (downloadWaitingButton.getVisibility()==View.VISIBLE)
                            downloadWaitingButton.setVisibility(View.GONE);
                        if (downloadingContainer.getVisibility()==View.GONE)
                            downloadingContainer.setVisibility(View.VISIBLE);
                        if (downloadPauseButton.getVisibility()==View.VISIBLE)
                            downloadPauseButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress((int) info.getDefaultItemCurrentPosition());
                        downloadTextView.setText(info.getDefaultItemLength() > 0 ? "" + (int) (100.0f * info.getDefaultItemCurrentPosition() / info.getDefaultItemLength()) : "0");
                    }
                }
            });
        }

        @Override
        public void onDownloadJobCancel(DownloadTask task) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (job==null||!job.isCanceled()) {
                        downloadWaitingButton.setVisibility(View.GONE);
                        downloadDoneButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                        downloadingContainer.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        downloadPauseButton.setVisibility(View.VISIBLE);
                    }
            }
            });
        }

        @Override
        public void onDownloadJobFinished(DownloadTask task) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (job==null||!job.isCanceled()) {
                        downloadWaitingButton.setVisibility(View.GONE);
                        downloadDoneButton.setVisibility(View.VISIBLE);
                        downloadButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        downloadingContainer.setVisibility(View.GONE);
                        downloadPauseButton.setVisibility(View.GONE);
                    }
                }
            });
            // The toast is shown outside the posted runnable and without the canceled check, so it
            // appears even when the view update is skipped.
            ViewUtil.showToast(getActivity(), "下载已完成");
        }

        @Override
        public void onDownloadJobError(DownloadTask task, DownloadItem item, int errorCode) {
            final DownloadInfo info = task.getInfo();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (job==null||!job.isCanceled()) {
                        downloadWaitingButton.setVisibility(View.GONE);
                        downloadDoneButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        downloadingContainer.setVisibility(View.GONE);
                        downloadPauseButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The error code is not read; any error leads to the same paused view and toast.
            ViewUtil.showToast(getActivity(), "下载出错");
        }
    }

    private void updateDownloadButton() {
        View view = getView();
        // The views come from the fragment's view, so nothing can be bound before onCreateView or
        // after the view is destroyed.
        if (view==null)return;

        final View downloadButton = findViewById(R.id.headerDownloadButton);
        final View downloadWaitingButton = findViewById(R.id.headerDownloadWaitingButton);
        final View downloadingContainer = findViewById(R.id.headerDownloadIngButton);
        final View downloadDoneButton = findViewById(R.id.headerDownloadDoneButton);
        final View downloadPauseButton = findViewById(R.id.headerDownloadPauseButton);
        final ProgressBar progressBar = (ProgressBar)findViewById(R.id.downloadProgress);
        final TextView downloadTextView = (TextView)findViewById(R.id.headerDownloadProgressText);
        View downloadText =findViewById(R.id.headerDownloadText);

        // A video without a file name offers no download, so all download views are hidden and no
        // listener is created.
        if (video==null || video.getFile()==null||video.getFile().trim().length()==0) {
            downloadButton.setVisibility(View.GONE);
            downloadingContainer.setVisibility(View.GONE);
            downloadDoneButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            downloadText.setVisibility(View.GONE);
            downloadPauseButton.setVisibility(View.GONE);
            return;
        }
        downloadText.setVisibility(View.VISIBLE);

        // A new listener is built on each refresh and bound to the current views, in place of the
        // one before. Its job field stays null until a job exists.
        removeDownloadListener(downloadButton);
        final DownloadListener listener = new DownloadListener();
        listener.downloadingContainer=downloadingContainer;
        listener.downloadDoneButton=downloadDoneButton;
        listener.downloadWaitingButton=downloadWaitingButton;
        listener.downloadButton=downloadButton;
        listener.progressBar=progressBar;
        listener.downloadTextView=downloadTextView;
        listener.downloadPauseButton = downloadPauseButton;
        downloadButton.setTag(R.id.tag_2, listener);

        // Four states are told apart: file on disk shows done; no info shows the download button;
        // info without a job shows the pause button with the saved progress; a job shows waiting
        // or downloading, depending on isRunning.
        File localFile = DownloadManager.getInstance().getVideoFile(video.getFile());
        if (localFile!=null&&localFile.exists()) {
            downloadButton.setVisibility(View.GONE);
            downloadingContainer.setVisibility(View.GONE);
            downloadDoneButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            downloadWaitingButton.setVisibility(View.GONE);
            downloadPauseButton.setVisibility(View.GONE);
            // When the file exists but the manager holds no info for it, startDownloadVideo is
            // still called, while the done view stays shown.
            if (DownloadManager.getInstance().getDownloadInfo(video.getFile())==null) {
                DownloadManager.getInstance().startDownloadVideo(video);
            }
        }
        else {
            final DownloadTask job = DownloadManager.getInstance().getDownloadJob(video.getFile());
            final DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(video.getFile());
            if (info==null) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadWaitingButton.setVisibility(View.GONE);
                downloadingContainer.setVisibility(View.GONE);
                downloadDoneButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                downloadPauseButton.setVisibility(View.GONE);
            }
            else if (info!=null&&job==null) {
                downloadButton.setVisibility(View.GONE);
                downloadWaitingButton.setVisibility(View.GONE);
                downloadingContainer.setVisibility(View.GONE);
                downloadDoneButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                downloadPauseButton.setVisibility(View.VISIBLE);
                progressBar.setMax((int) info.getDefaultItemLength());
                progressBar.setProgress((int) info.getDefaultItemCurrentPosition());
            }
            else if (job!=null) {
                // Stored so that removeDownloadListener can detach the listener on the next
                // refresh or on view destruction.
                listener.job = job;
                downloadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                if (job.isRunning()) {
                    downloadWaitingButton.setVisibility(View.GONE);
                    downloadingContainer.setVisibility(View.VISIBLE);
                }
                else {
                    downloadWaitingButton.setVisibility(View.VISIBLE);
                    downloadingContainer.setVisibility(View.GONE);
                }
                // Only the max is set here; the bar's position is set by the listener's next
                // callback.
                downloadTextView.setText(job.getInfo().getDefaultItemLength()>0?""+(int)(100.0f*job.getInfo().getDefaultItemCurrentPosition()/job.getInfo().getDefaultItemLength()):"0");
                progressBar.setMax((int) job.getInfo().getDefaultItemLength());
                // The listener is added to a job only here and in the start flow below; the other
                // branches leave it unattached.
                job.addListener(listener);
            }
        }

        // Shared by the download and pause buttons: a confirmation alert, then a storage
        // permission check, then a Wi-Fi check that asks once more when Wi-Fi is not connected,
        // and only then the start.
        View.OnClickListener downloadListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.showAlert(getIContext(), "即将为你开始下载本视频，下载完成后，你可在离线状态打开视频和教练一起健身！", "确定下载", "取消下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtil.checkPermissionStoreage(getIContext(), new Runnable() {
                            @Override
                            public void run() {
                                final Runnable downloadjob = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The new job gets this refresh's listener, and the views
                                        // switch to waiting until onDownloadJobStart reports that
                                        // the download began.
                                        DownloadTask job = DownloadManager.getInstance().startDownloadVideo(video);
                                        job.addListener(listener);
                                        listener.job=job;
                                        ViewUtil.showToast(getActivity(), R.string.join_download_queue);
                                        downloadButton.setVisibility(View.GONE);
                                        downloadDoneButton.setVisibility(View.GONE);
                                        downloadPauseButton.setVisibility(View.GONE);
                                        downloadWaitingButton.setVisibility(View.VISIBLE);
                                        downloadingContainer.setVisibility(View.GONE);
                                        downloadTextView.setText(null);
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                };
                                if (!DeviceNetworkUtils.isWiFiConnected(getIContext().getContext())) {
                                    ViewUtil.showAlert(getIContext(), "当前wifi不可用，确定要下载吗？", "确定下载", "取消下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            downloadjob.run();
                                        }
                                    }, null);
                                }
                                else {
                                    downloadjob.run();
                                }
                            }
                        }, null);
                    }
                }, null);
            }
        };
        // Shared by the downloading and waiting views; it cancels the job for this file and shows
        // the pause button. The bar stays visible only if some progress was already made.
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance().cancelDownloadRightNow(video.getFile(), false);
                downloadButton.setVisibility(View.GONE);
                downloadDoneButton.setVisibility(View.GONE);
                downloadPauseButton.setVisibility(View.VISIBLE);
                downloadingContainer.setVisibility(View.GONE);
                downloadWaitingButton.setVisibility(View.GONE);
                progressBar.setVisibility(progressBar.getProgress()<=0?View.GONE:View.VISIBLE);
            }
        };

        // The listeners are bound again on each refresh, so they always close over the current
        // views and listener.
        downloadButton.setOnClickListener(downloadListener);
        downloadPauseButton.setOnClickListener(downloadListener);
        downloadingContainer.setOnClickListener(cancelListener);
        downloadWaitingButton.setOnClickListener(cancelListener);
    }

}
