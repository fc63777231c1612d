/*
 * Shows the whole video library as a list that can be narrowed by a time filter and a part filter,
 * and lets each row download its video for offline play. init wires the list, the two filter
 * buttons and a FilterViewController, then asks the shared VideoLibrary model for fresh data when
 * it is empty or stale. reloadUi refilters the model into ViewAdapter, which binds each row and
 * ties its round progress button to a DownloadTask from the DownloadManager singleton through a
 * DownloadListener. Each progress button keeps the file key it shows in tag_1 and its current
 * listener in tag_2, so recycled rows and onDestroyView can unhook listeners that belong to
 * another video.
 */
package com.valnovio.talrizo.module.train.library;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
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
import com.talrizo.core.util.PermissionUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.ui.DownloadProgressBarRound;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.io.File;
import java.util.List;

public class VideosAllFragment extends BaseFragmentPh<VideoLibrary> {

    /**
     * Created with the fragment, so its videos list is null until the first reloadUi; getCount
     * treats that as an empty list.
     */
    private ViewAdapter viewAdapter = new ViewAdapter();

    ListView listView;
    FilterViewController filterViewController;


    @Override
    protected VideoLibrary createModel() {
        // The model is a singleton, so its cached videos and lastUpdateTime outlive this fragment
        // and decide whether init must request again.
        return VideoLibrary.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.train_single_fragment, container, false);
    }

    @Override
    protected void init(Bundle args) {
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(viewAdapter);
        if (listView instanceof com.talrizo.core.ui.listview.overscroll.ListView) {
            ((com.talrizo.core.ui.listview.overscroll.ListView) listView).disableEdgeGlow();
        }

        // The controller drives a second list (filterListView) plus a background view, and holds
        // the selected time and part values that reloadUi reads.
        filterViewController = new FilterViewController((ListView) findViewById(R.id.filterListView), findViewById(R.id.filterBg));
        filterViewController.setListener(new FilterViewController.IFilterViewValueChangeListener() {
            @Override
            public void onValueChange() {
                // Both buttons are refreshed after any change so each label and arrow match the
                // controller's state; only a value change notifies the model, whereas the toggles
                // below just open or close a panel.
                reloadFilterTimeButton();
                reloadFilterPartButton();
                model.notifyModelUpdate();
            }
        });
        findViewById(R.id.filterPart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterViewController.toggleFilterPart();
                reloadFilterTimeButton();
                reloadFilterPartButton();
            }
        });
        findViewById(R.id.filterTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterViewController.toggleFilterTime();
                reloadFilterTimeButton();
                reloadFilterPartButton();
            }
        });

        // Refresh when there is no data yet or the data is older than ten minutes
        if (model.isEmpty() || Math.abs(System.currentTimeMillis() - model.lastUpdateTime()) > 1000 * 60 * 10) {
            // The loading view appears only when there is nothing to show; with stale cached data
            // the old list stays visible while the refresh runs.
            if (model.isEmpty()) {
                showLoading();
            }
            model.requestAllVideo(getContext(), new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean result) {
                    // Called on every outcome, including when showLoading was skipped because
                    // cached data existed.
                    hideLoading();
                    if (result!=null && result.isSuccess()) {
                        model.notifyModelUpdate();
                    } else {
                        // A failed refresh is reported only when there is no cached data;
                        // otherwise the old list silently stays.
                        if (model.isEmpty()) {
                            model.notifyModelResponseError(result);
                        }
                    }
                }
            });
        }
        // Runs at once without waiting for the request, so cached data (or an empty list) appears
        // immediately; a successful response later triggers a second update.
        model.notifyModelUpdate();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception from the cast or from starting playback is dropped, so a failed
                // tap does nothing, and the event is logged only when startPlayVideo returned
                // without throwing.
                try {
                    VideoBean videoBean = (VideoBean) parent.getItemAtPosition(position);
                    FlowUtil.startPlayVideo(getIContext(), videoBean, null, 0);
                    LogUtil.logEvent(getContext(), "23_6");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Copies the controller's time label onto the button; the arrow is turned 180 degrees while
     * the time panel is shown and 0 while hidden.
     */
    private void reloadFilterTimeButton() {
        View b = findViewById(R.id.filterTime);
        TextView tv = (TextView)b.findViewById(R.id.filterTimeText);
        ImageView iv = (ImageView)b.findViewById(R.id.filterTimeImage);
        tv.setText(filterViewController.getFilterTime());
        iv.setRotation(filterViewController.isShowFilterTime() ?  180 : 0);
    }

    /**
     * Same as the time button, for the part label and its arrow.
     */
    private void reloadFilterPartButton() {
        View b = findViewById(R.id.filterPart);
        TextView tv = (TextView)b.findViewById(R.id.filterPartText);
        ImageView iv = (ImageView)b.findViewById(R.id.filterPartImage);
        tv.setText(filterViewController.getFilterPart());
        iv.setRotation(filterViewController.isShowFilterPart() ?  180 : 0);
    }

    @Override
    protected void reloadUi(final VideoLibrary model) {
        // All view work is posted to the UI thread, so the adapter's list is swapped and
        // notifyDataSetChanged is called there, as BaseAdapter requires.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoLibrary.TIME_FILTER timeFilter = filterViewController.getFilterTimeValue();
                String partFilter = filterViewController.getFilterPart();
                // The adapter's list is replaced wholesale by the filtered result on every reload,
                // never edited in place.
                viewAdapter.videos = model.filter(new VideoLibrary.VideoFilterTimeAndPart(timeFilter, partFilter));
                viewAdapter.notifyDataSetChanged();
                try {
                    // Every reload, including one caused by a filter change, scrolls back to the
                    // first row; a failure here is ignored.
                    listView.setSelection(0);
                } catch (Exception e) {
                }
                try {
                    // The no-result view shows only for an empty list under a narrowing filter.
                    // Example: 0 matches with TIME_ALL and filterParts[0] gives GONE; 0 matches
                    // with any other time value gives VISIBLE. partFilter is compared with == to
                    // filterParts[0], so it must be that same String object.
                    findViewById(R.id.noResult).setVisibility(viewAdapter.getCount() != 0 || (timeFilter == VideoLibrary.TIME_FILTER.TIME_ALL && partFilter == VideoLibrary.filterParts[0]) ? View.GONE : View.VISIBLE);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Walks only the row views currently attached to the list, unhooking each download
        // button's listener before the views go away; the null check covers a view that init never
        // filled.
        for (int j = 0; listView != null && j < listView.getChildCount(); j++) {
            View progressBar = listView.getChildAt(j).findViewById(R.id.downloadButton);
            if (progressBar != null) {
                detachDownloadListener(progressBar);
            }
        }
        super.onDestroyView();
    }

    private void detachDownloadListener(View progressBar) {
        // tag_2 holds the listener currently registered for this button; removing it from its task
        // and clearing the tag keeps one button from collecting several listeners across rebinds.
        Object old = progressBar.getTag(R.id.tag_2);
        if (old instanceof ViewAdapter.DownloadListener) {
            ((ViewAdapter.DownloadListener) old).downloadJob.removeListener((ViewAdapter.DownloadListener) old);
            progressBar.setTag(R.id.tag_2, null);
        }
    }

    /**
     * Binds VideoBean rows and their download buttons; row views are recycled, so every bind must
     * undo what the previous video attached to the same view.
     */
    class ViewAdapter extends BaseAdapter {

        private List<VideoBean> videos;

        @Override
        public int getCount() {
            return videos == null ? 0 : videos.size();
        }

        @Override
        public VideoBean getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the video ids, so getItem must not be called with an empty list.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row only when the list offers no view to reuse; a reused view still
            // carries the previous video's tags and listeners until updateDownloadingButton resets
            // them.
            View v = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.train_single_item, parent, false);

            final VideoBean video = getItem(position);

            LazyLoadingImageView imageView = (LazyLoadingImageView) v.findViewById(R.id.imageView);
            TextView titleTextView = (TextView) v.findViewById(R.id.title);
            TextView timeTextView = (TextView) v.findViewById(R.id.time);
            RatingBar diff = (RatingBar) v.findViewById(R.id.diff);
            TextView tool = (TextView) v.findViewById(R.id.tool);
            View toolPrefix = v.findViewById(R.id.toolPrefix);
            TextView part = (TextView) v.findViewById(R.id.part);
            TextView count = (TextView) v.findViewById(R.id.count);

            final DownloadProgressBarRound downloadProgressBar = (DownloadProgressBarRound) v.findViewById(R.id.downloadButton);
            final View downloadWaitingButton = v.findViewById(R.id.downloadWatingButton);

            diff.setRating(video.getDifficulty());
            tool.setText(video.getInstrument());
            // The "tool" prefix label is hidden when the video has no instrument text.
            toolPrefix.setVisibility(tool.length() > 0 ? View.VISIBLE : View.GONE);

            part.setText(video.getPart());
            titleTextView.setText(video != null ? video.getTitle() : null);
            imageView.setImageId(video == null ? null : video.getPhoto(), "medium");

            // getTime is in seconds and is formatted as an elapsed time. From one hour on, hours
            // are included. For example, 90 s becomes "01:30". A time of zero or less shows an
            // empty text.
            timeTextView.setText(video == null || video.getTime() <= 0 ? "" : DateUtils.formatElapsedTime(video.getTime()));
            // Hides the time view whenever the text above ended up empty.
            timeTextView.setVisibility(timeTextView.length() > 0 ? View.VISIBLE : View.GONE);

            // The play count is shown with a fixed text suffix appended.
            count.setText(video.getPlayCount() + "人练过");

            updateDownloadingButton(downloadProgressBar, downloadWaitingButton, video);
            return v;
        }

        private void updateDownloadingButton(final DownloadProgressBarRound progressBar, final View waitingButton, final VideoBean videoBean) {
            // Unhooks the listener left by the video this view showed before, then records the new
            // file key in tag_1, which the listener callbacks later compare against.
            detachDownloadListener(progressBar);
            progressBar.setTag(R.id.tag_1, videoBean.getFile());
            File localFile = DownloadManager.getInstance().getVideoFile(videoBean.getFile());

            // Without a file key the row offers no download: the bar is set to DONE and both
            // buttons are hidden.
            if (videoBean.getFile() == null || videoBean.getFile().length() == 0) {
                progressBar.setState(DownloadProgressBarRound.State.DONE);
                progressBar.setVisibility(View.INVISIBLE);
                waitingButton.setVisibility(View.INVISIBLE);
            } else {
                waitingButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                // A file already on disk shows DONE, and no task or info is looked up.
                if (localFile != null && localFile.exists()) {
                    progressBar.setState(DownloadProgressBarRound.State.DONE);
                } else {
                    DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(videoBean.getFile());
                    DownloadTask job = DownloadManager.getInstance().getDownloadJob(videoBean.getFile());
                    // Chooses the state from what the manager holds. Example: info with length
                    // 1000 and position 400 but no task gives PAUSE at 40%; any task gives ING; no
                    // info gives UNDO.
                    if (info == null) {
                        progressBar.setState(DownloadProgressBarRound.State.UNDO);
                    } else if (info != null && job == null) {
                        progressBar.setMax((int) info.getDefaultItemLength());
                        progressBar.setProgress((int) info.getDefaultItemCurrentPosition());
                        progressBar.setState(DownloadProgressBarRound.State.PAUSE);
                    } else if (job != null) {
                        progressBar.setState(DownloadProgressBarRound.State.ING);
                    } else {
                        progressBar.setState(DownloadProgressBarRound.State.UNDO);
                    }

                    // A task that exists but is not running shows the waiting view in place of the
                    // bar until onDownloadJobStart swaps them back.
                    if (job != null) {
                        if (job.isRunning()) {
                            waitingButton.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            waitingButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        progressBar.setMax((int) job.getInfo().getDefaultItemLength());
                        progressBar.setProgress((int) job.getInfo().getDefaultItemCurrentPosition());
                        // The listener's constructor rewrites tag_1 to the task's URL and stores
                        // itself in tag_2, so the next rebind or onDestroyView can remove it.
                        job.addListener(new DownloadListener(progressBar, waitingButton, job));
                    }

                    // Tapping the waiting view cancels the queued task and puts the bar back in
                    // UNDO.
                    waitingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 取消下载
                            DownloadManager.getInstance().cancelDownloadRightNow(videoBean.getFile(), false);
                            progressBar.setState(DownloadProgressBarRound.State.UNDO);
                            progressBar.setVisibility(View.VISIBLE);
                            waitingButton.setVisibility(View.INVISIBLE);
                        }
                    });
                    progressBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps act on the bar's shown state: ING pauses through the same
                            // cancel call but shows PAUSE, UNDO and PAUSE start the confirm flow,
                            // and DONE does nothing.
                            if (progressBar.getState() == DownloadProgressBarRound.State.ING) {
                                // 暂停下载
                                DownloadManager.getInstance().cancelDownloadRightNow(videoBean.getFile(), false);
                                progressBar.setState(DownloadProgressBarRound.State.PAUSE);
                                progressBar.setVisibility(View.VISIBLE);
                                waitingButton.setVisibility(View.INVISIBLE);
                            } else if (progressBar.getState() == DownloadProgressBarRound.State.UNDO || progressBar.getState() == DownloadProgressBarRound.State.PAUSE ) {
                                // Flow order: confirm dialog, then storage permission, then a
                                // second confirm only when not on Wi-Fi, then downloadjob; the
                                // null negative handlers mean "cancel" just closes the dialog.
                                ViewUtil.showAlert(getIContext(), "即将为你开始下载本视频，下载完成后，你可在离线状态打开视频和教练一起健身！","确定下载", "取消下载", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PermissionUtil.checkPermissionStoreage(getIContext(), new Runnable() {
                                            @Override
                                            public void run() {
                                                // Starts or resumes the download, swaps any older
                                                // listener for one bound to the new task, and shows
                                                // the waiting view with state ING until the task
                                                // reports its start.
                                                final Runnable downloadjob = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // 开始下载
                                                        DownloadTask job = DownloadManager.getInstance().startDownloadVideo(videoBean);
                                                        detachDownloadListener(progressBar);
                                                        job.addListener(new DownloadListener(progressBar, waitingButton, job));
                                                        ViewUtil.showToast(getActivity(), R.string.join_download_queue);

                                                        waitingButton.setVisibility(View.VISIBLE);
                                                        progressBar.setVisibility(View.INVISIBLE);
                                                        progressBar.setState(DownloadProgressBarRound.State.ING);
                                                    }
                                                };
                                                if (!DeviceNetworkUtils.isWiFiConnected(getIContext().getContext())) {
                                                    ViewUtil.showAlert(getIContext(), "当前wifi不可用，确定要下载吗？", "确定下载", "取消下载", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            downloadjob.run();
                                                        }
                                                    }, null );
                                                } else {
                                                    downloadjob.run();
                                                }
                                            }
                                        }, null);
                                    }
                                }, null);

                                // Logged as soon as the confirm dialog is shown, whether or not
                                // the user goes on to download.
                                LogUtil.logEvent(getContext(), "23_7");
                            }
                        }
                    });
                }
            }
        }

        /**
         * One instance per bind of a button to a task; each callback posts its work to the UI
         * thread and first checks that the button still shows this task's URL.
         */
        class DownloadListener implements DownloadTask.DownloadListener2 {
            DownloadProgressBarRound progressBar;
            View waitingButton;
            DownloadTask downloadJob;

            DownloadListener(final DownloadProgressBarRound progressBar, View waitingButton, DownloadTask job) {
                this.progressBar = progressBar;
                this.waitingButton = waitingButton;
                downloadJob = job;

                // tag_1 is reset to the task's URL because every callback below compares the
                // task's URL with this tag to tell whether the row still belongs to it.
                this.progressBar.setTag(R.id.tag_1, job.getInfo().getDefaultItemUrl());
                this.progressBar.setTag(R.id.tag_2, this);
            }

            @Override
            public void onDownloadJobStart(DownloadTask task) {
                final DownloadInfo info = task.getInfo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The row was rebound to another video, so this listener unhooks itself
                        // instead of drawing on a view it no longer owns.
                        if (!info.getDefaultItemUrl().equals(progressBar.getTag(R.id.tag_1))) {
                            downloadJob.removeListener(DownloadListener.this);
                        } else {
                            // The maximum is set here from the started task, and progress updates
                            // only move the position.
                            progressBar.setMax((int) info.getDefaultItemLength());
                            progressBar.setProgress((int) info.getDefaultItemCurrentPosition());
                            if (waitingButton.getVisibility() == View.VISIBLE) {
                                waitingButton.setVisibility(View.INVISIBLE);
                            }
                            if (progressBar.getVisibility() == View.INVISIBLE) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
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
                        if (!info.getDefaultItemUrl().equals(progressBar.getTag(R.id.tag_1))) {
                            downloadJob.removeListener(DownloadListener.this);
                        } else {
                            // Only the position changes; the waiting view is hidden and the bar
                            // shown in case the start callback was missed.
                            progressBar.setProgress((int) info.getDefaultItemCurrentPosition());
                            if (waitingButton.getVisibility() == View.VISIBLE) {
                                waitingButton.setVisibility(View.INVISIBLE);
                            }
                            if (progressBar.getVisibility() == View.INVISIBLE) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }

            @Override
            public void onDownloadJobCancel(DownloadTask task) {
                final DownloadInfo info = task.getInfo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!info.getDefaultItemUrl().equals(progressBar.getTag(R.id.tag_1))) {
                            downloadJob.removeListener(DownloadListener.this);
                        } else {
                            // A cancelled task returns the row to UNDO with the bar visible and
                            // the waiting view hidden.
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setState(DownloadProgressBarRound.State.UNDO);
                            waitingButton.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onDownloadJobFinished(DownloadTask task) {
                final DownloadInfo info = task.getInfo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!info.getDefaultItemUrl().equals(progressBar.getTag(R.id.tag_1))) {
                            downloadJob.removeListener(DownloadListener.this);
                        } else {
                            // Marks the row DONE and shows a toast; the listener stays attached
                            // until the next rebind or onDestroyView detaches it.
                            progressBar.setState(DownloadProgressBarRound.State.DONE);
                            progressBar.setVisibility(View.VISIBLE);
                            waitingButton.setVisibility(View.INVISIBLE);
                            ViewUtil.showToast(getActivity(), "下载已完成");
                        }
                    }
                });
            }

            @Override
            public void onDownloadJobError(DownloadTask task, DownloadItem item, int error) {
                final DownloadInfo info = task.getInfo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!info.getDefaultItemUrl().equals(progressBar.getTag(R.id.tag_1))) {
                            downloadJob.removeListener(DownloadListener.this);
                        } else {
                            // Unlike the other callbacks, visibility is left as it was; only the
                            // toast and the UNDO state change.
                            ViewUtil.showToast(getActivity(), "下载出错");
                            progressBar.setState(DownloadProgressBarRound.State.UNDO);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the controller's answer on whether it handled the back press; the buttons are
     * refreshed only then, since only then can their state have changed.
     */
    public boolean handleBackClicked() {
        boolean v =  filterViewController.handleBack();
        if (v) {
            reloadFilterTimeButton();
            reloadFilterPartButton();
        }
        return v;
    }
}
