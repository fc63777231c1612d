/*
 * Lists the days of the current syllabus plan, each with download, pause/resume and delete
 * controls. init starts two queries for the plan's structured trainings and videos. A shared
 * counter hides the nav-bar spinner and reloads the list only after both queries have answered and
 * init itself has returned. reloadUi copies the current plan and its days into the adapter.
 * Binding a row registers a DayJobListener on that day's job, and the listener's posted tasks call
 * updateDownloadInfo to redraw the size text and button state. onRestart closes the screen once no
 * plan is current.
 */
package com.valnovio.talrizo.module.download.syllabus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.download.DownloadInfo;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.syllabus.SyllabusPlanDay;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.ui.DownloadButton;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@BindLayout(R.layout.downloads_syllabus)
public class DownloadSyllabusActivity extends BaseActivityPh {
    /**
     * Static, so it outlives this activity instance. After the first complete load, later openings
     * skip the spinner and pass false as the third queryStForSyllabus argument.
     */
    static boolean loaded;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    SyllabusDayAdapter dayAdapter = new SyllabusDayAdapter();

    @Override
    protected void init(final Bundle state) {
        this.recyclerView.setAdapter(dayAdapter);
        final SyllabusPlan syllabus = SyllabusManager.getInstance().getCurrentSyllabus();
        if (syllabus != null) {
            // counts the pending queries plus this method itself
            final AtomicInteger count = new AtomicInteger();
            // Taken before either query starts, so a callback that arrives early cannot bring the
            // count to zero while the second query is still being started.
            count.incrementAndGet();
            if (!loaded) getNavBar().showProgress();
            final Runnable checkFinished = new Runnable() {
                @Override
                public void run() {
                    // Trace: the count reaches 3 after init's share and both queries. The two
                    // callbacks lower it to 1, and init's own call at the end takes it to 0, which
                    // triggers the reload whichever order these happen in.
                    if (count.decrementAndGet() <= 0) {
                        loaded = true;
                        getNavBar().hideProgress();
                        reloadUiNow();
                    }
                }
            };
            count.incrementAndGet();
            MovementManager.getInstance().queryStForSyllabus(getApplicationContext(), syllabus, !loaded, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, StructuredTrainingsResponseBean response2) {
                    checkFinished.run();
                }
            });
            count.incrementAndGet();
            VideoManager.getInstance().queryVideoForSyllabus(getApplicationContext(), syllabus, new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean response2) {
                    checkFinished.run();
                }
            });
            // Releases init's own share. Without it the count never reaches zero and the spinner
            // stays up.
            checkFinished.run();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The plan can disappear while the screen is stopped, and the list would then be empty, so
        // the activity closes itself.
        if (SyllabusManager.getInstance().getCurrentSyllabus() == null) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, so rows show the current plan and download state each time the
        // screen becomes visible.
        reloadUiNow();
    }

    @Override
    protected void reloadUi(ModelNotifier s) {
        SyllabusPlan p = SyllabusManager.getInstance().getCurrentSyllabus();
        dayAdapter.syllabus = p;
        // A null plan leaves plans null, and getRowCount then reports zero rows.
        dayAdapter.plans = p == null ? null : (p.getPlans());
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * One row per SyllabusPlanDay. owner lets DayJobListener reach this activity to test whether
     * it is finishing.
     */
    class SyllabusDayAdapter extends ItemAdapter<DayViewHolder> {
        final DownloadSyllabusActivity owner = DownloadSyllabusActivity.this;
        List<SyllabusPlanDay> plans;
        SyllabusPlan syllabus;

        @Override
        public int getRowCount() {
            return plans != null ? plans.size() : 0;
        }

        /**
         * Picks one of four row states: finished (done button, delete shown, size/size), partly
         * downloaded (progress with pause, waiting or resume), not started (start button and total
         * size), or no day (button hidden, text cleared). Info, live job and expected size are
         * fetched fresh from DownloadManager on each call, so listener tasks can call it
         * repeatedly.
         */
        final void updateDownloadInfo(final DayViewHolder holder, final SyllabusPlanDay day) {
            DownloadInfo job = DownloadManager.getInstance().getSyllabusDayInfo(day);
            DownloadTask dayJob = DownloadManager.getInstance().getSyllabusDayJob(day);
            long totalSize = DownloadManager.getInstance().getSyllabusDownloadSize(day);
            if (DownloadManager.getInstance().isSyllabusDayDownloadFinished(day)) {
                holder.downloadButton.showDone();
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadDelete.setVisibility(View.VISIBLE);
                // Bytes to megabytes with two decimals: 5,242,880 / 1024 / 1024 = 5, shown
                // followed by "M".
                String sId = FormatUtil.formatNumberWithDecimal((totalSize / 1024f) / 1024, 2) + "M";
                holder.subTitle.setText(sId + "/" + sId);
                return;
            }
            // With no info a zeroed pair is used, so progress[1] is 0 and the not-started branch
            // runs.
            long[] progress = job != null ? DownloadInfo.getProgress(job) : new long[2];
            if (job != null && progress[1] > 0) {
                // Maps the progress ratio onto the expected total: 3 of 4 with totalSize
                // 209,715,200 gives 157,286,400 bytes, which shows as 150M/200M with the button at
                // 75%. When totalSize is 0 the raw values are kept.
                progress[0] = totalSize > 0 ? (long) ((((float) progress[0]) / progress[1]) * totalSize) : progress[0];
                progress[1] = totalSize > 0 ? totalSize : progress[1];
                holder.downloadDelete.setVisibility(View.VISIBLE);
                String sId = FormatUtil.formatNumberWithDecimal((progress[0] / 1024f) / 1024, 2) + "M";
                String sId1 = FormatUtil.formatNumberWithDecimal((progress[1] / 1024f) / 1024, 2) + "M";
                holder.subTitle.setText(sId + "/" + sId1);
                holder.downloadButton.setProgress((int) ((100f * progress[0]) / progress[1]));
                // A live job shows pause while running and waiting while queued. Partial data with
                // no job offers resume.
                if (dayJob != null) {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    if (dayJob.isRunning()) {
                        holder.downloadButton.showPause();
                    } else {
                        holder.downloadButton.showWaiting();
                    }
                } else {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.downloadButton.showResume();
                }
            } else {
                holder.downloadDelete.setVisibility(View.GONE);
                if (day != null) {
                    holder.downloadButton.showStart();
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    String sId = FormatUtil.formatNumberWithDecimal((totalSize / 1024f) / 1024, 2) + "M";
                    holder.subTitle.setText(sId);
                } else {
                    // Resetting progress as well as hiding the button keeps a recycled row from
                    // showing a previous day's state.
                    holder.downloadButton.setProgress(0f);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.subTitle.setText(null);
                }
            }
        }

        @Override
        public void onBindViewHolder(DayViewHolder holder, int position) {
            // The top border is hidden only on the first row.
            holder.borderTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            final SyllabusPlanDay day = plans.get(position);
            holder.image.setVisibility(View.GONE);
            holder.title.setText(TimeUtils.format("M月d日", day.getTime()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startSyllabusPlanDetail(getHostInterface());
                }
            });

            holder.downloadDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is deleted only after the user confirms in the alert, and the list
                    // is then refreshed.
                    ViewUtil.showAlert(getHostInterface(), "确认删除吗，其它训练中如果包含此缓存，也将被移除", "确认", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadManager.getInstance().deleteSyllabusDayFile(day);
                            refreshOnUiThread();
                        }
                    }, null);
                }
            });

            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a finished day does nothing. A blocked plan gets a toast and no
                    // download.
                    if (DownloadManager.getInstance().isSyllabusDayDownloadFinished(day)) {
                        return;
                    }

                    SyllabusPlan syllabus = SyllabusDayAdapter.this.syllabus;
                    if (syllabus != null && syllabus.isBlocked()) {
                        com.talrizo.core.util.ViewUtil.showToast(getContext(), "训练计划已过期");
                        return;
                    }

                    DownloadTask job = DownloadManager.getInstance().getSyllabusDayJob(day);
                    // The button toggles. An existing job is cancelled at once. Otherwise a
                    // download starts straight away on Wi-Fi, or after a confirmation on other
                    // networks.
                    if (job != null) {
                        DownloadManager.getInstance().cancelDownloadRightNow(job);
                    } else {
                        if (DeviceNetworkUtils.isWiFiConnected(getHostInterface().getContext())) {
                            DownloadManager.getInstance().startDownloadSyllabusDay(day);
                            refreshOnUiThread();
                        } else {
                            ViewUtil.showAlert(getHostInterface(), "当前wifi不可用，确定要下载吗？", "确定下载", "取消下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DownloadManager.getInstance().startDownloadSyllabusDay(day);
                                    refreshOnUiThread();
                                }
                            }, null);
                        }
                    }
                    // Runs in every branch, including when only the confirmation dialog has been
                    // shown.
                    refreshOnUiThread();
                }
            });

            // Days with no download URLs show a message. Clearing tag_9 also makes any task still
            // posted for this view's previous job find a mismatch and skip its redraw.
            if (DownloadManager.getInstance().getSyllabusDayDownloadUrls(day).size() == 0) {
                holder.subTitle.setText("无可用下载");
                holder.downloadButton.setVisibility(View.GONE);
                holder.downloadDelete.setVisibility(View.GONE);
                holder.itemView.setTag(R.id.tag_9, null);
            } else {
                // tag_9 holds the job bound to this row, tag_8 the listener registered on it
                DownloadTask dayJob = DownloadManager.getInstance().getSyllabusDayJob(day);
                // The update tasks compare against this tag, so after the view is rebound to
                // another day, tasks from the old job no longer redraw it.
                holder.itemView.setTag(R.id.tag_9, dayJob);
                if (dayJob != null) {
                    Object oldListener = holder.itemView.getTag(R.id.tag_8);
                    // Removes the listener stored by an earlier binding of this view from the
                    // current job before adding a fresh one, so the job does not hold two
                    // listeners for one row. A tag that is not a listener passes null.
                    dayJob.removeListener(oldListener instanceof DownloadTask.DownloadListener2 ? (DownloadTask.DownloadListener2) oldListener : null);

                    DayJobListener listener2 = new DayJobListener(this, holder, day);
                    dayJob.addListener(listener2);
                    holder.itemView.setTag(R.id.tag_8, listener2);
                } else {
                    // Without a job there is no listener, so the stale one in tag_8 is cleared.
                    holder.itemView.setTag(R.id.tag_8, null);
                }
                updateDownloadInfo(holder, day);
            }
        }

        @Override
        public Object getItem(int i) {
            // Rows are read straight from plans, so no item object is exposed.
            return null;
        }

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayViewHolder(parent);
        }

    }

    static class DayViewHolder extends BaseViewHolder {
        @BindView(R.id.borderTop)
        View borderTop;
        @BindView(R.id.downloadButton)
        DownloadButton downloadButton;
        @BindView(R.id.downloadDelete)
        View downloadDelete;
        @BindView(R.id.itemImage)
        LazyLoadingImageView image;
        @BindView(R.id.itemSubTitle)
        TextView subTitle;
        @BindView(R.id.itemTitle)
        TextView title;

        public DayViewHolder(ViewGroup parent) {
            super(parent, R.layout.downloads_sub_item);
        }
    }
}
