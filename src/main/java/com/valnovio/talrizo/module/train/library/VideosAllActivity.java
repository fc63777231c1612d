/*
 * Shows the video library as a list that can be filtered by time and by part, and lets the user
 * open a video or manage its offline download from each row. init wires the adapter, the two
 * filter buttons and a FilterViewController. It fetches the library when the model is empty or its
 * last update is more than ten minutes old. reloadUi rebuilds the list from the model through the
 * current time and part filters. Each row's download button mirrors the DownloadManager state for
 * the video's file. A DownloadListener, stored on the button under tag_2, keeps the row current;
 * it is detached when the row is rebound and in onDestroy.
 */
package com.valnovio.talrizo.module.train.library;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.download.DownloadInfo;
import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.model.video.VideoLibrary;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.LogUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.ui.DownloadProgressBarRound;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.io.File;
import java.util.List;

/**
 * Activity over the shared VideoLibrary model; the inherited model field is what createModel
 * returns, and reloadUi is the override where the list content is rebuilt from it.
 */
public class VideosAllActivity extends BaseActivityPh<VideoLibrary> {

    /**
     * Holds the selected time and part filters and whether each filter panel is open; both button
     * labels and arrows are read back from it after every change.
     */
    FilterViewController filterViewController;

    ListView listView;

    /**
     * Created once with the activity and set on the list in init; reloadUi replaces its videos
     * list as a whole rather than editing it.
     */
    private VideosAllActivity.ViewAdapter viewAdapter = new VideosAllActivity.ViewAdapter();

    public VideosAllActivity() {
    }

    @Override
    protected VideoLibrary createModel(Bundle savedInstanceState) {
        // The model is a shared singleton, so its data and last update time outlive this activity;
        // that is what makes the ten-minute freshness check in init useful.
        return VideoLibrary.getInstance();
    }

    /**
     * The content view must be set before any findViewById, and listView must be assigned here
     * because reloadUi, onDestroy and the adapter's listeners all use it.
     */
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.train_single);

        this.listView = (ListView) findViewById(R.id.listView);
        this.listView.setAdapter(viewAdapter);
        // Only the overscroll ListView subclass offers disableEdgeGlow; a plain ListView from the
        // layout is left unchanged.
        if (this.listView instanceof com.talrizo.core.ui.listview.overscroll.ListView) {
            ((com.talrizo.core.ui.listview.overscroll.ListView) this.listView).disableEdgeGlow();
        }

        this.filterViewController = new FilterViewController((ListView) findViewById(R.id.filterListView), findViewById(R.id.filterBg));
        // A new filter value refreshes both buttons and then notifies the model, so the list is
        // rebuilt with the new filter.
        filterViewController.setListener(new FilterViewController.IFilterViewValueChangeListener() {
            @Override
            public void onValueChange() {
                reloadFilterTimeButton();
                reloadFilterPartButton();

                model.notifyModelUpdate();
            }
        });
        // Both buttons are reloaded after the toggle so that each label and arrow matches the
        // controller, whichever panel the toggle changed.
        findViewById(R.id.filterPart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterViewController.toggleFilterPart();
                reloadFilterTimeButton();
                reloadFilterPartButton();
            }
        });
        findViewById(R.id.filterTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterViewController.toggleFilterTime();
                reloadFilterTimeButton();
                reloadFilterPartButton();
            }
        });

        // Refetch when empty or stale: a last update 11 minutes ago gives 660000 ms, above 600000,
        // so a request is made. Math.abs also treats a last update time in the future by its
        // distance.
        if (model.isEmpty() || Math.abs(System.currentTimeMillis() - model.lastUpdateTime()) > 10 * 60 * 1000) {
            // The loading indicator is shown only when there is nothing to display, so stale data
            // stays visible during a background refresh.
            if (model.isEmpty()) {
                this.showLoading();
            }
            model.requestAllVideo(VideosAllActivity.this, new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean videosResponseBean) {
                    VideosAllActivity.this.hideLoading();
                    // A null or unsuccessful response reports an error only when the model is
                    // still empty; otherwise the existing data is kept without notice.
                    if (videosResponseBean != null && videosResponseBean.isSuccess()) {
                        model.notifyModelUpdate();
                    } else {
                        if (model.isEmpty()) {
                            model.notifyModelResponseError(videosResponseBean);
                        }
                    }
                }
            });
        }
        // Runs whether or not a request was started, so cached data appears at once instead of
        // waiting for the network.
        model.notifyModelUpdate();

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Any exception from the cast or from starting playback is caught and ignored, so
                // a tap never ends the activity; the event is logged only after playback started
                // without throwing.
                try {
                    VideoBean trainingVideoBean = (VideoBean) adapterView.getItemAtPosition(i);

                    FlowUtil.startPlayVideo(getIContext(), trainingVideoBean, null, 0);
                    LogUtil.logEvent(getContext(), "23_6");
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * The label comes from the controller, and the arrow is turned 180 degrees while the time
     * panel is shown and 0 degrees otherwise.
     */
    private void reloadFilterTimeButton() {
        View view = findViewById(R.id.filterTime);
        TextView filterText = (TextView) view.findViewById(R.id.filterTimeText);
        ImageView filterImage = (ImageView) view.findViewById(R.id.filterTimeImage);
        filterText.setText(filterViewController.getFilterTime());
        filterImage.setRotation(filterViewController.isShowFilterTime() ? 180.0f : 0.0f);
    }

    /**
     * Same scheme as the time button: the label comes from the controller, and the arrow is turned
     * 180 degrees only while the part panel is shown.
     */
    private void reloadFilterPartButton() {
        View view = findViewById(R.id.filterPart);
        TextView filterText = (TextView) view.findViewById(R.id.filterPartText);
        ImageView filterImage = (ImageView) view.findViewById(R.id.filterPartImage);
        filterText.setText(filterViewController.getFilterPart());
        filterImage.setRotation(filterViewController.isShowFilterPart() ? 180.0f : 0.0f);
    }

    @Override
    protected void reloadUi(final VideoLibrary model) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                VideoLibrary.TIME_FILTER timeFilter = filterViewController.getFilterTimeValue();
                String partFilter = filterViewController.getFilterPart();

                // filter returns the list for the current time and part filters; the adapter takes
                // it as is and is told to redraw.
                viewAdapter.videos = model.filter(new VideoLibrary.VideoFilterTimeAndPart(timeFilter, partFilter));
                viewAdapter.notifyDataSetChanged();

                try{
                    // Jumps back to the first row after each reload, so a changed filter starts at
                    // its first result.
                    listView.setSelection(0);
                } catch(Exception e){}

                try{
                    // noResult is shown only for an empty list while some filter differs from its
                    // default (TIME_ALL and the first entry of filterParts). With part
                    // filterParts[1] and no matches it is VISIBLE; an empty library with no filter
                    // keeps it GONE.
                    findViewById(R.id.noResult).setVisibility(viewAdapter.getCount()==0 && (timeFilter != VideoLibrary.TIME_FILTER.TIME_ALL || partFilter != VideoLibrary.filterParts[0]) ? View.VISIBLE : View.GONE);
                } catch(Exception e){}
            }
        });
    }

    /**
     * Public with a single View argument, which is the signature a layout onClick attribute needs;
     * the buttons are refreshed only when handleBack reports that it closed something.
     */
    public void onBackgroundClicked(View view){
        if(filterViewController.handleBack()) {
            reloadFilterTimeButton();
            reloadFilterPartButton();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel; only when handleBack returns false does the
        // activity handle back as usual.
        if(filterViewController.handleBack()) {
            reloadFilterTimeButton();
            reloadFilterPartButton();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Visits the rows currently attached to the list and removes each row's download listener
        // from its task, so no callbacks reach views of a destroyed activity.
        for (int j = 0; j < listView.getChildCount(); j++) {
            View progressBar = listView.getChildAt(j).findViewById(R.id.downloadButton);
            if (progressBar != null) {
                detachDownloadListener(progressBar);
            }
        }
        super.onDestroy();
    }

    /**
     * tag_2 holds the listener currently bound to this button. Removing it from its task stops
     * updates for a row that is being rebound or destroyed. Clearing the tag makes a second call
     * do nothing.
     */
    private void detachDownloadListener(View progressBar) {
        Object old = progressBar.getTag(R.id.tag_2);
        if (old instanceof ViewAdapter.DownloadListener) {
            ((ViewAdapter.DownloadListener) old).downloadJob.removeListener((ViewAdapter.DownloadListener) old);
            progressBar.setTag(R.id.tag_2, null);
        }
    }

    /**
     * Inner class, so its rows can call the activity's detachDownloadListener, getIContext and
     * runOnUiThread.
     */
    class ViewAdapter extends BaseAdapter {

        /**
         * Null until the first reloadUi; getCount treats null as an empty list, but getItem
         * expects a list to be set.
         */
        private List<VideoBean> videos;

        @Override
        public int getCount() {
            return videos == null ? 0 : videos.size();
        }

        @Override
        public VideoBean getItem(int i) {
            return videos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return getItem(i).getId();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row view when one is given. Otherwise it inflates against the
            // parent for layout params without attaching.
            View v = view == null ? LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.train_single_item, viewGroup, false) : view;

            final VideoBean videoBean = getItem(i);

            LazyLoadingImageView imageView = (LazyLoadingImageView) v.findViewById(R.id.imageView);
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView time = (TextView) v.findViewById(R.id.time);
            RatingBar diff = (RatingBar) v.findViewById(R.id.diff);
            TextView tool = (TextView) v.findViewById(R.id.tool);
            View toolPrefix = v.findViewById(R.id.toolPrefix);
            TextView part = (TextView) v.findViewById(R.id.part);
            TextView count = (TextView) v.findViewById(R.id.count);

            final DownloadProgressBarRound downloadButton = (DownloadProgressBarRound) v.findViewById(R.id.downloadButton);
            final View downloadWaitingButton = v.findViewById(R.id.downloadWatingButton);

            diff.setRating(videoBean.getDifficulty());
            tool.setText(videoBean.getInstrument());
            toolPrefix.setVisibility( tool.length() > 0 ? View.VISIBLE : View.GONE);
            part.setText(videoBean.getPart());
            title.setText(videoBean == null ? null : videoBean.getTitle());
            imageView.setImageId(videoBean == null ? null : videoBean.getPhoto(), "medium");
            // The duration is in seconds. 3725 gives 3725000 ms, above 3600000, so the text is
            // 01:02:05. Exactly 3600 is not above the limit, so it shows as 60:00, and 95 shows as
            // 01:35. Zero or less gives an empty string, which the next line hides.
            time.setText(videoBean==null || videoBean.getTime()<=0 ? "" : videoBean.getTime()*1000 > 3600000 ? String.format("%02d:%02d:%02d", videoBean.getTime() / 3600, videoBean.getTime() / 60 % 60, videoBean.getTime() % 60) : String.format("%02d:%02d", videoBean.getTime() / 60, videoBean.getTime() % 60));
            time.setVisibility(time.length() > 0 ? View.VISIBLE : View.GONE);
            count.setText(videoBean.getPlayCount() + "人练过");

            // A recycled row still carries the previous video's listener and click handlers, so
            // the download state is rebuilt on every bind.
            updateDownloadingButton(downloadButton, downloadWaitingButton, videoBean);

            return v;
        }

        /**
         * The state is chosen in order: no file name means DONE and hidden; a file on disk means
         * DONE; no download info means UNDO; info without a task means PAUSE with the saved
         * progress; a task means ING.
         */
        private void updateDownloadingButton(final DownloadProgressBarRound progressBar,final View waitingButton, final VideoBean videoBean) {
            // The old listener is removed first, because a recycled view may still be bound to a
            // task for a different video.
            detachDownloadListener(progressBar);
            // tag_1 is the key that listener callbacks compare with the task's URL; a row now
            // showing another video then drops events for the old one.
            progressBar.setTag(R.id.tag_1, videoBean.getFile());
            File file = DownloadManager.getInstance().getVideoFile(videoBean.getFile());
            // A null or empty file name means there is nothing to download, so both buttons are
            // hidden and no click handlers are set in this branch.
            if (videoBean.getFile() == null || videoBean.getFile().length() == 0) {
                progressBar.setState(DownloadProgressBarRound.State.DONE);
                progressBar.setVisibility(View.INVISIBLE);
                waitingButton.setVisibility(View.INVISIBLE);
            } else {
                waitingButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                if (file != null && file.exists()) {
                    progressBar.setState(DownloadProgressBarRound.State.DONE);
                } else {
                    DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(videoBean.getFile());
                    DownloadTask downloadJob = DownloadManager.getInstance().getDownloadJob(videoBean.getFile());
                    if (downloadInfo == null) {
                        progressBar.setState(DownloadProgressBarRound.State.UNDO);
                    } else if (downloadInfo != null && downloadJob == null) {
                        // A paused download restores its bar from the saved info; the long length
                        // and position are cast to int for the progress bar.
                        progressBar.setMax((int) downloadInfo.getDefaultItemLength());
                        progressBar.setProgress((int) downloadInfo.getDefaultItemCurrentPosition());
                        progressBar.setState(DownloadProgressBarRound.State.PAUSE);
                    } else if (downloadJob != null) {
                        progressBar.setState(DownloadProgressBarRound.State.ING);
                    } else {
                        progressBar.setState(DownloadProgressBarRound.State.UNDO);
                    }

                    // A task that is not running yet is waiting in the queue, so the waiting
                    // button replaces the bar until the task starts.
                    if (downloadJob != null) {
                        if (downloadJob.isRunning()) {
                            waitingButton.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            waitingButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        progressBar.setMax((int) downloadJob.getInfo().getDefaultItemLength());
                        progressBar.setProgress((int) downloadJob.getInfo().getDefaultItemCurrentPosition());

                        // A fresh listener is attached on every bind. The row's previous listener
                        // was detached at the start of this bind.
                        downloadJob.addListener(new DownloadListener(progressBar, waitingButton, downloadJob));
                    }
                    // Tapping the waiting button cancels the queued task through the manager and
                    // returns the row to UNDO.
                    waitingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DownloadManager.getInstance().cancelDownloadRightNow(videoBean.getFile(), false);
                            progressBar.setState(DownloadProgressBarRound.State.UNDO);
                            progressBar.setVisibility(View.VISIBLE);
                            waitingButton.setVisibility(View.INVISIBLE);
                        }
                    });
                    // In state ING a tap cancels and shows PAUSE, keeping the current progress. In
                    // UNDO or PAUSE it asks for confirmation before downloading. In DONE a tap
                    // does nothing.
                    progressBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (progressBar.getState() == DownloadProgressBarRound.State.ING) {
                                DownloadManager.getInstance().cancelDownloadRightNow(videoBean.getFile(), false);
                                progressBar.setState(DownloadProgressBarRound.State.PAUSE);
                                progressBar.setVisibility(View.VISIBLE);
                                waitingButton.setVisibility(View.INVISIBLE);
                            } else if (progressBar.getState() == DownloadProgressBarRound.State.UNDO || progressBar.getState() == DownloadProgressBarRound.State.PAUSE) {

                                ViewUtil.showAlert(getIContext(), "即将为你开始下载本视频，下载完成后，你可在离线状态打开视频和教练一起健身！", "确定下载", "取消下载", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        // Shared by the Wi-Fi and the non-Wi-Fi paths. It starts
                                        // the download, swaps the row's listener for one bound to
                                        // the new task, and shows the waiting button until the
                                        // start callback swaps it back.
                                        final Runnable downloadjob = new Runnable() {
                                            @Override
                                            public void run() {
                                                DownloadTask downloadJob = DownloadManager.getInstance().startDownloadVideo(videoBean);
                                                detachDownloadListener(progressBar);
                                                downloadJob.addListener(new DownloadListener(progressBar, waitingButton, downloadJob));
                                                ViewUtil.showToast(getActivity(), R.string.join_download_queue);
                                                waitingButton.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.INVISIBLE);
                                                // The state is set to ING while the bar is hidden,
                                                // so a tap after the start callback reveals the bar
                                                // cancels the task.
                                                progressBar.setState(DownloadProgressBarRound.State.ING);
                                            }
                                        };

                                        // Without Wi-Fi a second confirmation is needed. Both
                                        // alerts pass null as the cancel listener, so declining
                                        // either one starts nothing.
                                        if (!DeviceNetworkUtils.isWiFiConnected(getIContext().getContext())) {
                                            ViewUtil.showAlert(getIContext(), "当前wifi不可用，确定要下载吗？", "确定下载", "取消下载", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    downloadjob.run();
                                                }
                                            }, null);
                                        } else {
                                            downloadjob.run();
                                        }

                                    }
                                }, null);

                                // Logged when the confirmation alert is shown, whatever the user
                                // then chooses.
                                LogUtil.logEvent(getContext(), "23_7");

                            }
                        }
                    });
                }


            }
        }

        /**
         * Ties one download task to one row's views. Each callback hops onto the UI thread and
         * acts only while the button's tag_1 still equals the task's default item URL; otherwise
         * the row shows another video, and the listener removes itself from its task.
         */
        class DownloadListener implements DownloadTask.DownloadListener2 {

            DownloadProgressBarRound progressBar;
            View waitingButton;
            DownloadTask downloadJob;

            DownloadListener(DownloadProgressBarRound progressBar, View waitingButton, DownloadTask downloadJob) {
                this.progressBar = progressBar;
                this.waitingButton = waitingButton;
                this.downloadJob = downloadJob;
                // tag_1 is overwritten with the task's URL and the listener registers itself under
                // tag_2, so detachDownloadListener can find it later.
                this.progressBar.setTag(R.id.tag_1, this.downloadJob.getInfo().getDefaultItemUrl());
                this.progressBar.setTag(R.id.tag_2, this);
            }

            @Override
            public void onDownloadJobStart(DownloadTask task) {
                // The info is read on the callback's thread; the view work runs later on the UI
                // thread.
                final DownloadInfo downloadInfo = task.getInfo();
                VideosAllActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null tag never equals the URL, so a cleared button also makes the
                        // listener remove itself.
                        if (downloadInfo.getDefaultItemUrl().equals(progressBar.getTag(R.id.tag_1))) {
                            // Start is where max is set from the info, so later progress updates
                            // only need to move the position.
                            progressBar.setMax((int) downloadInfo.getDefaultItemLength());
                            progressBar.setProgress((int) downloadInfo.getDefaultItemCurrentPosition());
                            if (waitingButton.getVisibility() == View.VISIBLE) {
                                waitingButton.setVisibility(View.INVISIBLE);
                            }
                            if (progressBar.getVisibility() == View.INVISIBLE) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        } else {
                            downloadJob.removeListener(DownloadListener.this);
                        }
                    }
                });
            }

            @Override
            public void onDownloadJobProgressUpdate(DownloadTask task, DownloadItem item) {
                final DownloadInfo downloadInfo = task.getInfo();
                VideosAllActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadInfo.getDefaultItemUrl().equals(progressBar.getTag(R.id.tag_1))) {
                            // Only the position is updated here; the maximum comes from the start
                            // callback or from the last bind.
                            progressBar.setProgress((int) downloadInfo.getDefaultItemCurrentPosition());
                            if (waitingButton.getVisibility() == View.VISIBLE) {
                                waitingButton.setVisibility(View.INVISIBLE);
                            }
                            if (progressBar.getVisibility() == View.INVISIBLE) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        } else {
                            downloadJob.removeListener(DownloadListener.this);
                        }
                    }
                });
            }

            @Override
            public void onDownloadJobCancel(DownloadTask task) {
                final DownloadInfo downloadInfo = task.getInfo();
                VideosAllActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A cancelled task returns the row to UNDO with the bar visible, so the
                        // user can start it again.
                        if (downloadInfo.getDefaultItemUrl().equals(progressBar.getTag(R.id.tag_1))) {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setState(DownloadProgressBarRound.State.UNDO);
                            waitingButton.setVisibility(View.INVISIBLE);
                        } else {
                            downloadJob.removeListener(DownloadListener.this);
                        }
                    }
                });
            }

            @Override
            public void onDownloadJobFinished(DownloadTask task) {
                final DownloadInfo downloadInfo = task.getInfo();
                VideosAllActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Finished tasks show DONE, which disables the bar's click action, and
                        // show a short toast.
                        if (downloadInfo.getDefaultItemUrl().equals(progressBar.getTag(R.id.tag_1))) {
                            progressBar.setState(DownloadProgressBarRound.State.DONE);
                            progressBar.setVisibility(View.VISIBLE);
                            waitingButton.setVisibility(View.INVISIBLE);
                            ViewUtil.showToast(getActivity(), "下载已完成");
                        } else {
                            downloadJob.removeListener(DownloadListener.this);
                        }
                    }
                });
            }

            @Override
            public void onDownloadJobError(DownloadTask task, DownloadItem item, final int i) {
                final DownloadInfo downloadInfo = task.getInfo();
                VideosAllActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On error the row goes back to UNDO so a tap can retry; visibility is
                        // left as it was, so a queued row keeps its waiting button.
                        if (downloadInfo.getDefaultItemUrl().equals(progressBar.getTag(R.id.tag_1))) {
                            ViewUtil.showToast(getActivity(), "下载出错");
                            progressBar.setState(DownloadProgressBarRound.State.UNDO);
                        } else {
                            downloadJob.removeListener(DownloadListener.this);
                        }
                    }
                });
            }
        }
    }
}
