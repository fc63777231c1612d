/*
 * Shows the training tab as one list that merges a recommended video, the user's joined programs,
 * a disposable training and the remaining visible programs. Data arrives in two ways: reloadView
 * copies cached values from ProgramManager and VideoManager into the adapter at once, while
 * refreshData sends three network requests whose callbacks post fresh values to the UI thread.
 * Every change ends in ViewAdapter.notifyDataSetChanged, which rebuilds the flat row list before
 * the redraw. Notifications registered in onCreate and removed in onDestroy trigger reloads or
 * toggle the history button. Row taps open a program detail or start video playback, depending on
 * which field the row's ProgramData carries.
 */
package com.valnovio.talrizo.module.train;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.DisposableTrainingBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.response.ProgramStatResponseBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.data.ProgramData;
import com.talrizo.core.bean.data.TrainPlan;
import com.talrizo.core.bean.response.DisposableTrainingResponseBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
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
import com.talrizo.core.util.LogUtil;
import com.talrizo.core.bean.FeedBean;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.helper.ActivityNavigator;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TrainFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {

    /**
     * Rebuilt on each init call; the network callbacks read this field when they run, so they
     * update whichever adapter is current at that moment.
     */
    ViewAdapter viewAdapter;
    /**
     * Guards refreshData so its three network requests go out only on the first init of this
     * fragment instance, not on later init calls.
     */
    private boolean hasRefreshData;
    /**
     * Time of the last reloadView in milliseconds since the epoch; the NOTIFICATION_APP_ACTIVE
     * branch compares against it to skip frequent reloads.
     */
    private long lastUpdateTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens for plan, history, account and app-foreground events; onNotification handles
        // each one on the UI thread.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_PLAN_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_HISTORY_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_GIVEUP");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOGOUT");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_JOIN");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_APP_ACTIVE");
    }

    @Override
    public void onDestroy() {
        // Drops this fragment's registrations from NotificationCenter before the superclass
        // teardown.
        NotificationCenter.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The adapter's notifyDataSetChanged override rebuilds the rows, so this also picks up
        // join-state changes made while the screen was hidden.
        if (viewAdapter != null) {
            viewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_train, container, false);
    }

    @Override
    protected void init(Bundle args) {
        // Created before refreshData and reloadView because both write their results into this
        // adapter.
        viewAdapter = new ViewAdapter();
        if (!hasRefreshData) {
            refreshData();
            hasRefreshData = true;
        }

        ListView listView = (ListView) findViewById(R.id.listView);
        // The header reuses the disposable-training row layout with headerContent hidden, so only
        // the parts outside it show above the list; it carries no data item.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_train_dispose, listView, false);
        headerView.findViewById(R.id.headerContent).setVisibility(View.GONE);
        listView.addHeaderView(headerView);
        listView.setAdapter(viewAdapter);
        // With a header added, ListView positions are offset by one; getItemAtPosition accounts
        // for that and returns null for the header itself.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item from a header tap, or a failed cast, throws here and is swallowed by
                // the empty catch, so such taps do nothing.
                try {
                    ProgramData programBean = (ProgramData) parent.getItemAtPosition(position);
                    // The branch follows ProgramData's populated field: program rows open the
                    // detail, disposable rows play the video looked up in the adapter's videos
                    // map, and recommend rows play their video directly.
                    if (programBean.getProgram() != null) {
                        FlowUtil.startProgramDetail(getIContext(), programBean.getProgram().getId(), null, null);
                        LogUtil.logEvent(getContext(), "3_001");
                    } else if (programBean.getDisposableTraining() != null) {
                        FlowUtil.startPlayVideo(getIContext(), viewAdapter.videos.get(programBean.getDisposableTraining().getVideoId()), null, 0);
                        LogUtil.logEvent(getContext(), "3_002");

                    } else if (programBean.getVideo() != null) {
                        FlowUtil.startPlayVideo(getIContext(), programBean.getVideo(), null, 0);
                        LogUtil.logEvent(getContext(), "23_2");

                    }
                } catch (Exception e) {
                }
            }
        });
        // Opens the training history; reloadView hides this button, and only
        // NOTIFICATION_TRAIN_HISTORY_UPDATE shows it again when histories exist.
        View more = findViewById(R.id.actionBarMore);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startTrainHistory(getActivity());
                LogUtil.logEvent(getContext(), "3_003");
            }
        });

        // Fills the list from cached manager data right away; the results of refreshData replace
        // those values when they arrive.
        reloadView(getView());
    }

    /**
     * Reads only cached data, so it can run directly on the UI thread; it also stamps
     * lastUpdateTime for the app-active check.
     */
    private void reloadView(View view) {
        lastUpdateTime = System.currentTimeMillis();
        DisposableTrainingBean cachedDisposableTrainingBean = ProgramManager.getInstance().getCachedDisposableTraining();
        // The cached video for the disposable training is looked up by its video id; the lookup
        // runs only when a cached training exists.
        VideoBean bean = cachedDisposableTrainingBean != null ? VideoManager.getInstance().getCachedVideos(Collections.singletonList(cachedDisposableTrainingBean.getVideoId())).get(0) : null;
        // Both the training and its video are needed because getView draws the row from the pair;
        // if either is missing, the adapter keeps whatever it held before.
        if (cachedDisposableTrainingBean != null && bean != null) {
            viewAdapter.disposableTrainingBean = cachedDisposableTrainingBean;
            viewAdapter.videos.put(bean.getId(), bean);
        }
        // The program list and recommended video are overwritten unconditionally, so a null from
        // the cache removes them from the list.
        viewAdapter.dailyPrograms = ProgramManager.getInstance().getAllProgramsVisible();
        viewAdapter.recommendVideo = VideoManager.getInstance().getRecommendVideo();
        viewAdapter.notifyDataSetChanged();

        View more = view.findViewById(R.id.actionBarMore);
        // Hidden on every reload; the history branch of onNotification decides whether it
        // reappears.
        more.setVisibility(View.GONE);
    }

    @Override
    protected ModelNotifier createModel() {
        return null;
    }

    @Override
    public void onModelUpdate(int type) {
    }

    @Override
    protected void reloadUi(ModelNotifier model) {
    }

    /**
     * Sends three independent requests that may finish in any order, so each callback posts only
     * its own field update plus a rebuild to the UI thread through runOnUiThread.
     */
    private void refreshData() {
        ProgramManager.getInstance().queryPrograms(getApplicationContext(), new ActionTask.ResultCallback<ProgramResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final ProgramResponseBean result) {
                // Both the transport-level response and the result bean must report success before
                // the program list is replaced.
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewAdapter.dailyPrograms = result.getPrograms();
                            viewAdapter.notifyDataSetChanged();
                        }
                    });
                    // Play counts are fetched only after programs load; checkPlayCount reads the
                    // visible programs from ProgramManager rather than from result.
                    checkPlayCount();
                    notifyTrainPlan();
                }
            }
        });

        ProgramManager.getInstance().requestDisposableTraining(getApplicationContext(), new ActionTask.DualResultCallback<DisposableTrainingResponseBean, VideoBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final DisposableTrainingResponseBean result1, final VideoBean result2) {

                // The training is shown only when its video also arrived; the video is kept in
                // videos under its id, where getView and the tap handler look it up.
                if (response.isSuccess() && result1 != null && result1.isSuccess() && result2 != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewAdapter.disposableTrainingBean = result1.getDisposableTraining();
                            viewAdapter.videos.put(result2.getId(), result2);
                            viewAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        VideoManager.getInstance().requestRecommendVideo(getApplicationContext(), new ActionTask.DualResultCallback<IdResponseBean, VideoBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final IdResponseBean result1, final VideoBean result2) {

                // A successful IdResponseBean and a non-null video are needed before the
                // recommended row changes.
                if (result1 != null && result1.isSuccess() && result2 != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewAdapter.recommendVideo = result2;
                            viewAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onNotification(String notification, Object param) {
        // These events change plans, account or downloads, so the whole list is reloaded from
        // cache; getView is checked because an event can arrive while no view exists.
        if ("NOTIFICATION_TRAIN_UPDATE".equals(notification)
                || "NOTIFICATION_LOGOUT".equals(notification)
                || "NOTIFICATION_TRAIN_GIVEUP".equals(notification)
                || "NOTIFICATION_TRAIN_JOIN".equals(notification)
                || "NOTIFICATION_USER_UPDATE".equals(notification)
                || "NOTIFICATION_DOWNLOAD_DELETE".equals(notification)
                || "NOTIFICATION_DOWNLOAD_FINISH".equals(notification)
                || "NOTIFICATION_TRAIN_PLAN_UPDATE".equals(notification)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = getView();
                    if (view != null) {
                        reloadView(view);
                    }
                }
            });
        } else if ("NOTIFICATION_APP_ACTIVE".equals(notification)) {
            // The threshold is 1000*60*60*4 = 14,400,000 ms; returning to the app within that span
            // after the last reload leaves the list untouched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // reload only if the last refresh is older than four hours
                    if (System.currentTimeMillis() - lastUpdateTime > 1000 * 60 * 60 * 4) {
                        View view = getView();
                        if (view != null) {
                            reloadView(view);
                        }
                    }
                }
            });
        } else if ("NOTIFICATION_TRAIN_HISTORY_UPDATE".equals(notification)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // findViewById may return null once the view is gone, hence the check; the
                    // button shows only when at least one history entry exists.
                    View more = findViewById(R.id.actionBarMore);
                    if (more != null) {
                        more.setVisibility(ProgramManager.getInstance().getTrainHistories().size() > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    private void notifyTrainPlan() {
    }

    /**
     * Queries the play statistics of each visible program; the results are not stored here, so the
     * redraw relies on updateDaily reading getCachedProgramState. An exception anywhere in the
     * loop is swallowed and stops the remaining queries.
     */
    public void checkPlayCount() {
        try {
            final List<ProgramBean> programBeans = ProgramManager.getInstance().getAllProgramsVisible();
            if (programBeans != null) {
                for (ProgramBean programBean : programBeans) {
                    ProgramManager.getInstance().queryProgramState(getContext(), programBean.getId(), new ActionTask.ResultCallback<ProgramStatResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, ProgramStatResponseBean statResp) {
                            // A null response bean or a missing stat skips the redraw for that
                            // program; one redraw is posted for each program that returns a stat.
                            final ProgramStatBean result = statResp != null ? statResp.getProgramStat() : null;
                            if (result != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Holds the raw sources (program list, disposable training, recommended video, videos by id)
     * and derives the flat row list programs from them in notifyDataSetChanged; getView reads only
     * programs and videos plus manager state.
     */
    class ViewAdapter extends BaseAdapter {
        private List<ProgramBean> dailyPrograms;
        private DisposableTrainingBean disposableTrainingBean;
        private VideoBean recommendVideo;
        /**
         * Keyed by video id; written by the fragment's reload and network callbacks and read when
         * drawing or tapping disposable rows. Entries are only ever added.
         */
        private Map<Integer, VideoBean> videos = new ConcurrentHashMap<Integer, VideoBean>();
        /**
         * Derived rows in display order; cleared and rebuilt on every notifyDataSetChanged, so
         * changes made to it directly are lost on the next rebuild.
         */
        private List<ProgramData> programs = new ArrayList<ProgramData>();

        /**
         * Rebuilds rows in this order: recommended video, joined programs with the newest plan
         * start first, disposable training, then unjoined programs in their original order.
         * Example: programs A, B, C with A and C joined (plan begin times 100 and 200),
         * recommended video V and training D give V, C, A, D, B.
         */
        @Override
        public void notifyDataSetChanged() {
            programs.clear();
            List<ProgramBean> joins = new ArrayList<ProgramBean>();
            if (dailyPrograms != null) {
                for (ProgramBean pb : dailyPrograms) {
                    // Joined state comes from ProgramManager, so a rebuild reflects plan changes
                    // even when dailyPrograms itself is unchanged.
                    if (ProgramManager.getInstance().isJoinedTrainPlan(pb.getId())) {
                        programs.add(new ProgramData(pb));
                        joins.add(pb);
                    }
                }
            }
            // Sorts only the joined programs, since nothing else has been added yet; the larger
            // begin time sorts first. When either plan is missing, or the begin times are equal,
            // the comparator returns 1.
            Collections.sort(programs, new Comparator<ProgramData>() {
                @Override
                public int compare(ProgramData lhs, ProgramData rhs) {
                    if (lhs.getProgram() != null && rhs.getProgram() != null) {
                        TrainPlan l = ProgramManager.getInstance().getTrainPlan(lhs.getProgram().getId());
                        TrainPlan r = ProgramManager.getInstance().getTrainPlan(rhs.getProgram().getId());
                        if (l != null && r != null) {
                            return l.getBeginTime() > r.getBeginTime() ? -1 : 1;
                        }
                    }
                    return 1;
                }
            });
            // Inserted at index 0 after sorting, so it stays on top regardless of plan times.
            if (recommendVideo != null) {
                programs.add(0, new ProgramData(recommendVideo));
            }
            if (disposableTrainingBean != null) {
                programs.add(new ProgramData(disposableTrainingBean));
            }
            if (dailyPrograms != null) {
                for (ProgramBean pb : dailyPrograms) {
                    // joins holds the same object references taken from dailyPrograms, so contains
                    // skips the entries already placed above.
                    if (!joins.contains(pb)) {
                        programs.add(new ProgramData(pb));
                    }
                }
            }
            // Only after programs is rebuilt does the base class tell the ListView to query
            // getCount and getView again.
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return programs == null ? 0 : programs.size();
        }

        @Override
        public ProgramData getItem(int position) {
            return programs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the item, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: one layout holds all three row kinds, and each branch resets the
            // visibility of the sections it does not use.
            View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_train, parent, false);

            View header = view.findViewById(R.id.header);
            View disposeView = view.findViewById(R.id.dispose);
            View daily = view.findViewById(R.id.daily);
            View single = view.findViewById(R.id.single);

            // The header section of list_item_train is never shown in this list.
            header.setVisibility(View.GONE);

            ProgramData pd = getItem(position);
            // The row kind is taken from the first non-null field, checked in the order disposable
            // training, program, video.
            if (pd.getDisposableTraining() != null) {
                disposeView.setVisibility(View.VISIBLE);
                daily.setVisibility(View.GONE);
                single.setVisibility(View.GONE);
                updateDispose(disposeView, pd.getDisposableTraining(), videos.get(pd.getDisposableTraining().getVideoId()));
            } else if (pd.getProgram() != null) {
                disposeView.setVisibility(View.GONE);
                daily.setVisibility(View.VISIBLE);
                single.setVisibility(View.GONE);
                updateDaily(daily, pd.getProgram());
            } else if (pd.getVideo() != null) {
                disposeView.setVisibility(View.GONE);
                daily.setVisibility(View.GONE);
                single.setVisibility(View.VISIBLE);
                updateSingle(single, pd.getVideo());
            } else {
                disposeView.setVisibility(View.GONE);
                daily.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Draws the recommended-video row; a null video leaves the title and image empty and hides
         * the time.
         */
        private void updateSingle(View view, VideoBean video) {
            LazyLoadingImageView backgroundImageView = (LazyLoadingImageView) view.findViewById(R.id.headerBackground);
            TextView title = (TextView) view.findViewById(R.id.headerTitle);
            TextView time = (TextView) view.findViewById(R.id.time);
            title.setText(video != null ? video.getTitle() : null);
            backgroundImageView.setImageId(video != null ? video.getPhoto() : null, "medium");
            // getTime() is treated as seconds: above 3600 it prints hours, otherwise minutes and
            // seconds. Example: 3725 gives 01:02:05, 125 gives 02:05, and exactly 3600 gives 60:00
            // because the comparison is strict; zero or less prints nothing.
            time.setText(video != null && video.getTime() > 0 ? (video.getTime() * 1000 > 60 * 60 * 1000 ? String.format("%02d:%02d:%02d", video.getTime() / 3600, video.getTime() / 60 % 60, video.getTime() % 60) : String.format("%02d:%02d", video.getTime() / 60, video.getTime() % 60)) : "");
            // time.length() is the length of the text just set, so an empty duration hides the
            // label.
            time.setVisibility(time.length() > 0 ? View.VISIBLE : View.GONE);
            // The more button in a single-video row opens the video library.
            View singleButton = view.findViewById(R.id.singleMore);
            singleButton.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startVideoLibrary(getIContext());
                    LogUtil.logEvent(getContext(), "23_3");
                }
            });
        }

        /**
         * Draws the disposable row: the title comes from the training, while the image and
         * duration come from its video, with the same duration formatting as updateSingle.
         */
        private void updateDispose(View view, DisposableTrainingBean disposableTrainingBean, VideoBean video) {
            LazyLoadingImageView backgroundImageView = (LazyLoadingImageView) view.findViewById(R.id.headerBackground);
            TextView title = (TextView) view.findViewById(R.id.headerTitle);
            TextView time = (TextView) view.findViewById(R.id.time);
            title.setText(disposableTrainingBean != null ? disposableTrainingBean.getTitle() : null);
            backgroundImageView.setImageId(video != null ? video.getPhoto() : null, "medium");
            time.setText(video != null && video.getTime() > 0 ? (video.getTime() * 1000 > 60 * 60 * 1000 ? String.format("%02d:%02d:%02d", video.getTime() / 3600, video.getTime() / 60 % 60, video.getTime() % 60) : String.format("%02d:%02d", video.getTime() / 60, video.getTime() % 60)) : "");
            time.setVisibility(time.length() > 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * Draws a program row: the play count, the joined indicator, and, for joined plans in mode
         * 0 or 1, a progress bar plus a status line for today.
         */
        private void updateDaily(View view, final ProgramBean programBean) {
            View indicator = view.findViewById(R.id.indicator);
            LazyLoadingImageView backgroudImageView = (LazyLoadingImageView) view.findViewById(R.id.itemBackground);
            TextView title = (TextView) view.findViewById(R.id.itemTitle);
            TextView content = (TextView) view.findViewById(R.id.itemContent);
            TextView count = (TextView) view.findViewById(R.id.itemCount);
            ProgramStatBean programState = ProgramManager.getInstance().getCachedProgramState(programBean.getId());

            // The count is shown only when positive; its text is the play count followed by a
            // fixed suffix.
            count.setVisibility(programState != null && programState.getPlayCount() > 0 ? View.VISIBLE : View.GONE);
            count.setText(programState != null ? programState.getPlayCount() + "人练过" : null);

            TrainPlan trainPlan = ProgramManager.getInstance().getTrainPlan(programBean.getId());
            // A plan counts as joined when its join flag is set or its mode is 0; a missing plan
            // means not joined.
            boolean isJoined = trainPlan != null && (trainPlan.isJoin() || trainPlan.getMode() == 0);
            indicator.setVisibility(isJoined ? View.VISIBLE : View.GONE);
            backgroudImageView.setImageId(programBean.getPhoto(), "medium");
            title.setText(programBean.getTitle());

            ProgressBar pb = (ProgressBar) view.findViewById(R.id.percentProgressBar);
            TextView pt = (TextView) view.findViewById(R.id.percentText);

            if (isJoined) {
                if (trainPlan.getMode() == 1
                        || trainPlan.getMode() == 0) {
                    pb.setVisibility(View.VISIBLE);
                    pt.setVisibility(View.VISIBLE);

                    try {
                        // Percent is the number of finished non-rest days over the size of the
                        // program's daily list, rounded. Example: 3 of 7 gives 300/7 = 42.86,
                        // shown as 43. If this throws, for example on a null list, the bar and
                        // text keep their previous values.
                        int percent = Math.round(ProgramManager.getInstance().getTrainPlanFinishedCountUnRest(trainPlan) * 100.0f / programBean.getProgramDailyList().size());
                        pb.setProgress(percent);
                        int round = trainPlan.getRound();
                        // From the second round on, the text is prefixed with the round number.
                        if (round > 1) {
                            pt.setText("第" + Math.max(round, 1) + "轮  " + "已完成" + percent + "%");
                        } else {
                            pt.setText("已完成" + percent + "%");
                        }
                    } catch (Exception ex) {
                    }

                    // When today has a plan item, one of three fixed texts is shown: rest day,
                    // finished today, or not trained today, the last two chosen by whether a
                    // finish time is set.
                    TrainPlan.PlanItem planItem = ProgramManager.getInstance().getTrainPlanItemToday(trainPlan);
                    if (planItem != null) {
                        if (planItem.isRest()) {
                            content.setText("休息日");
                        } else {
                            if (planItem.getFinishTime() != null) {
                                content.setText("今日已完成");
                            } else {
                                content.setText("今日未训练");
                            }
                        }
                    } else {
                        // Without a plan item for today, the line shows the last training date
                        // (yyyy.MM.dd) and the difficulty joined by a middle dot, either alone
                        // when the other is absent, and falls back to the subtitle when neither
                        // exists.
                        String difficuty = FeedBean.getDiffDesc(programBean.getDifficulty());
                        long lastTime = ProgramManager.getInstance().getTrainPlanLastTrainTime(trainPlan);
                        if (lastTime <= 0) {
                            if (difficuty.length() == 0) {
                                content.setText(programBean.getSubtitle());
                            } else {
                                content.setText(difficuty);
                            }
                        } else {
                            if (difficuty.length() == 0) {
                                content.setText(DateFormat.format("yyyy.MM.dd", lastTime));
                            } else {
                                content.setText(DateFormat.format("yyyy.MM.dd", lastTime) + "·" + difficuty);
                            }
                        }
                    }
                } else {
                    // Joined plans in other modes show no progress, only the subtitle.
                    pb.setVisibility(View.GONE);
                    pt.setVisibility(View.GONE);

                    content.setText(programBean.getSubtitle());
                }
            } else {
                pb.setVisibility(View.GONE);
                pt.setVisibility(View.GONE);

                content.setText(programBean.getSubtitle());
            }
        }

        /**
         * Shows a download or downloading button and progress for a video file not yet stored
         * locally; when the file key is empty or the local file exists, all three controls are
         * hidden.
         */
        private void updateDownloadingButton(View view, final VideoBean videoBean) {
            final View downloadButton = view.findViewById(R.id.downloadButton);
            final ImageView downloadingButton = (ImageView) view.findViewById(R.id.downloadingButton);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.downloadProgress);
            // The file key tagged on the row lets DownloadListener detect that a recycled row now
            // shows another video.
            view.setTag(R.id.tag_1, videoBean.getFile());

            File localFile = DownloadManager.getInstance().getVideoFile(videoBean.getFile());

            // A download is offered only when the video has a non-empty file key and no existing
            // local file.
            if (videoBean.getFile() != null && videoBean.getFile().length() != 0 && (localFile == null || !localFile.exists())) {
                DownloadInfo currentInfo = DownloadManager.getInstance().getDownloadInfo(videoBean.getFile());
                DownloadTask currentJob = DownloadManager.getInstance().getDownloadJob(videoBean.getFile());
                if (currentInfo != null) {
                    // Progress is measured in the item's length units cast to int; the bar is
                    // shown only when that length is positive.
                    progressBar.setMax((int) currentInfo.getDefaultItemLength());
                    progressBar.setProgress((int) currentInfo.getDefaultItemCurrentPosition());
                    progressBar.setVisibility(currentInfo.getDefaultItemLength() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }

                // An existing job means a download is running, so the animated downloading button
                // replaces the download button.
                if (currentJob != null) {
                    downloadButton.setVisibility(View.GONE);
                    downloadingButton.setVisibility(View.VISIBLE);
                    Drawable animateDrawable = downloadingButton.getDrawable();
                    if (animateDrawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) animateDrawable).start();
                    }
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadingButton.setVisibility(View.GONE);
                }

                // A new listener is created on each bind; it is attached to the running job now,
                // or to the job created later when the user starts the download.
                final DownloadListener downloadListener = new DownloadListener();
                downloadListener.parent = view;
                downloadListener.downloadButton = downloadButton;
                downloadListener.downloadingButton = downloadingButton;
                downloadListener.progressBar = progressBar;
                downloadListener.downloadJob = currentJob;
                if (currentJob != null) {
                    progressBar.setMax((int) currentJob.getInfo().getDefaultItemLength());
                    currentJob.addListener(downloadListener);
                }

                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A first dialog confirms the download; off Wi-Fi, a second dialog must be
                        // confirmed as well before downloadjob runs.
                        ViewUtil.showAlert(getIContext(), "即将为你开始下载本视频，下载完成后，你可在离线状态打开视频和教练一起健身！", "确定下载", "取消下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Runnable downloadjob = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Starts the download, then attaches the listener so that
                                        // progress and completion update this row, and switches
                                        // the row to the downloading state.
                                        DownloadTask job = DownloadManager.getInstance().startDownloadVideo(videoBean);
                                        downloadListener.downloadJob = job;
                                        job.addListener(downloadListener);
                                        ViewUtil.showToast(getActivity(), R.string.join_download_queue);
                                        downloadButton.setVisibility(View.GONE);
                                        downloadingButton.setVisibility(View.VISIBLE);
                                        Drawable animateDrawable = downloadingButton.getDrawable();
                                        if (animateDrawable instanceof AnimationDrawable) {
                                            ((AnimationDrawable) animateDrawable).start();
                                        }
                                    }
                                };

                                if (!DeviceNetworkUtils.isWiFiConnected(getIContext().getContext())) {
                                    ViewUtil.showAlert(getIContext(), "当前wifi不可用，确定要下载吗？", "确定下载", "取消下载", new DialogInterface.OnClickListener() {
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
                });

                downloadingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the downloading button cancels the job and restores the download
                        // button; the bar stays visible only if some progress was made.
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadingButton.setVisibility(View.GONE);
                        progressBar.setVisibility(progressBar.getProgress() <= 0 ? View.GONE : View.VISIBLE);
                        DownloadManager.getInstance().cancelDownloadRightNow(videoBean.getFile(), false);
                    }
                });
            } else {
                downloadButton.setVisibility(View.GONE);
                downloadingButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Updates one row's download controls from task callbacks. Each callback posts to the UI
         * thread and first compares the task's default item URL with the row's tag; on a mismatch
         * the row has been rebound, so the listener removes itself from downloadJob instead of
         * drawing.
         */
        class DownloadListener implements DownloadTask.DownloadListener2 {
            private DownloadTask downloadJob;
            private View downloadButton;
            private View downloadingButton;
            private ProgressBar progressBar;
            private View parent;

            @Override
            public void onDownloadJobStart(DownloadTask task) {
                final DownloadInfo info = task.getInfo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!info.getDefaultItemUrl().equals(parent.getTag(R.id.tag_1))) {
                            downloadJob.removeListener(DownloadListener.this);
                        } else {
                            downloadButton.setVisibility(View.GONE);
                            downloadingButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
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
                        if (!info.getDefaultItemUrl().equals(parent.getTag(R.id.tag_1))) {
                            downloadJob.removeListener(DownloadListener.this);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress((int) info.getDefaultItemCurrentPosition());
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
                        if (!info.getDefaultItemUrl().equals(parent.getTag(R.id.tag_1))) {
                            downloadJob.removeListener(DownloadListener.this);
                        } else {
                            downloadButton.setVisibility(View.VISIBLE);
                            downloadingButton.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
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
                        if (!info.getDefaultItemUrl().equals(parent.getTag(R.id.tag_1))) {
                            downloadJob.removeListener(DownloadListener.this);
                        } else {
                            // On completion, all three controls are hidden, the same state
                            // updateDownloadingButton gives a video whose local file exists.
                            downloadButton.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            downloadingButton.setVisibility(View.GONE);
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
                        if (!info.getDefaultItemUrl().equals(parent.getTag(R.id.tag_1))) {
                            downloadJob.removeListener(DownloadListener.this);
                        } else {
                            // Errors only show a toast; the buttons keep their current state.
                            ViewUtil.showToast(getActivity(), "下载出错");
                        }
                    }
                });
            }
        }
    }
}
