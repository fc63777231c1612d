/*
 * Shows a list of videos, each row with a download control that both shows and drives that video's
 * offline-download state. The launch bundle picks the model: a program id selects a program-backed
 * source, otherwise a JSON video list is parsed into a fixed source. reloadUi hands the model's
 * list to the adapter, and onStart forces a reload every time the screen becomes visible. For each
 * row the adapter binds title and image, wires the click, delete and download buttons, and
 * attaches a listener to any existing download task so the row is repainted through
 * updateDownloadInfo. Row views keep the bound task and its listener in view tags, so rebound rows
 * drop repeated listeners and ignore callbacks from tasks they no longer show.
 */
package com.valnovio.talrizo.module.download.video;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.download.DownloadInfo;
import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PermissionUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.ui.DownloadButton;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.List;

@BindLayout(R.layout.downloads_video)
public class DownloadVideosActivity extends BaseActivityPh<VideoModel> {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Created eagerly so init can attach it; its list stays null until the first reloadUi, and
     * getRowCount reports zero rows until then.
     */
    VideoAdapter adapter = new VideoAdapter();

    @Override
    protected void init(Bundle loadParams) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every start lets rows reflect download state that changed while the screen
        // was not visible.
        reloadUiNow();
    }

    @Override
    protected VideoModel onCreateModel(Bundle loadParams) {
        // -1 marks an absent id; any other value, including 0, selects the program source.
        int programId = loadParams.getInt("KEY_I_PROGRAM_ID", -1);
        if (programId != -1) {
            return new ProgramVideoSource(programId);
        }
        // Reached only without a program id; the whole list comes from the JSON string stored
        // under the videos key.
        final List<VideoBean> videoBeans = JsonUtil.fromJsonStringToList(loadParams.getString("KEY_LIST_VIDEOS"), VideoBean.class);
        return new FixedVideoSource(videoBeans);
    }

    @Override
    protected void reloadUi(VideoModel model) {
        // Swaps the list reference and redraws every row, so each row rebinds and re-registers its
        // task listener.
        adapter.videos = model.getVideos();
        adapter.notifyDataSetChanged();
    }

    class VideoAdapter extends ItemAdapter<VideoViewHolder> {
        List<VideoBean> videos;

        @Override
        public int getRowCount() {
            return videos != null ? videos.size() : 0;
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int recycleViewType) {
            return new VideoViewHolder(parent);
        }

        /**
         * Derives the subtitle, the delete button's visibility and the button state from three
         * inputs: whether the manager reports the video finished, its DownloadInfo, and whether a
         * task exists. Finished shows done; unfinished with info shows pause for a running task,
         * waiting for an idle task, or resume with no task; no info shows start and hides delete.
         * Called on bind, after a delete, and from task callbacks on the UI thread.
         */
        final void updateDownloadInfo(VideoViewHolder holder, VideoBean bean) {
            final DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(bean.getFile());
            final boolean isFinished = DownloadManager.getInstance().isVideoDownloadFinished(bean);
            if (isFinished) {
                holder.downloadButton.showDone();
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadDelete.setVisibility(View.VISIBLE);
                // Byte counts become megabytes with two decimals requested; e.g. 5242880 of
                // 10485760 bytes is 5242880 / 1048576 = 5 of 10 MB, each with an M suffix.
                if (downloadInfo != null && downloadInfo.getDefaultItemLength() > 0) {
                    String currentSize = FormatUtil.formatNumberWithDecimal((float) downloadInfo.getDefaultItemCurrentPosition() / (1024f * 1024f), 2) + "M";
                    String totalSize = FormatUtil.formatNumberWithDecimal((float) downloadInfo.getDefaultItemLength() / (1024f * 1024f), 2) + "M";
                    holder.subTitle.setText(currentSize + "/" + totalSize);
                } else {
                    // With no recorded length, the bean's file size, cut to an int and shown as
                    // megabytes, stands for both sides; a size of 12.7 gives "12M/12M".
                    String totalSize = bean.getFileSize().intValue() + "M";
                    holder.subTitle.setText(totalSize + "/" + totalSize);
                }
            } else {
                // The task found here decides below between pause or waiting and resume.
                DownloadTask job = DownloadManager.getInstance().getDownloadJob(bean.getFile(), true);
                if (downloadInfo != null) {
                    holder.downloadDelete.setVisibility(View.VISIBLE);

                    String currentSize = FormatUtil.formatNumberWithDecimal((float) downloadInfo.getDefaultItemCurrentPosition() / (1024f * 1024f), 2) + "M";
                    String totalSize = FormatUtil.formatNumberWithDecimal((float) downloadInfo.getDefaultItemLength() / (1024f * 1024f), 2) + "M";
                    // Multiplying by 100L keeps position * 100 in long arithmetic; 3145728 of
                    // 12582912 bytes gives 25. A zero length skips the division and shows 0.
                    float percent = (downloadInfo.getDefaultItemLength() > 0) ? (int) (downloadInfo.getDefaultItemCurrentPosition() * 100L / downloadInfo.getDefaultItemLength()) : 0;
                    holder.subTitle.setText(currentSize + "/" + totalSize);
                    holder.downloadButton.setProgress(percent);
                    if (job != null) {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        // A running task offers pause; a task that exists but is not running shows
                        // as waiting.
                        if (job.isRunning()) {
                            holder.downloadButton.showPause();
                        } else {
                            holder.downloadButton.showWaiting();
                        }
                    } else {
                        // Info exists but no task does, so the partly downloaded video is offered
                        // for resume.
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.showResume();
                    }
                } else {
                    // No info means nothing is downloaded: delete is hidden and the subtitle shows
                    // only the bean's size.
                    holder.downloadDelete.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.downloadButton.showStart();
                    holder.subTitle.setText(bean.getFileSize().intValue() + "M");
                }
            }
        }

        @Override
        public void onBindViewHolder(final VideoViewHolder holder, final int position) {
            // The first row hides its top border so the list does not open with a divider.
            holder.borderTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            final VideoBean bean = videos.get(position);
            holder.image.setImageMedium(bean.getPhoto());
            holder.title.setText(bean.getTitle());

            // The position and bean captured at bind time are passed to the model on click.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    model.onItemClicked(getHostInterface(), position, bean);
                }
            });

            holder.downloadDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete asks for confirmation first, then checks storage permission; only
                    // when granted is the file deleted and this row repainted directly, otherwise
                    // the second runnable sends the user to permission settings.
                    ViewUtil.showAlert(getHostInterface(), "确认删除吗，其它训练中如果包含此缓存，也将被移除", "确认", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionUtil.checkPermissionStoreage(getHostInterface(), new Runnable() {
                                @Override
                                public void run() {
                                    DownloadManager.getInstance().deleteVideoFile(bean);
                                    // Repainted at once, since deleting a file does not go through
                                    // a task callback here.
                                    updateDownloadInfo(holder, bean);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    PermissionUtil.showPermissionSetting(getHostInterface(), Manifest.permission.WRITE_EXTERNAL_STORAGE, "该功能目前无法使用，请打开存储权限！");
                                }
                            });
                        }
                    }, null);
                }
            });

            // Taps on a finished video do nothing, and videos the model says cannot be played go
            // to purchase instead of downloading.
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isFinished = DownloadManager.getInstance().isVideoDownloadFinished(bean);
                    if (isFinished) {
                        return;
                    }
                    if (!model.hasPermissionToPlay(bean)) {
                        model.startBuy(getHostInterface(), bean);
                        return;
                    }


                    PermissionUtil.checkPermissionStoreage(getHostInterface(), new Runnable() {
                        @Override
                        public void run() {
                            // An existing task for this file is cancelled at once, so tapping a
                            // running or waiting download stops it; starting a new one needs
                            // membership and, off Wi-Fi, a confirmation.
                            DownloadTask job = DownloadManager.getInstance().getDownloadJob(bean.getFile());
                            if (job != null) {
                                DownloadManager.getInstance().cancelDownloadRightNow(job);
                            } else {
                                if (!ContextManager.getInstance().isVip()) {
                                    // Non-members only see an alert; the listener on the second
                                    // button opens the member payment flow.
                                    ViewUtil.showAlert(getHostInterface(), "离线缓存等特权仅限会员使用", "取消", "查看会员特权", null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            FlowUtil.startVipPay(getHostInterface(), getPayContext(), 0);
                                        }
                                    });
                                    // Returning here means no download is ever started for a
                                    // non-member.
                                    return;
                                }

                                if (!DeviceNetworkUtils.isWiFiConnected(getHostInterface().getContext())) {
                                    ViewUtil.showAlert(getHostInterface(), "当前wifi不可用，确定要下载吗？", "确定下载", "取消下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DownloadManager.getInstance().startDownloadVideo(bean);
                                            // Both start paths call refreshOnUiThread right after
                                            // startDownloadVideo; the cancel path above does not.
                                            refreshOnUiThread();
                                        }
                                    }, null);
                                } else {
                                    DownloadManager.getInstance().startDownloadVideo(bean);
                                    refreshOnUiThread();
                                }
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            PermissionUtil.showPermissionSetting(getHostInterface(), Manifest.permission.WRITE_EXTERNAL_STORAGE, "该功能目前无法使用，请打开存储权限！");
                        }
                    });

                }
            });

            // The task seen at bind time is stored under tag_9 so later callbacks can check that
            // this recycled row still shows that task.
            DownloadTask job = DownloadManager.getInstance().getDownloadJob(bean.getFile(), true);
            holder.itemView.setTag(R.id.tag_9, job);
            if (job != null) {
                // The listener kept in tag_8 by the previous bind is removed from the current task
                // before a new one is added, so rebinding a row to the same task does not stack
                // listeners. If the task differs, the old listener stays on its task, but its
                // callbacks fail the tag_9 check.
                Object listener = holder.itemView.getTag(R.id.tag_8);
                job.removeListener(listener instanceof DownloadTask.DownloadListener2 ? ((DownloadTask.DownloadListener2) listener) : null);
                DownloadTask.DownloadListener2 newListener = new DownloadTask.DownloadListener2() {
                    // Per-listener time of the last progress repaint; it starts at 0, so the first
                    // update always passes.
                    long lastProgressTime;

                    @Override
                    public void onDownloadJobProgressUpdate(final DownloadTask job, final DownloadItem item) {
                        final Activity activity = getActivity();
                        // Once the activity is gone or finishing, the listener unregisters itself
                        // on its next callback instead of touching the UI.
                        if (activity == null || activity.isFinishing()) {
                            job.removeListener(this);
                            return;
                        }
                        Log.v("lanxz", "job:update");
                        // Callbacks from a task whose default URL is not this row's file are
                        // ignored.
                        if (bean == null || bean.getFile() == null || !bean.getFile().equals(job.getInfo().getDefaultItemUrl())) {
                            return;
                        }
                        // progress updates are throttled to one every 200 ms
                        long now = System.currentTimeMillis();
                        // E.g. after a repaint at t, updates at t+150 ms are dropped and the one
                        // at t+260 ms repaints.
                        if (now - lastProgressTime < 200) {
                            return;
                        }
                        lastProgressTime = now;

                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread, since the holder may have been
                                // rebound to another task before this runs.
                                if (holder.itemView.getTag(R.id.tag_9) != job) return;
                                updateDownloadInfo(holder, bean);
                            }
                        });
                    }

                    @Override
                    public void onDownloadJobStart(final DownloadTask job) {
                        final Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            job.removeListener(this);
                            return;
                        }
                        Log.v("lanxz", "job:start");
                        if (bean == null || bean.getFile() == null || !bean.getFile().equals(job.getInfo().getDefaultItemUrl())) {
                            return;
                        }

                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.itemView.getTag(R.id.tag_9) != job) return;
                                updateDownloadInfo(holder, bean);
                            }
                        });
                    }

                    @Override
                    public void onDownloadJobFinished(final DownloadTask job) {
                        final Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            job.removeListener(this);
                            return;
                        }
                        Log.v("lanxz", "job:finish");
                        if (bean == null || bean.getFile() == null || !bean.getFile().equals(job.getInfo().getDefaultItemUrl())) {
                            return;
                        }

                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.itemView.getTag(R.id.tag_9) != job) return;
                                updateDownloadInfo(holder, bean);
                            }
                        });
                    }

                    @Override
                    public void onDownloadJobCancel(final DownloadTask job) {
                        final Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            job.removeListener(this);
                            return;
                        }
                        Log.v("lanxz", "job:cancel");
                        if (bean == null || bean.getFile() == null || !bean.getFile().equals(job.getInfo().getDefaultItemUrl())) {
                            return;
                        }

                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.itemView.getTag(R.id.tag_9) != job) return;
                                updateDownloadInfo(holder, bean);
                            }
                        });

                    }

                    @Override
                    public void onDownloadJobError(final DownloadTask job, DownloadItem item, final int errType) {
                        final Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            job.removeListener(this);
                            return;
                        }
                        Log.v("lanxz", "job:error");
                        if (bean == null || bean.getFile() == null || !bean.getFile().equals(job.getInfo().getDefaultItemUrl())) {

                            return;
                        }

                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.itemView.getTag(R.id.tag_9) != job) return;
                                updateDownloadInfo(holder, bean);
                            }
                        });

                    }
                };
                // The listener is remembered in tag_8 so the next bind of this view can remove it.
                job.addListener(newListener);
                holder.itemView.setTag(R.id.tag_8, newListener);
            } else {
                // With no task, tag_8 is cleared so the next bind has nothing to remove; tag_9 is
                // null too, so any earlier listener's callbacks no longer match this row.
                holder.itemView.setTag(R.id.tag_8, null);
            }

            // The first paint runs after all wiring so the row starts in the current state.
            updateDownloadInfo(holder, bean);
        }

        @Override
        public Object getItem(int position) {
            // Rows read from the videos list directly, so no item object is given out.
            return null;
        }
    }

    static class VideoViewHolder extends BaseViewHolder {
        @BindView(R.id.itemImage)
        LazyLoadingImageView image;
        @BindView(R.id.borderTop)
        View borderTop;
        @BindView(R.id.itemTitle)
        TextView title;
        @BindView(R.id.itemSubTitle)
        TextView subTitle;

        @BindView(R.id.downloadButton)
        DownloadButton downloadButton;
        @BindView(R.id.downloadDelete)
        View downloadDelete;

        public VideoViewHolder(ViewGroup parent) {
            super(parent, R.layout.downloads_sub_item);
        }
    }
}
