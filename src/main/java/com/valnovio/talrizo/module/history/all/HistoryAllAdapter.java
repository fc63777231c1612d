/*
 * Shows a user's training history as a RecyclerView list. Every row inflates one layout that holds
 * four alternative sub-layouts: a program or video session, a run, a structured training, and a
 * fallback. bindItem makes exactly one of them visible according to the item's train type.
 * setItems and appendItems fill the shared items list, recompute dayHeaders so the first row of
 * each day shows a date title, and call loadMissingData, which asks the video, program and
 * structured-training managers for referenced entries not yet cached. Each successful batch
 * triggers a main-thread notifyDataSetChanged so rows rebind with the newly cached titles and
 * photos.
 */
package com.valnovio.talrizo.module.history.all;

import android.app.AlertDialog;
import com.talrizo.core.network.action.ActionTask;
import android.content.DialogInterface;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.RouteBean;
import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.movement.StructuredTrainingManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.run.RunRecordManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FeedNavigator;
import com.valnovio.talrizo.util.ActivityHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Row positions index straight into items, so items and dayHeaders must change together; editing
 * items without a following computeDayHeaders leaves date titles on the wrong rows.
 */
public class HistoryAllAdapter extends ViewHolderAdapter {

    /**
     * Chooses the date pattern of run rows only; the day title above a row uses a fixed month-day
     * pattern either way.
     */
    public static enum DateGrouping {
        Day,
        Month
    }

    /**
     * Defaults to Day, which makes run rows show only the weekday; nothing in this class assigns
     * it.
     */
    DateGrouping grouping = DateGrouping.Day;

    /**
     * Stored by appendItems and returned by getSourceType; the adapter itself never branches on
     * it.
     */
    int sourceType;
    List<UserTrainingHistoryBean> items = new ArrayList<UserTrainingHistoryBean>();
    boolean selectable = false;

    // positions of the first item of each day, which show a date title
    Set<Integer> dayHeaders = new HashSet<Integer>();


    /**
     * Collects the ids that are non-zero and absent from each manager's cache, then sends at most
     * one batch query per kind. Ids are not de-duplicated, so two rows of the same video put its
     * id in the list twice. Rows read the fetched data back only through the getCached calls in
     * bind, so a reply becomes visible only if the manager stores it in its cache. A failed reply
     * leaves rows on their fallbacks, such as an empty title or the unknown-training label.
     */
    private void loadMissingData() {
        List<Integer> videoIds = new ArrayList<Integer>();
        List<Integer> programDailys = new ArrayList<Integer>();
        List<Long> stIds = new ArrayList<>();

        for(UserTrainingHistoryBean item : items) {
            if (item.getVideoId() != 0 && VideoManager.getInstance().getCachedVideo(item.getVideoId())==null) {
                videoIds.add(item.getVideoId());
            }
            if (item.getProgramId() != 0 && ProgramManager.getInstance().getCachedProgram(item.getProgramId())==null) {
                programDailys.add(item.getProgramId());
            }
            if (item.getStId() != 0 && StructuredTrainingManager.getInstance().getCachedStructuredTraining(item.getStId())==null) {
                stIds.add(item.getStId());
            }
        }

        // Skipped when nothing is missing, so a fully cached list sends no request; up to three
        // callbacks may each refresh the whole list.
        if (videoIds.size()>0) {
            VideoManager.getInstance().queryVideos(App.currentApp().getApplicationContext(), videoIds, new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest requestParam, ActionResponse actionResponse, VideosResponseBean responseBeans) {
                    if (ResponseBean.isSuccess(responseBeans)) {
                        refreshAfterLoad();
                    }

                }
            });
        }
        if (programDailys.size()>0) {
            ProgramManager.getInstance().queryPrograms(App.currentApp().getApplicationContext(), programDailys, new ActionTask.ResultCallback<ProgramResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ProgramResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        refreshAfterLoad();
                    }

                }
            });
        }
        if (stIds.size()>0) {
            StructuredTrainingManager.getInstance().queryStructuredTrainings(App.currentApp().getApplicationContext(), stIds, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, StructuredTrainingsResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        refreshAfterLoad();
                    }

                }
            });
        }
    }

    /**
     * Walks items in order and records a position whenever its day key differs from the last
     * header's key, so keys a, a, b give headers at 0 and 2. It relies on items already being
     * grouped by day: keys a, b, a give three headers.
     */
    private void computeDayHeaders() {
        dayHeaders.clear();
        String day = null;
        for(int fc=0; fc<items.size(); fc++) {
            UserTrainingHistoryBean item = items.get(fc);
            String itemDay = item.getDayKey();
            // A null or blank previous key always starts a new header, so consecutive items with
            // empty day keys each get their own title.
            if (day==null || day.trim().length()==0 || !day.equals(itemDay)) {
                dayHeaders.add(fc);
                day = itemDay;
            }
        }
    }

    /**
     * The manager callbacks may arrive off the main thread, and RecyclerView adapters must be
     * notified on the UI thread, so the notify is posted there.
     */
    private void refreshAfterLoad() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HistoryAllAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * One holder type serves every row: all four sub-holders are wired once per inflated view, and
     * bindItem toggles which one is visible on each rebind.
     */
    static class XViewHolder extends ViewHolder {


        /**
         * The sub-holder fields and title below are initialised after super returns and before
         * these init calls, so findView already sees the inflated history_all_item layout.
         */
        public XViewHolder(ViewGroup view, int resId) {
            super(view, resId);
            this.unknownItem.init(findView(R.id.unknownItem));
            this.programItem.init(findView(R.id.programItem));
            this.runItem.init(findView(R.id.runItem));
            this.stItem.init(findView(R.id.stItem));
        }

        UnknownItemHolder unknownItem = new UnknownItemHolder();
        ProgramItemHolder programItem = new ProgramItemHolder();
        RunItemHolder runItem = new RunItemHolder();
        StructuredItemHolder stItem = new StructuredItemHolder();

        TextView title = (TextView)findView(R.id.title);


        /**
         * Wraps one sub-layout: root is the view bindItem shows, hides and attaches listeners to,
         * and subclasses look up their children inside it.
         */
        abstract static class ItemHolder {
            View root;
            void init(View view) {
                root = view;
            }
            abstract void bind(UserTrainingHistoryBean item, DateGrouping grouping);
        }

        /**
         * Used for train types 1 and 2, which may reference a program, a video or both.
         */
        static class ProgramItemHolder extends ItemHolder {
            TextView dayTime;
            LazyLoadingImageView photo;
            TextView itemTitle;
            TextView duration;
            TextView kcal;

            @Override void init(View view) {
                super.init(view);
                this.dayTime = (TextView)view.findViewById(R.id.dayTime);
                this.photo = (LazyLoadingImageView)view.findViewById(R.id.photo);
                this.itemTitle = (TextView)view.findViewById(R.id.itemTitle);
                this.duration = (TextView)view.findViewById(R.id.duration);
                this.kcal = (TextView)view.findViewById(R.id.kcal);
            }

            /**
             * Reads both entries from the caches at bind time, so before loadMissingData's replies
             * arrive the row gets a null photo URL and an empty title until a refresh rebinds it.
             */
            @Override void bind(UserTrainingHistoryBean item, DateGrouping grouping) {
                this.dayTime.setVisibility(View.GONE);

                final VideoBean video = VideoManager.getInstance().getCachedVideo(item.getVideoId());
                final ProgramBean program = ProgramManager.getInstance().getCachedProgram(item.getProgramId());

                // the program photo wins, the video photo is the fallback
                String photoUrl = program==null?null:program.getPhoto();
                if ((photoUrl==null || photoUrl.length()==0) && video!=null) {
                    photoUrl = video.getPhoto();
                }
                this.photo.setImageMedium(photoUrl);

                // Program title, two spaces, then video title: program A with video B gives "A
                // B", video B alone gives "B", neither gives an empty string.
                String title = "";
                if (program!=null) {
                    title = program.getTitle() + "  ";
                }
                if (video!=null) {
                    title = title + video.getTitle();
                }

                this.itemTitle.setText(title);
                // The factor of 1000 turns the stored cost time into the millisecond value
                // formatDuration is given; the kcal text appends a fixed unit suffix to the raw
                // number.
                this.duration.setText(FormatUtil.formatDuration(item.getCostTime() * 1000));
                this.kcal.setText(item.getKcal() + "大卡");
            }
        }

        /**
         * Used for train type 4.
         */
        static class StructuredItemHolder extends ItemHolder {
            TextView itemTitle;
            TextView duration;
            TextView kcal;

            @Override void init(View view) {
                super.init(view);
                this.itemTitle = (TextView)view.findViewById(R.id.itemTitle);
                this.duration = (TextView)view.findViewById(R.id.duration);
                this.kcal = (TextView)view.findViewById(R.id.kcal);
            }

            /**
             * The click listener captures the entry looked up at this bind; if it was not cached
             * yet, taps do nothing until a later refresh rebinds the row.
             */
            @Override void bind(UserTrainingHistoryBean item, DateGrouping grouping) {

                this.duration.setText(FormatUtil.formatDuration(item.getCostTime() * 1000));
                this.kcal.setText(item.getKcal() + "大卡");

                final StructuredTrainingBean structured = StructuredTrainingManager.getInstance().getCachedStructuredTraining(item.getStId());
                itemTitle.setText(structured==null?"未知训练":structured.getTitle());
                this.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (structured!=null) {
                            FeedNavigator.PaymentLauncher(ActivityHelper.getActivity(view.getContext()), structured);
                        }
                    }
                });
            }
        }

        /**
         * Fallback for train types other than 1 to 4, showing only duration and calories.
         */
        static class UnknownItemHolder extends ItemHolder {
            TextView duration;
            TextView kcal;

            @Override void init(View view) {
                super.init(view);
                this.duration = (TextView)view.findViewById(R.id.duration);
                this.kcal = (TextView)view.findViewById(R.id.kcal);
            }

            @Override void bind(UserTrainingHistoryBean item, DateGrouping grouping) {
                this.duration.setText(FormatUtil.formatDuration(item.getCostTime() * 1000));
                this.kcal.setText(item.getKcal() + "大卡");

            }
        }

        /**
         * Used for train type 3.
         */
        static class RunItemHolder extends ItemHolder {
            View sectionContainer;
            TextView dayTime;
            TextView itemTotalCount;
            TextView itemTotalKcal;
            TextView itemTotalDistance;

            LazyLoadingImageView photo;
            TextView itemTitle;
            TextView itemSubTitle;
            TextView time;
            TextView speed;
            TextView distance;

            TextView kcal;

            /**
             * The day-time and total views are looked up inside sectionContainer, so they must sit
             * within that container in the layout, or findViewById returns null for them.
             */
            @Override void init(View view) {
                super.init(view);
                this.sectionContainer = view.findViewById(R.id.sectionContainer);
                this.dayTime = (TextView)this.sectionContainer.findViewById(R.id.dayTime);
                this.itemTotalCount = (TextView)this.sectionContainer.findViewById(R.id.itemTotalCount);
                this.itemTotalKcal = (TextView)this.sectionContainer.findViewById(R.id.itemTotalKcal);
                this.itemTotalDistance = (TextView)this.sectionContainer.findViewById(R.id.itemTotalDistance);

                this.photo = (LazyLoadingImageView)view.findViewById(R.id.photo);
                this.itemTitle = (TextView)view.findViewById(R.id.itemTitle);
                this.itemSubTitle = (TextView)view.findViewById(R.id.itemSubTitle);
                this.time = (TextView)view.findViewById(R.id.time);
                this.speed = (TextView)view.findViewById(R.id.speed);
                this.distance = (TextView)view.findViewById(R.id.distance);
                this.kcal = (TextView)view.findViewById(R.id.kcal);
            }

            /**
             * Hides the section container on every bind, so its totals are never shown by this
             * adapter.
             */
            @Override void bind(final UserTrainingHistoryBean item, DateGrouping grouping) {
                this.sectionContainer.setVisibility(View.GONE);

                // Month grouping puts month and day before the weekday; Day grouping shows the
                // weekday alone.
                this.itemTitle.setText(FormatUtil.formatDate((CharSequence) (grouping==DateGrouping.Month ? "M月d日 E" : "E"), item.getCreateTime()));

                int runMode = item.getRunMode();
                this.itemSubTitle.setText(RouteBean.getModelDesc(runMode));
                this.time.setText(FormatUtil.formatDuration(item.getCostTime() * 1000));

                // pace in ms per km: the stored speed, else derived from time and distance
                long paceMs = 0;
                // A positive stored speed takes priority and is only multiplied by 1000; the
                // distance path runs only when speed is zero or negative.
                if (item.getSpeed()>0) {
                    paceMs = item.getSpeed()*1000L;
                } else if (item.getDistance()>0) {
                    // The 1000L factors make the arithmetic long and happen before the division;
                    // with cost time in seconds and distance in metres, 1800 and 5000 give
                    // 1800*1000*1000/5000 = 360000 ms, six minutes per km. With neither speed nor
                    // distance positive, pace stays 0.
                    paceMs = item.getCostTime() * 1000L * 1000L / item.getDistance();
                }
                this.speed.setText(FormatUtil.formatSpeed(paceMs));

                this.distance.setText(FormatUtil.formatDistance((long) item.getDistance()));
                this.kcal.setText(item.getKcal() + "大卡");
                // Runs kept as a local file open from that file; others open by history id,
                // passing a null string as the extra argument.
                this.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.isEmpty(item.getLocalDataFile())) {
                            FeedNavigator.PaymentLauncher(ActivityHelper.getActivity(view.getContext()), item.getId(), (String) null);
                        } else {
                            FeedNavigator.showLocalRunRecord(ActivityHelper.getActivity(view.getContext()), item.getLocalDataFile());
                        }
                    }
                });
            }
        }

    }

    /**
     * Row count is the whole list; date titles live inside rows, not at extra positions.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The type argument is ignored, since every row uses the same layout.
     */
    public XViewHolder createItemHolder(ViewGroup view, int type) {
        return new XViewHolder(view, R.layout.history_all_item);
    }

    @Override
    public Object getItem(int index) {
        return getHistory(index);
    }

    /**
     * Every branch sets the visibility of all four sub-layouts, because a recycled holder may
     * still show the sub-layout of its previous row's train type.
     */
    public void bindItem(XViewHolder h, int index) {
        final UserTrainingHistoryBean item = getHistory(index);

        // Only positions recorded by computeDayHeaders show the title, formatted from the item's
        // creation time.
        if (dayHeaders.contains(index)) {
            h.title.setVisibility(View.VISIBLE);
            h.title.setText(DateFormat.format("MM月dd日", item.getCreateTime()));
        } else {
            h.title.setVisibility(View.GONE);
        }
        if (item.getTrainType()==3) {
            h.programItem.root.setVisibility(View.GONE);
            h.unknownItem.root.setVisibility(View.GONE);
            h.stItem.root.setVisibility(View.GONE);
            // Which hidden sub-layouts go to ViewUtil.clearViewMemory differs per branch; the
            // fallback layout is never passed.
            ViewUtil.clearViewMemory(h.programItem.root);
            ViewUtil.clearViewMemory(h.stItem.root);

            h.runItem.root.setVisibility(View.VISIBLE);
            h.runItem.bind(item, grouping);

            // runs stored only locally can be deleted by a long press
            if (!TextUtils.isEmpty(item.getLocalDataFile())) {
                // The dialog message joins the formatted distance and run mode into the
                // confirmation question.
                h.runItem.root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String itemMode = RouteBean.getModelDesc(item.getRunMode());
                        String itemDis = FormatUtil.formatDistance((long) item.getDistance());

                        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                        builder.setMessage("是否确定删除" + itemDis + itemMode + "?");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Removes the record from RunRecordManager and deletes its file
                                // before touching the list.
                                String file = item.getLocalDataFile();
                                RunRecordManager.getInstance().removeRecord(file);
                                RunRecordManager.getInstance().deleteRecordFile(file);
                                // Removes by the captured bean rather than the bound position, so
                                // the right entry is found even if rows shifted since binding;
                                // headers are then recomputed before notifying, or titles would
                                // stay on the old positions.
                                items.remove(item);
                                computeDayHeaders();
                                notifyDataSetChanged();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        builder.create().show();
                        return true;
                    }
                });
            } else {
                // Clears any delete handler left from a local run previously bound to this
                // recycled holder.
                h.runItem.root.setOnLongClickListener(null);
            }
        } else if (item.getTrainType()==1 || item.getTrainType() == 2) {
            h.runItem.root.setVisibility(View.GONE);
            h.unknownItem.root.setVisibility(View.GONE);
            h.stItem.root.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(h.runItem.root);

            h.programItem.root.setVisibility(View.VISIBLE);
            h.programItem.bind(item, grouping);

            // Set on each bind so it captures the current item; a non-zero program id takes
            // precedence over the video id, and an entry missing from the cache makes the tap do
            // nothing.
            h.programItem.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.getProgramId()!=0) {
                        ProgramBean program = ProgramManager.getInstance().getCachedProgram(item.getProgramId());
                        if (program!=null) {
                            FeedNavigator.PaymentLauncher(ActivityHelper.getActivity(view.getContext()), program.getId(), item.getProgramDailyId(), null);
                        }
                    } else {
                        VideoBean video = VideoManager.getInstance().getCachedVideo(item.getVideoId());
                        if (video!=null) {
                            FeedNavigator.PaymentLauncher(ActivityHelper.getActivity(view.getContext()), video, null, 0);
                        }
                    }

                }
            });
        } else if (item.getTrainType()==4) {
            // This branch attaches no click listener itself, because StructuredItemHolder.bind
            // sets its own on the root.
            h.programItem.root.setVisibility(View.GONE);
            h.runItem.root.setVisibility(View.GONE);
            h.unknownItem.root.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(h.programItem.root);
            ViewUtil.clearViewMemory(h.runItem.root);

            h.stItem.root.setVisibility(View.VISIBLE);
            h.stItem.bind(item, grouping);
        } else {
            // Any train type outside 1 to 4, including 0, lands here.
            h.programItem.root.setVisibility(View.GONE);
            h.runItem.root.setVisibility(View.GONE);
            h.stItem.root.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(h.programItem.root);
            ViewUtil.clearViewMemory(h.runItem.root);

            h.unknownItem.root.setVisibility(View.VISIBLE);

            h.unknownItem.bind(item, grouping);
        }
    }

    /**
     * Replaces the contents: clearing first makes appendItems compute header positions from 0 over
     * the new list only.
     */
    public void setItems(List<UserTrainingHistoryBean> items, int sourceType) {
        this.items.clear();
        this.appendItems(items, sourceType);
        this.computeDayHeaders();

        loadMissingData();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside items, as List.get does.
     */
    public UserTrainingHistoryBean getHistory(int index) {
        return items.get(index);
    }

    /**
     * A null list adds nothing but still records sourceType, recomputes headers and requests
     * missing entries; neither this method nor setItems calls notifyDataSetChanged.
     */
    public void appendItems(List<UserTrainingHistoryBean> items, int sourceType) {
        if (items != null) {
            this.items.addAll(items);
        }
        this.sourceType = sourceType;
        computeDayHeaders();
        loadMissingData();
    }

    /**
     * Bridges RecyclerView to bindItem; the cast holds because onCreateViewHolder only creates
     * XViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((XViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }
}
