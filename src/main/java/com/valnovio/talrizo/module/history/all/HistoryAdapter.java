/*
 * Feeds a scrolling list of training history records, where each row inflates one layout holding
 * four alternative sub-views (run, video/program, structured training, fallback duration) and
 * binding shows only the one that matches the record's train type. Records arrive through
 * setHistories or addHistories, which recompute which positions begin a new day and then ask the
 * video, program and movement managers for any referenced entries not yet cached. Each successful
 * fetch posts a full refresh, so rows first drawn without titles or photos are redrawn once the
 * caches fill. Run rows backed by a local data file can be removed from the list after a
 * long-press confirmation dialog.
 */
package com.valnovio.talrizo.module.history.all;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.RouteBean;
import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the whole list in memory; sectionStarts is derived from histories and is recomputed after
 * every change to it by addHistories, setHistories and the delete listener.
 */
public class HistoryAdapter extends ItemAdapter<HistoryAdapter.HistoryHolder> {

    /**
     * Only RunItemHolder reads the mode: Month puts month and day before the weekday in the run
     * title, Day shows the weekday alone.
     */
    public enum DisplayMode {Day, Month}

    /**
     * Starts as Day; nothing in this class reassigns it, and it is passed to the active
     * sub-holder's update on each bind.
     */
    DisplayMode mode = DisplayMode.Day;
    List<UserTrainingHistoryBean> histories = new ArrayList<>();
    boolean showDateAsSection = false;
    /**
     * Row positions whose record opens a new day group; onBindViewHolder shows the date header
     * only at these positions.
     */
    Set<Integer> sectionStarts = new HashSet<>();

    /**
     * Count supplied by the caller with each batch and exposed through getTotalCount, independent
     * of how many rows are loaded; removing a row does not change it.
     */
    int totalCount;

    /**
     * Collects ids that are non-zero and missing from each manager's cache, then issues at most
     * one batch query per kind. An id repeated across rows is added once per row. An unsuccessful
     * response is ignored, so those rows keep their fallback content until the next add or set
     * triggers another attempt.
     */
    private void loadMissingData() {
        // fetch videos, programs and structured trainings that are not cached yet
        List<Integer> videoIds = new ArrayList<>();
        List<Integer> programIds = new ArrayList<>();
        List<Long> stIds = new ArrayList<>();
        for (UserTrainingHistoryBean b : histories) {
            if (b.getVideoId() != 0 && VideoManager.getInstance().getCachedVideo(b.getVideoId()) == null) {
                videoIds.add(b.getVideoId());
            }

            if (b.getProgramId() != 0 && ProgramManager.getInstance().getCachedProgram(b.getProgramId()) == null) {
                programIds.add(b.getProgramId());
            }

            if (b.getStId() != 0 && MovementManager.getInstance().getSt(b.getStId()) == null) {
                stIds.add(b.getStId());
            }
        }

        // The three queries are independent and each success triggers its own refresh, so up to
        // three rebinds can follow one call.
        if (videoIds.size() > 0) {
            VideoManager.getInstance().queryVideos(AppManager.getInstance().getAppContext(), videoIds, new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean response2) {
                    if (ResponseBean.isSuccess(response2)) {
                        notifyDataChanged();
                    }
                }
            });
        }

        if (programIds.size() > 0) {
            ProgramManager.getInstance().queryPrograms(AppManager.getInstance().getAppContext(), programIds, new ActionTask.ResultCallback<ProgramResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramResponseBean response2) {
                    if (ResponseBean.isSuccess(response2)) {
                        notifyDataChanged();
                    }
                }
            });
        }

        if (stIds.size() > 0) {
            MovementManager.getInstance().queryStructedTrainings(AppManager.getInstance().getAppContext(), stIds, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, StructuredTrainingsResponseBean response2) {
                    if (ResponseBean.isSuccess(response2)) {
                        notifyDataChanged();
                    }
                }
            });
        }
    }

    /**
     * Routes notifyDataSetChanged through MainThreadUtil.post, so the list is refreshed from the
     * posted task rather than inside the network callback.
     */
    private void notifyDataChanged() {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Walks the list once and marks index i as a start when the previous key is null or blank, or
     * differs from row i's key. Keys a, a, b, b, c give {0, 2, 4}. A blank or null key also makes
     * the following row a start: keys "", "" give {0, 1}. Equal keys that are not adjacent start
     * separate sections, so grouping relies on the list already being ordered by day.
     */
    private void computeSectionStarts() {
        sectionStarts.clear();
        String lastDaykey = null;
        for (int i = 0; i < histories.size(); i++) {
            String dayKey = histories.get(i).getDayKey();
            if (lastDaykey == null // previous is null
                    || lastDaykey.trim().length() == 0 || !lastDaykey.equals(dayKey)) {
                // current is section start
                sectionStarts.add(i);
                lastDaykey = dayKey;
            }
        }

    }

    /**
     * Appends rather than replaces, so it suits loading further pages; a null items list still
     * updates totalCount and reruns the section and cache passes.
     */
    public void addHistories(List<UserTrainingHistoryBean> items, int totalCount) {
        if (items != null) {
            histories.addAll(items);
        }
        this.totalCount = totalCount;
        computeSectionStarts();
        loadMissingData();
    }

    @Override
    public int getRowCount() {
        return histories.size();
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setHistories(List<UserTrainingHistoryBean> items, int totalCount) {
        this.histories.clear();
        addHistories(items, totalCount);
        computeSectionStarts();
        loadMissingData();
    }

    public void setShowDateAsSection(boolean showDateAsSection) {
        this.showDateAsSection = showDateAsSection;
    }

    /**
     * Position must lie in 0..getRowCount()-1; ArrayList.get throws otherwise.
     */
    @Override
    public UserTrainingHistoryBean getItem(int position) {
        return histories.get(position);
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        final UserTrainingHistoryBean b = getItem(position);
        // The header text is formatted from createTime as month and day, while grouping uses
        // getDayKey, so the two must agree for a header to match its group.
        if (sectionStarts.contains(position)) {
            holder.dayTitleView.setVisibility(View.VISIBLE);
            holder.dayTitleView.setText(DateFormat.format("MM月dd日", b.getCreateTime()));
        } else {
            holder.dayTitleView.setVisibility(View.GONE);
        }

        // Each branch hides three sub-views and shows one, so a recycled holder never displays
        // leftovers from a row of another type.
        if (b.getTrainType() == 3) {
            // run
            holder.programHolder.itemView.setVisibility(View.GONE);
            holder.durationHolder.itemView.setVisibility(View.GONE);
            holder.stHolder.itemView.setVisibility(View.GONE);

            ViewUtil.clearViewMemory(holder.programHolder.itemView);
            ViewUtil.clearViewMemory(holder.stHolder.itemView);

            holder.runHolder.itemView.setVisibility(View.VISIBLE);
            holder.runHolder.update(b, mode);
            // Deletion is offered only for runs with a local data file; the else branch clears the
            // listener so a recycled holder does not keep the delete action of an earlier run row.
            if (!TextUtils.isEmpty(b.getLocalDataFile())) {
                holder.runHolder.itemView.setOnLongClickListener(new DeleteOnLongClickListener(this, b));
            } else {
                holder.runHolder.itemView.setOnLongClickListener(null);
            }
        } else if (b.getTrainType() == 1 || b.getTrainType() == 2) {
            // video or program
            holder.runHolder.itemView.setVisibility(View.GONE);
            holder.durationHolder.itemView.setVisibility(View.GONE);
            holder.stHolder.itemView.setVisibility(View.GONE);

            ViewUtil.clearViewMemory(holder.runHolder.itemView);

            holder.programHolder.itemView.setVisibility(View.VISIBLE);
            holder.programHolder.update(b, mode);
            // Cache lookups happen at click time, not bind time, so a row becomes navigable once
            // its program or video arrives. A non-zero programId takes precedence over the video;
            // if the needed entry is still uncached the click does nothing.
            holder.programHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (b.getProgramId() != 0) {
                        ProgramBean program = ProgramManager.getInstance().getCachedProgram(b.getProgramId());
                        if (program != null) {
                            FlowUtil.startProgramDetail(AppUtil.getIContext(v.getContext()), program.getId(), b.getProgramDailyId(), null);
                        }
                    } else {
                        VideoBean video = VideoManager.getInstance().getCachedVideo(b.getVideoId());
                        if (video != null) {
                            FlowUtil.startPlayVideo(AppUtil.getIContext(v.getContext()), video, null, 0);
                        }
                    }
                }
            });
        } else if (b.getTrainType() == 4) {
            // st
            holder.programHolder.itemView.setVisibility(View.GONE);
            holder.runHolder.itemView.setVisibility(View.GONE);
            holder.durationHolder.itemView.setVisibility(View.GONE);

            ViewUtil.clearViewMemory(holder.programHolder.itemView);
            ViewUtil.clearViewMemory(holder.runHolder.itemView);

            holder.stHolder.itemView.setVisibility(View.VISIBLE);
            holder.stHolder.update(b, mode);
        } else {
            // unknown
            holder.programHolder.itemView.setVisibility(View.GONE);
            holder.runHolder.itemView.setVisibility(View.GONE);
            holder.stHolder.itemView.setVisibility(View.GONE);

            ViewUtil.clearViewMemory(holder.programHolder.itemView);
            ViewUtil.clearViewMemory(holder.runHolder.itemView);

            holder.durationHolder.itemView.setVisibility(View.VISIBLE);
            holder.durationHolder.update(b, mode);
        }
    }

    /**
     * viewType is ignored: every row uses the same layout, and the type-specific look comes from
     * toggling sub-views in onBindViewHolder.
     */
    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryHolder(parent, R.layout.history_all_item);
    }

    /**
     * Holds the adapter and record explicitly; confirming removes the record from the adapter's
     * list only, and this listener makes no file or server call.
     */
    class DeleteOnLongClickListener implements View.OnLongClickListener {

        final UserTrainingHistoryBean b;
        final HistoryAdapter adapter;

        DeleteOnLongClickListener(HistoryAdapter adapter, UserTrainingHistoryBean b) {
            this.adapter = adapter;
            this.b = b;
        }

        @Override
        public boolean onLongClick(View v) {
            String model = RouteBean.getModelDesc(b.getRunMode());
            String distance = FormatUtil.formatDistance(b.getDistance().intValue());
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setMessage("是否确定删除" + distance + model + "?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // List.remove(Object) drops the first element equal to b; section starts are
                    // recomputed before the refresh because every row after the removed one shifts
                    // down by one position.
                    adapter.histories.remove(b);
                    adapter.computeSectionStarts();
                    adapter.notifyDataSetChanged();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
            // Returning true consumes the long press so no click is delivered after it.
            return true;
        }
    }

    /**
     * Created per recycled row; the four sub-holders wrap the four child views of history_all_item
     * and are reused across bindings.
     */
    static class HistoryHolder extends BaseViewHolder {
        TextView dayTitleView;

        RunItemHolder runHolder = new RunItemHolder();
        DurationKcalHolder durationHolder = new DurationKcalHolder();
        ProgramItemHolder programHolder = new ProgramItemHolder();
        StItemHolder stHolder = new StItemHolder();

        public HistoryHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);

            this.dayTitleView = (TextView) findViewById(R.id.title);

            durationHolder.init(findViewById(R.id.unknownItem));
            programHolder.init(findViewById(R.id.programItem));
            runHolder.init(findViewById(R.id.runItem));
            stHolder.init(findViewById(R.id.stItem));
        }

        /**
         * Shows one run: weekday title, run mode, duration, pace, distance and kcal. The summary
         * section views are looked up in init, but update always hides their container.
         */
        static class RunItemHolder extends ItemHolderBase {

            View sectionContainer;
            TextView dayTimeView;
            TextView totalCountView;
            TextView totalKcalView;
            TextView totalDistanceView;

            LazyLoadingImageView photoView;
            TextView titleView;
            TextView subTitleView;
            TextView timeView;
            TextView speedView;
            TextView distanceView;
            TextView kcalView;
            @Override
            void init(View itemView) {
                super.init(itemView);

                sectionContainer = itemView.findViewById(R.id.sectionContainer);
                // These views are searched inside sectionContainer, so the layout must nest them
                // there.
                dayTimeView = (TextView) sectionContainer.findViewById(R.id.dayTime);
                totalCountView = (TextView) sectionContainer.findViewById(R.id.itemTotalCount);
                totalKcalView = (TextView) sectionContainer.findViewById(R.id.itemTotalKcal);
                totalDistanceView = (TextView) sectionContainer.findViewById(R.id.itemTotalDistance);

                photoView = (LazyLoadingImageView) itemView.findViewById(R.id.photo);
                titleView = (TextView) itemView.findViewById(R.id.itemTitle);
                subTitleView = (TextView) itemView.findViewById(R.id.itemSubTitle);
                timeView = (TextView) itemView.findViewById(R.id.time);
                speedView = (TextView) itemView.findViewById(R.id.speed);
                distanceView = (TextView) itemView.findViewById(R.id.distance);
                kcalView = (TextView) itemView.findViewById(R.id.kcal);
            }

            @Override
            void update(final UserTrainingHistoryBean history, DisplayMode mode) {
                sectionContainer.setVisibility(View.GONE);

                titleView.setText(TimeUtils.format(mode == DisplayMode.Month ? "M月d日 E" : "E", history.getCreateTime()));
                subTitleView.setText(RouteBean.getModelDesc(history.getRunMode()));
                timeView.setText(TimeUtils.timeDuration2(history.getCostTime() * 1000));
                // Uses the stored speed scaled by 1000 when positive; otherwise derives time per
                // 1000 distance units as costTime * 1000 * 1000 / distance, e.g. costTime 300 and
                // distance 1500 give 200000; with no distance it falls back to 0 instead of
                // dividing by zero.
                speedView.setText(TimeUtils.timeDuration3(history.getSpeed() > 0 ? history.getSpeed() * 1000L : (history.getDistance() > 0 ? (history.getCostTime() * 1000L * 1000L / history.getDistance()) : 0L)));
                distanceView.setText(FormatUtil.formatDistance(history.getDistance()));
                kcalView.setText(history.getKcal() + "大卡");

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }

        }

        /**
         * Fallback view for train types other than 1 to 4, showing only duration and kcal.
         */
        static class DurationKcalHolder extends ItemHolderBase {

            TextView durationView;
            TextView kcalView;

            @Override
            void init(View itemView) {
                super.init(itemView);
                durationView = (TextView) itemView.findViewById(R.id.duration);
                kcalView = (TextView) itemView.findViewById(R.id.kcal);
            }

            @Override
            void update(UserTrainingHistoryBean history, DisplayMode mode) {
                durationView.setText(TimeUtils.timeDuration2(history.getCostTime() * 1000));
                kcalView.setText(history.getKcal() + "大卡");
            }
        }

        /**
         * Serves both video and program records; photo and title come only from the caches, so an
         * uncached entry leaves them empty until a refresh rebinds the row.
         */
        static class ProgramItemHolder extends ItemHolderBase {
            TextView dayTimeView;
            LazyLoadingImageView photoView;
            TextView titleView;
            TextView durationView;
            TextView kcalView;

            @Override
            void init(View itemView) {
                super.init(itemView);
                dayTimeView = (TextView) itemView.findViewById(R.id.dayTime);
                photoView = (LazyLoadingImageView) itemView.findViewById(R.id.photo);
                titleView = (TextView) itemView.findViewById(R.id.itemTitle);
                durationView = (TextView) itemView.findViewById(R.id.duration);
                kcalView = (TextView) itemView.findViewById(R.id.kcal);
            }

            @Override
            void update(UserTrainingHistoryBean history, DisplayMode mode) {
                dayTimeView.setVisibility(View.GONE);

                VideoBean video = VideoManager.getInstance().getCachedVideo(history.getVideoId());
                ProgramBean program = ProgramManager.getInstance().getCachedProgram(history.getProgramId());

                // Program photo wins; the video photo is used when there is no cached program or
                // its photo is null or empty.
                String photo = program != null ? program.getPhoto() : null;
                if ((photo == null || photo.length() == 0) && video != null ) {
                    photo = video.getPhoto();
                }
                photoView.setImageMedium(photo);

                // Title is program title, two spaces, then video title; with only a program the
                // trailing spaces remain, and with neither the title stays empty.
                String title = "";
                if (program != null) {
                    title = program.getTitle() + "  ";
                }
                if (video != null) {
                    title += video.getTitle();
                }
                titleView.setText(title);
                durationView.setText(TimeUtils.timeDuration2(history.getCostTime() * 1000));
                kcalView.setText(history.getKcal() + "大卡");
            }
        }

        static class StItemHolder extends ItemHolderBase {
            TextView titleView;
            TextView durationView;
            TextView kcalView;

            @Override
            void init(View itemView) {
                super.init(itemView);
                titleView = (TextView) itemView.findViewById(R.id.itemTitle);
                durationView = (TextView) itemView.findViewById(R.id.duration);
                kcalView = (TextView) itemView.findViewById(R.id.kcal);
            }

            /**
             * The training is looked up at bind time and captured by the click listener, so a row
             * bound before its training is cached shows the fallback title and ignores clicks
             * until a fetch triggers a rebind.
             */
            @Override
            void update(final UserTrainingHistoryBean history, DisplayMode mode) {
                durationView.setText(TimeUtils.timeDuration2(history.getCostTime() * 1000));
                kcalView.setText(history.getKcal() + "大卡");

                final StructuredTrainingBean st = MovementManager.getInstance().getSt(history.getStId());

                titleView.setText(st != null ? st.getTitle() : "未知训练");
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (st != null) {
                            FlowUtil.startStructedPlanPreview(AppUtil.getIContext(view.getContext()), st);
                        }
                    }
                });
            }
        }

        /**
         * init must run before update, since update reads the views it assigns; HistoryHolder
         * calls init for every sub-holder in its constructor.
         */
        abstract static class ItemHolderBase {
            View itemView;

            void init(View itemView) {
                this.itemView = itemView;
            }

            abstract void update(UserTrainingHistoryBean bean, DisplayMode mode);
        }

    }

}
