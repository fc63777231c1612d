/*
 * Shows weekly training history: a scrollable chart of per-week video training stats, a list of
 * the training records for the selected week, and a share card rendered from that week. init
 * connects the chart to the cached weekly stats and server paging, and connects the list to
 * load-more paging keyed by the chart's current selection. When the selection or scroll position
 * changes, the list is refilled from cached period details, and the server is asked only when
 * nothing is cached or the current week has not been refreshed yet. Network results are applied
 * only while the week they were requested for is still selected.
 */
package com.valnovio.talrizo.module.history.program;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.BaseUserTrainingStatBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserWeeklyTrainingStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.bean.response.UserWeeklyTrainingStatsResponseBean;
import com.talrizo.core.business.TriCallback;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.chart.ChartViewFromEnd;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.history.HistoryBaseFragment;
import com.valnovio.talrizo.module.history.TrainingStatAdapter;

import java.util.Date;
import java.util.List;

public class HistoryProgramWeekFragment extends HistoryBaseFragment {

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * List of individual training records for the selected week, shown under date section headers.
     */
    ProgramHistoryAdapter historyAdapter = new ProgramHistoryAdapter();
    /**
     * Page size used for both the first query of a week and every load-more query of the list.
     */
    final int pageSize = 20;
    /**
     * Its getSelect() is the shared state that every callback compares against to discard stale
     * results.
     */
    WeeklyHistoryChart weeklyChart = new WeeklyHistoryChart();

    @Override
    protected void onShareClicked(View v) {
        View shareView = findViewById(R.id.shareView);
        // A share view that has never been laid out has width 0. It is measured at the full screen
        // width with unconstrained height and laid out by hand so that it can still be captured.
        if (shareView.getWidth()==0) {
            shareView.measure(View.MeasureSpec.makeMeasureSpec(getContext().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
        }
        if (shareView.getWidth()>0) {
            // The scale caps the capture width at 720 px: a 1080 px view gives 720/1080 ≈ 0.67,
            // and a 600 px view keeps scale 1.
            float scale = Math.min(1, 720f / shareView.getWidth());
            Bitmap bmp = BitmapUtils.captureView(shareView, scale);

            ShareObjectBean shareObject = AppUtil.createShareObject(bmp, "飞跃健身数据中心", "快来看看我的训练数据，和我一起来锻炼吧");
            // The host activity must be a BaseActivity or this cast throws.
            ShareBusiness.getInstance().showShareHistory((BaseActivity) getActivity(), shareObject);
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // A model change only needs the share card rebuilt, since it shows the current user's
        // avatar and name.
        refreshShareCard();
    }

    @Override
    protected void init(Bundle bundle) {
        historyAdapter.setShowDateAsSection(true);
        LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(final RecyclerView view, final LoadMoreUtil.LoadMoreCallback callback) {

                // Snapshot of the week selected when loading starts; the reply is dropped if the
                // selection has changed by then.
                UserWeeklyTrainingStatBean select = weeklyChart.getSelect();
                // The first query for a week uses page 0; each load-more asks for the adapter's
                // getTotalCount plus one and passes that page number to addHistories.
                final int nextPage = historyAdapter.getTotalCount()+1;

                TrainManager.getInstance().queryVideoTrainingHistoryWeek(getContext(), nextPage, pageSize,
                        select,
                        new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final UserTrainingHistoryPageResponseBean resp) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UserWeeklyTrainingStatBean select1 = weeklyChart.getSelect();
                                // A reply for a week that is no longer selected is ignored
                                // entirely, including the setLoadMoreFinished call.
                                if (select1 == select) {
                                    boolean succ = ResponseBean.isSuccess(resp);
                                    // hasMore can be true only for a successful reply;
                                    // ResponseBean.hasMore decides from the last flag, the
                                    // returned rows and pageSize.
                                    boolean hasMore = (succ && ResponseBean.hasMore(resp.getLast(), resp.getData(), pageSize));
                                    if (ResponseBean.isSuccess(resp)) {
                                        historyAdapter.addHistories(resp.getData(), nextPage);
                                        historyAdapter.notifyDataSetChanged();
                                    }

                                    // Tells LoadMoreUtil whether the load worked and whether to
                                    // keep offering more pages.
                                    callback.setLoadMoreFinished(succ, hasMore);
                                }
                            }
                        });
                    }
                });
            }
        });
        listView.setAdapter(historyAdapter);

        final ChartViewFromEnd chartView = (ChartViewFromEnd) findViewById(R.id.chartView);
        // Each week column is 75 dp wide.
        chartView.setItemWidth(ViewUtil.dipToPx(getContext(), 75));

        // The weekly cache supplies the initial stats, the page index to resume from, and the
        // per-week record details keyed by stat id.
        final HistoryCache.Weekly weekly = TrainManager.getInstance().getHistoryCache().getWeekly();
        weeklyChart.init(chartView, weekly.getVideo().getStats(), weekly.getVideo().getPageIndex(), new TrainingStatAdapter.DataListener<UserWeeklyTrainingStatBean>() {
            @Override
            public void onChartRequest(int ref, int pageSize, final TriCallback<Boolean, Boolean, List<UserWeeklyTrainingStatBean>> callback) {

                // A request with ref 0 shows no spinner; any positive ref does. The spinner is
                // hidden when a reply arrives, whether it succeeded or failed.
                if (ref>0) {
                    showChartProgress();
                }

                TrainManager.getInstance().queryWeeklyTrainingStatVideo(getContext(), ref, pageSize, new ActionTask.ResultCallback<UserWeeklyTrainingStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserWeeklyTrainingStatsResponseBean resp) {
                        hideChartProgress();

                        boolean succ = ResponseBean.isSuccess(resp);
                        boolean hasMore = succ && ResponseBean.hasMore(resp.isLast(), resp.getData(), pageSize);
                        // On failure the chart receives false, false and null data, so it neither
                        // adds points nor asks for more.
                        callback.callback(succ, hasMore, succ ? resp.getData() : null);
                    }
                });

            }

            @Override
            public void onChartScrollPositionChange(UserWeeklyTrainingStatBean stat) {
                // Scrolling only swaps in cached details; no server request is made here.
                refreshShareCard();

                // Details are stored per week under the stat's id, so a week that has never been
                // loaded returns null and the list is left unchanged.
                final HistoryCache.PeriodDetails pd =(HistoryCache.PeriodDetails) weekly.getVideo().getDetails().get(stat.getId());
                if (pd!=null) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            historyAdapter.setHistories(pd.getDetails(), pd.getPageIndex());
                            historyAdapter.notifyDataSetChanged();
                            setNoResultVisibility(historyAdapter.getRowCount() == 0);
                        }
                    });
                }
            }

            @Override
            public void onChartSelectChange(final UserWeeklyTrainingStatBean stat) {
                refreshShareCard();

                // The list scrolls to the top first. The selection is checked again after the
                // delay, so when the user taps several weeks quickly, only the one still selected
                // is loaded.
                animateListViewToTop(new Runnable() {
                    @Override
                    public void run() {
                        if (stat != null && weeklyChart.getSelect() == stat) {

                            HistoryCache.PeriodDetails pd = (HistoryCache.PeriodDetails) weekly.getVideo().getDetails().get(stat.getId());
                            if (pd!=null) {
                                historyAdapter.setHistories(pd.getDetails(), pd.getPageIndex());
                                historyAdapter.notifyDataSetChanged();
                                setNoResultVisibility(historyAdapter.getRowCount() == 0);
                            }

                            // Fetches page 0 of records for the selected week and replaces the
                            // list with it, but only if that week is still selected when the reply
                            // arrives.
                            Runnable action = new Runnable() {
                                @Override
                                public void run() {
                                    TrainManager.getInstance().queryVideoTrainingHistoryWeek(getContext(), 0, pageSize,
                                            stat,
                                            new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                                                @Override
                                                public void actionFinished(ActionRequest request, ActionResponse response, final UserTrainingHistoryPageResponseBean resp) {
                                                    // A failed reply is ignored, and the list keeps
                                                    // whatever cached content it already shows.
                                                    if (ResponseBean.isSuccess(resp)) {

                                                        MainThreadUtil.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                BaseUserTrainingStatBean bean = weeklyChart.getSelect();
                                                                if (bean == stat) {
                                                                    historyAdapter.setHistories(resp.getData(), 0);
                                                                    historyAdapter.notifyDataSetChanged();
                                                                    setNoResultVisibility(historyAdapter.getRowCount() == 0);
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                }
                            };

                            // Case choice: with no cached details the week is always fetched. A
                            // cached current week is fetched once for the life of this fragment. A
                            // cached past week is never refetched. For example, selecting this
                            // week twice triggers one request, and selecting last week with a
                            // cache triggers none.
                            if (pd==null) {
                                action.run();
                            }
                            else if (TimeUtils.isCurrentWeek(stat.getUpdateTime())) {
                                if (!currentWeekLoaded) {
                                    currentWeekLoaded = true;
                                    action.run();
                                }
                            }
                        }
                    }
                });
            }
        });

        findViewById(R.id.backToCurrent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the target of the button labelled with the return-to-this-week
                // text.
                chartView.smoothScrollToPosition(0);
            }
        });

        refreshShareCard();
    }

    /**
     * Scrolls the list to the top, then runs task 310 ms later, so the scroll runs before task
     * replaces the list contents.
     */
    final void animateListViewToTop(final Runnable task) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPositionFixed(0);
                listView.postDelayed(task, 310);
            }
        });
    }

    // The cached current week is refreshed from the server only once per fragment.
    boolean currentWeekLoaded;

    /**
     * Rebuilds the share card and the chart caption from the selected week. Work is posted to the
     * main thread because callers include network callbacks.
     */
    final void refreshShareCard() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserWeeklyTrainingStatBean weekly = weeklyChart.getSelect();
                // With no selection, an empty bean stamped with the current time is used, so the
                // card shows the this-week caption and the bean's default totals.
                if (weekly == null) {
                    weekly = new UserWeeklyTrainingStatBean();
                    weekly.setUpdateTime(new Date());
                }

                UserBean user = ContextManager.getInstance().getCurrentUser();
                LazyLoadingImageView shareAvatar = (LazyLoadingImageView) findViewById(R.id.shareAvatar);
                TextView shareName = (TextView) findViewById(R.id.shareName);
                TextView trainTime = (TextView) findViewById(R.id.trainTime);
                TextView backToCurrent = (TextView) findViewById(R.id.backToCurrent);
                TextView shareTime = (TextView) findViewById(R.id.shareTime);
                TextView shareTotalTime = (TextView) findViewById(R.id.totalTime);
                TextView shareTotalCount = (TextView) findViewById(R.id.totalCount);
                TextView shareTotalKcal = (TextView) findViewById(R.id.totalKcal);
                shareTotalTime.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
                shareTotalCount.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
                shareTotalKcal.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));

                // The current week shows the this-week text; other weeks are described by
                // TimeUtils.getWeekDesc with a month-and-day pattern.
                String timeDesc = TimeUtils.isCurrentWeek(weekly.getUpdateTime()) ? "本周" : TimeUtils.getWeekDesc("M月d日", weekly.getUpdateTime());
                shareTime.setText(timeDesc);
                trainTime.setText(timeDesc +"，训练时长");
                backToCurrent.setText("返回本周");

                // Assumes a logged-in user, because getCurrentUser's result is dereferenced
                // without a check.
                shareAvatar.setImageId(user.getAvatar(), "small2");
                shareName.setText(user.getUsername());
                // The total is divided by 60 and printed with no decimals, which rounds half up:
                // 5400 becomes "90", and 150 becomes 2.5, printed as "3".
                shareTotalTime.setText(""+String.format("%.0f", weekly.getVideoTotalTime()/60f));
                shareTotalCount.setText(""+weekly.getVideoTotalCounts());
                shareTotalKcal.setText(""+weekly.getVideoTotalCal());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.history_program_period, container, false);
        return v;
    }

    /**
     * Posted to the main thread because it is called from inside the chart's network request path.
     */
    final void showChartProgress() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar pb = (ProgressBar) findViewById(R.id.chartProgressBar);
                pb.setVisibility(View.VISIBLE);
            }
        });
    }

    final void hideChartProgress() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar pb = (ProgressBar) findViewById(R.id.chartProgressBar);
                pb.setVisibility(View.GONE);
            }
        });
    }
}
