/*
 * Lists the shared video library filtered by duration and body part, and lets each row download
 * its video for offline use. init wires the filter controller and the list, shows cached data at
 * once, and fetches all videos when the library is empty or more than ten minutes old. When the
 * base class calls reloadUi, the list is filtered again and the adapter is rebound. Each row's
 * progress button carries two view tags: tag_1 names the download the row shows now, and tag_2
 * holds the DownloadListener attached to it. Recycled rows and onDestroy use these tags to detach
 * old listeners. All download callbacks are posted to the UI thread before they touch views.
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
import com.talrizo.core.util.PermissionUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.ui.DownloadProgressBarRound;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class TrainSingleActivity extends BaseActivityPh<VideoLibrary> {

    /**
     * A single adapter for the whole screen; reloadUi swaps its videos list and asks the list to
     * redraw.
     */
    private ViewAdapter viewAdapter = new ViewAdapter();

    ListView listView;
    FilterViewController filterViewController;

    /**
     * Returns the process-wide VideoLibrary singleton, so fetched videos and the last update time
     * carry over between visits to this screen.
     */
    @Override
    protected VideoLibrary createModel(Bundle bundle) {
        return VideoLibrary.getInstance();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.train_single);

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(viewAdapter);
        // Only the core overscroll ListView subclass offers disableEdgeGlow; a plain ListView from
        // the layout is left as it is.
        if (listView instanceof com.talrizo.core.ui.listview.overscroll.ListView) ((com.talrizo.core.ui.listview.overscroll.ListView) listView).disableEdgeGlow();

        // The controller owns the filter panel, which is a second ListView over a dimmed
        // background view, and it holds the chosen time and part values.
        filterViewController = new FilterViewController((ListView) findViewById(R.id.filterListView), findViewById(R.id.filterBg));
        // When a filter value changes, both header buttons show the new labels, and
        // notifyModelUpdate leads to reloadUi, which filters the list again with the new values.
        filterViewController.setListener(new FilterViewController.IFilterViewValueChangeListener() {
            @Override
            public void onValueChange() {
                reloadFilterTimeButton();
                reloadFilterPartButton();
                model.notifyModelUpdate();
            }
        });

        // Opening or closing the part panel only refreshes both header buttons, because toggling
        // one panel can also change the open state of the other; the list itself changes only
        // through onValueChange.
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

        // Refetches when nothing is cached or the last update is more than 600000 ms (ten minutes)
        // old. Math.abs also forces a refetch if the clock has moved backwards, for example a
        // stored time 700000 ms in the future.
        if(model.isEmpty() || Math.abs(System.currentTimeMillis()-model.lastUpdateTime())>1000*60*10){
            // The spinner appears only on a cold start; when the data is only stale, the cached
            // list stays visible while the request runs.
            if(model.isEmpty()){
                showLoading();
            }
            model.requestAllVideo(this, new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse httpResponse, VideosResponseBean result) {
                    // Hides the spinner on every result, whether it succeeded or failed.
                    hideLoading();
                    if(result!=null && result.isSuccess()){
                        model.notifyModelUpdate();
                    }
                    else{
                        // A failed refresh is reported only when there is nothing cached to show;
                        // otherwise the stale list stays on screen with no error.
                        if(model.isEmpty()){
                            model.notifyModelResponseError(result);
                        }
                    }
                }
            });
        }


        // Draws the cached data right away instead of waiting for the request to finish.
        model.notifyModelUpdate();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try{
                    // The clicked row's VideoBean goes straight to the player; the block catches
                    // any exception raised while starting playback.
                    VideoBean videoBean = (VideoBean) adapterView.getItemAtPosition(i);
                    FlowUtil.startPlayVideo(getIContext(), videoBean, null, 0);
                    LogUtil.logEvent(getContext(), "23_6");
                }catch(Exception e){
                }
            }
        });
    }

    /**
     * Sets the time button label to the current time filter and turns its arrow by 180 degrees
     * while the time panel is open.
     */
    private void reloadFilterTimeButton(){
        View parent = findViewById(R.id.filterTime);
        TextView textView = (TextView)parent.findViewById(R.id.filterTimeText);
        ImageView imageView = (ImageView)parent.findViewById(R.id.filterTimeImage);

        textView.setText(filterViewController.getFilterTime());
        imageView.setRotation(filterViewController.isShowFilterTime() ? 180 : 0);
    }
    /**
     * Same as the time button, for the body-part filter: label from getFilterPart, arrow turned
     * while the part panel is open.
     */
    private void reloadFilterPartButton(){
        View parent = findViewById(R.id.filterPart);
        TextView textView =(TextView) parent.findViewById(R.id.filterPartText);
        ImageView imageView = (ImageView)parent.findViewById(R.id.filterPartImage);

        textView.setText(filterViewController.getFilterPart());
        imageView.setRotation(filterViewController.isShowFilterPart() ? 180 : 0);
    }


    @Override
    protected void reloadUi(final VideoLibrary model) {
        // Posted with runOnUiThread so that reloadUi can be called from any thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoLibrary.TIME_FILTER tf = filterViewController.getFilterTimeValue();
                String p = filterViewController.getFilterPart();
                // Builds a new filtered list from the model on every reload; the adapter holds
                // only this filtered list.
                viewAdapter.videos = model.filter(new VideoLibrary.VideoFilterTimeAndPart(tf, p));
                viewAdapter.notifyDataSetChanged();
                // Scrolls back to the top, because the previous position may not exist in the new
                // list.
                try{listView.setSelection(0);}catch(Exception e){};
                try{
                    // The no-result view appears only when the list is empty and a filter other
                    // than the default is active (a time other than TIME_ALL, or a part other than
                    // the first entry). An empty list with default filters keeps it hidden.
                    findViewById(R.id.noResult).setVisibility((viewAdapter.getCount() == 0 && (tf!= VideoLibrary.TIME_FILTER.TIME_ALL || p!=VideoLibrary.filterParts[0])) ? View.VISIBLE : View.GONE);
                }catch(Exception e){}
            }
        });
    }

    /**
     * A tap on the dimmed background closes an open filter panel. handleBack returns true only
     * when it closed something, and only then do the button arrows need a refresh.
     */
    @Override
    public void onBackgroundClicked(View view) {
        if(filterViewController.handleBack()){
            reloadFilterTimeButton();
            reloadFilterPartButton();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter panel first; the activity finishes only when no panel was
        // open.
        if(filterViewController.handleBack()){
            reloadFilterTimeButton();
            reloadFilterPartButton();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the download listener from every visible row, so running download tasks stop
        // calling back into this activity's views after it is destroyed.
        for (int j = 0; listView != null && j < listView.getChildCount(); j++) {
            View progressBar = listView.getChildAt(j).findViewById(R.id.downloadButton);
            if (progressBar != null) {
                detachDownloadListener(progressBar);
            }
        }
        super.onDestroy();
    }

    /**
     * Removes the listener stored in tag_2 from its task and clears the tag. Views with no
     * listener attached are left unchanged.
     */
    private void detachDownloadListener(View progressBar) {
        Object old = progressBar.getTag(R.id.tag_2);
        if (old instanceof ViewAdapter.DownloadListener) {
            ((ViewAdapter.DownloadListener) old).downloadJob.removeListener((ViewAdapter.DownloadListener) old);
            progressBar.setTag(R.id.tag_2, null);
        }
    }

    /**
     * Binds each filtered VideoBean to a row and keeps each row's download button in step with
     * DownloadManager.
     */
    class ViewAdapter  extends BaseAdapter {

        /**
         * Null until the first reloadUi; getCount then reports zero rows.
         */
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
            // Uses the video's own id as the row id.
            return getItem(position).getId();
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            View itemView;
            // Reuses a recycled row when the list passes one in. Because the row may still be
            // listening to an earlier video's download, updateDownloadingButton detaches that
            // listener first.
            if(view!=null){
                itemView = view;
            }
            else{
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.train_single_item, viewGroup, false);
            }

            final VideoBean item = getItem(position);
            LazyLoadingImageView imageView = (LazyLoadingImageView)itemView.findViewById(R.id.imageView);
            TextView titleView = (TextView)itemView.findViewById(R.id.title);
            TextView timeView = (TextView)itemView.findViewById(R.id.time);
            RatingBar diffView = (RatingBar)itemView.findViewById(R.id.diff);
            TextView toolView = (TextView)itemView.findViewById(R.id.tool);
            View toolPrefixView = itemView.findViewById(R.id.toolPrefix);
            TextView partView = (TextView)itemView.findViewById(R.id.part);
            TextView countView = (TextView)itemView.findViewById(R.id.count);
             final DownloadProgressBarRound downloadButton = (DownloadProgressBarRound) itemView.findViewById(R.id.downloadButton);
            final View downloadWaitingButton = itemView.findViewById(R.id.downloadWatingButton);

            diffView.setRating(item.getDifficulty());
            toolView.setText(item.getInstrument());
            // The tool prefix label is shown only when the video lists an instrument.
            toolPrefixView.setVisibility(toolView.length()>0 ? View.VISIBLE : View.GONE);
            partView.setText(item.getPart());
            titleView.setText(item == null ? null : item.getTitle());
            imageView.setImageId(item == null ? null : item.getPhoto(), "medium");
            // getTime is in seconds. Anything over 3600 seconds is shown as hh:mm:ss, so 3725
            // becomes 01:02:05; shorter times show as mm:ss, so 125 becomes 02:05. Zero or a
            // negative value leaves the text empty, and the next line then hides the view.
            timeView.setText(item != null && item.getTime() > 0 ? (item.getTime()*1000>3600000 ? String.format(Locale.US, "%02d:%02d:%02d", item.getTime()/3600, item.getTime()/60%60, item.getTime()%60) : String.format(Locale.US, "%02d:%02d", item.getTime()/60, item.getTime()%60)) : "");
            timeView.setVisibility(timeView.length()>0? View.VISIBLE : View.GONE);
            countView.setText(item.getPlayCount()+ "人练过");
            // Sets the download button for this video's file; this must run on every bind because
            // rows are recycled.
            updateDownloadingButton(downloadButton, downloadWaitingButton, item);

            return itemView;
        }

        /**
         * Works out the button state from the local file, DownloadManager's saved info and any
         * live task, then attaches click handlers and, when a task exists, a progress listener.
         */
        private void updateDownloadingButton(final DownloadProgressBarRound progressBar, final View waitingButton, final VideoBean videoBean){
            // Detaches first, so a recycled row no longer receives events from the video it showed
            // before.
            detachDownloadListener(progressBar);
            // Marks the row with the file key; the DownloadListener constructor may replace this
            // with the task's URL.
            progressBar.setTag(R.id.tag_1, videoBean.getFile());
            final File localFile = DownloadManager.getInstance().getVideoFile(videoBean.getFile());
            // A video with no file has nothing to download, so both buttons are hidden and no
            // click handlers are set.
            if(videoBean.getFile()==null || videoBean.getFile().length()==0){
                progressBar.setState(DownloadProgressBarRound.State.DONE);
                progressBar.setVisibility(View.INVISIBLE);
                waitingButton.setVisibility(View.INVISIBLE);
                return;
            }
            waitingButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // A file that already exists on disk counts as DONE, whatever DownloadManager has
            // recorded.
            if(localFile!=null && localFile.exists()){
                progressBar.setState(DownloadProgressBarRound.State.DONE);
            }
            else{
                DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(videoBean.getFile());
                DownloadTask job = DownloadManager.getInstance().getDownloadJob(videoBean.getFile());

                // No saved info means the video was never downloaded, so the state is UNDO. Saved
                // info with no live task means a download was interrupted, so the state is PAUSE
                // and the saved length and position are shown. A live task means ING.
                if(info == null){ // 未下载过
                    progressBar.setState(DownloadProgressBarRound.State.UNDO);
                }
                else if(info!=null && job==null){ // 下载过，但中断
                    progressBar.setMax((int) info.getDefaultItemLength());
                    progressBar.setProgress((int) info.getDefaultItemCurrentPosition());
                    progressBar.setState(DownloadProgressBarRound.State.PAUSE);
                }
                else if(job!=null){ // 在下载
                    progressBar.setState(DownloadProgressBarRound.State.ING);
                }
                else{
                    progressBar.setState(DownloadProgressBarRound.State.UNDO);

                }


                // With a live task, a task that is running shows the progress ring; a task that is
                // not running yet shows the waiting button, which stands for a queued download.
                // The current progress is loaded and a listener is attached for later updates.
                if(job!=null){
                    if(job.isRunning()){
                        waitingButton.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    else{
                        waitingButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    progressBar.setMax((int) job.getInfo().getDefaultItemLength());
                    progressBar.setProgress((int) job.getInfo().getDefaultItemCurrentPosition());
                    job.addListener(new DownloadListener(progressBar, waitingButton, job));
                }

                // Tapping the waiting button cancels the queued download and puts the row back in
                // UNDO.
                waitingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadManager.getInstance().cancelDownloadRightNow(videoBean.getFile(), false);
                        progressBar.setState(DownloadProgressBarRound.State.UNDO);
                        progressBar.setVisibility(View.VISIBLE);
                        waitingButton.setVisibility(View.INVISIBLE);
                    }
                });
                // Tapping during ING cancels the task and shows PAUSE. Tapping in UNDO or PAUSE
                // starts a download after a confirmation dialog and a storage permission check.
                // Tapping in DONE does nothing.
                progressBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(progressBar.getState() == DownloadProgressBarRound.State.ING){
                            DownloadManager.getInstance().cancelDownloadRightNow(videoBean.getFile(), false);
                            progressBar.setState(DownloadProgressBarRound.State.PAUSE);
                            progressBar.setVisibility(View.VISIBLE);
                            waitingButton.setVisibility(View.INVISIBLE);
                        }
                        else if(progressBar.getState() == DownloadProgressBarRound.State.UNDO || progressBar.getState() == DownloadProgressBarRound.State.PAUSE){
                            ViewUtil.showAlert(getIContext(), "即将为你开始下载本视频，下载完成后，你可在离线状态打开视频和教练一起健身！", "确定下载", "取消下载",  new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    PermissionUtil.checkPermissionStoreage(getIContext(), new Runnable(){
                                        @Override
                                        public void run() {
                                            // Starts or resumes the download through
                                            // DownloadManager. It shows the waiting button until
                                            // onDownloadJobStart shows the progress ring, and sets
                                            // ING so the next tap cancels.
                                            final Runnable downloadjob = new Runnable(){
                                                @Override
                                                public void run() {
                                                    DownloadTask job = DownloadManager.getInstance().startDownloadVideo(videoBean);
                                                    // Detaches any listener still on this view before
                                                    // adding the new one, so each progress bar listens
                                                    // to one task at most.
                                                    detachDownloadListener(progressBar);
                                                    job.addListener(new DownloadListener(progressBar, waitingButton, job));
                                                    ViewUtil.showToast(getActivity(), R.string.join_download_queue);
                                                    waitingButton.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                    progressBar.setState(DownloadProgressBarRound.State.ING);
                                                }
                                            };
                                            // On a connection other than Wi-Fi, a second
                                            // confirmation is needed before the download starts;
                                            // on Wi-Fi it starts at once.
                                            if(!DeviceNetworkUtils.isWiFiConnected(getIContext().getContext())){
                                                ViewUtil.showAlert(getIContext(), "当前wifi不可用，确定要下载吗？", "确定下载", "取消下载",  new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        downloadjob.run();
                                                    }
                                                }, null);
                                            }
                                            else{
                                                downloadjob.run();
                                            }
                                        }
                                    }, null);
                                }
                            }, null);
                            // Logged each time the confirmation dialog is shown, whether or not
                            // the user goes on to download.
                            LogUtil.logEvent(getContext(), "23_7");
                        }
                    }
                });
            }
        }

        /**
         * Links one DownloadTask to one row's progress views. Each callback first checks that the
         * row still shows this task, since the row may have been recycled for another video. If
         * not, the listener removes itself and leaves the views alone.
         */
        class DownloadListener implements DownloadTask.DownloadListener2{
            DownloadProgressBarRound progressBar;
            View waitingButton;
            DownloadTask downloadJob;
            DownloadListener(DownloadProgressBarRound progressBar, View waitingButton, DownloadTask downloadJob){
                this.progressBar = progressBar;
                this.waitingButton = waitingButton;
                this.downloadJob = downloadJob;
                // Sets tag_1 to the task's URL, which the callbacks compare against, and stores
                // this listener in tag_2 so that detachDownloadListener can find and remove it.
                this.progressBar.setTag(R.id.tag_1, this.downloadJob.getInfo().getDefaultItemUrl());
                this.progressBar.setTag(R.id.tag_2, this);
            }
            @Override
            public void onDownloadJobStart(DownloadTask task) {
                final DownloadInfo info = task.getInfo();
                TrainSingleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A URL that differs from tag_1 means the row now shows another video, so
                        // this listener unregisters instead of drawing over that row.
                        if(!info.getDefaultItemUrl().equals(progressBar.getTag(R.id.tag_1))){
                            downloadJob.removeListener(DownloadListener.this);
                        }
                        else{
                            // Shows the ring with the task's total length and current position
                            // once the task starts, replacing the waiting button.
                            progressBar.setMax((int) info.getDefaultItemLength());
                            progressBar.setProgress((int) info.getDefaultItemCurrentPosition());
                            if(waitingButton.getVisibility() == View.VISIBLE) waitingButton.setVisibility(View.INVISIBLE);
                            if(progressBar.getVisibility() == View.INVISIBLE) progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onDownloadJobProgressUpdate(DownloadTask task, DownloadItem item) {
                final DownloadInfo info = task.getInfo();
                TrainSingleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!info.getDefaultItemUrl().equals(progressBar.getTag(R.id.tag_1))){
                            downloadJob.removeListener(DownloadListener.this);
                        }
                        else{
                            // Only the position changes while the task runs; the maximum was
                            // already set in onDownloadJobStart or at bind time.
                            progressBar.setProgress((int) info.getDefaultItemCurrentPosition());
                            if(waitingButton.getVisibility() == View.VISIBLE) waitingButton.setVisibility(View.INVISIBLE);
                            if(progressBar.getVisibility() == View.INVISIBLE) progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onDownloadJobCancel(DownloadTask task) {
                final DownloadInfo info = task.getInfo();
                TrainSingleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!info.getDefaultItemUrl().equals(progressBar.getTag(R.id.tag_1))){
                            downloadJob.removeListener(DownloadListener.this);
                        }
                        else{
                            // A cancelled task puts the row back in UNDO, with the ring visible so
                            // the user can start again.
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
                TrainSingleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!info.getDefaultItemUrl().equals(progressBar.getTag(R.id.tag_1))){
                            downloadJob.removeListener(DownloadListener.this);
                        }
                        else{
                            // Shows DONE, hides the waiting button and tells the user the download
                            // has finished.
                            progressBar.setState(DownloadProgressBarRound.State.DONE);
                            progressBar.setVisibility(View.VISIBLE);
                            waitingButton.setVisibility(View.INVISIBLE);
                            ViewUtil.showToast(getActivity(), "下载已完成");
                        }
                    }
                });
            }

            @Override
            public void onDownloadJobError(DownloadTask task, DownloadItem item, int i) {
                final DownloadInfo info = task.getInfo();
                TrainSingleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!info.getDefaultItemUrl().equals(progressBar.getTag(R.id.tag_1))){
                            downloadJob.removeListener(DownloadListener.this);
                        }
                        else{
                            // On error the row goes back to UNDO and a toast is shown; the waiting
                            // button's visibility is not changed here.
                            ViewUtil.showToast(getActivity(), "下载出错");
                            progressBar.setState(DownloadProgressBarRound.State.UNDO);
                        }
                    }
                });
            }
        };

    }
}
