/*
 * Shows a user's daily video-training history: a horizontally scrolling chart of per-day stats, a
 * paged list of the training records for the selected day, and a hidden share card that can be
 * captured as an image. The chart helper owns the current selection, and chart callbacks drive the
 * list: a new selection shows cached details at once, then may fetch the first page from
 * TrainManager. Network replies come back through callbacks and are marshalled onto the UI thread,
 * where each reply is dropped if the chart selection has since changed. The share card is
 * refreshed from the selected day on every selection change and model reload.
 */
package com.valnovio.talrizo.module.history.program;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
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
import com.talrizo.core.bean.UserDailyTrainingStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserDailyTrainingStatsResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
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

public class HistoryProgramDayFragment extends HistoryBaseFragment {

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Holds the record rows for the currently selected day; it is replaced wholesale on selection
     * change and appended to by load-more.
     */
    ProgramHistoryAdapter adapter = new ProgramHistoryAdapter();

    /**
     * Page size for list requests; the chart's onChartRequest receives its own pageSize argument,
     * which shadows this field inside that callback.
     */
    final int pageSize = 20;

    /**
     * Source of truth for the selected day; callbacks compare its getSelect() by reference to
     * detect stale replies.
     */
    DailyHistoryChart chartHelper = new DailyHistoryChart();
    /**
     * Set once per fragment instance, so today's records are refetched over the cache only the
     * first time today is selected.
     */
    boolean todayLoaded;

    /**
     * Scrolls the list to row 0 on the UI thread and posts followingRun 310 ms later, so the list
     * content is swapped only after the scroll has been started.
     */
    final void animateListViewToTop(final Runnable followingRun) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPositionFixed(0);
                listView.postDelayed(followingRun, 310);
            }
        });
    }

    /**
     * These two toggles wrap the visibility change in runOnUiThread so they can be called from
     * request callbacks as well as from UI code.
     */
    final void hideChartProgress() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ProgressBar) findViewById(R.id.chartProgressBar)).setVisibility(View.GONE);
            }
        });
    }

    final void showChartProgress() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ProgressBar) findViewById(R.id.chartProgressBar)).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the share card from the chart selection; with no selection it uses an empty stat bean
     * dated now, so dates show today and the totals come from an unset bean.
     */
    final void refreshShareView() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                UserDailyTrainingStatBean data = chartHelper.getSelect();
                if (data == null) {
                    data = new UserDailyTrainingStatBean();
                    data.setUpdateTime(new Date());
                }
                UserBean user = ContextManager.getInstance().getCurrentUser();

                LazyLoadingImageView shareAvatar = (LazyLoadingImageView) findViewById(R.id.shareAvatar);
                TextView shareName = (TextView) findViewById(R.id.shareName);
                TextView trainTime = (TextView) findViewById(R.id.trainTime);
                TextView backToCurrent = (TextView) findViewById(R.id.backToCurrent);
                TextView shareTime = (TextView) findViewById(R.id.shareTime);
                TextView totalTime = (TextView) findViewById(R.id.totalTime);
                TextView totalCount = (TextView) findViewById(R.id.totalCount);
                TextView totalKcal = (TextView) findViewById(R.id.totalKcal);
                totalTime.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
                totalCount.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
                totalKcal.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));

                trainTime.setText(DateFormat.format("MM月dd日，训练时长", data.getUpdateTime()));
                backToCurrent.setText("返回今天");
                shareAvatar.setImageId(user.getAvatar(), "small2");
                shareName.setText(user.getUsername());

                shareTime.setText(DateFormat.format("MM月dd日", data.getUpdateTime()));
                // The total time is divided by 60 and printed with no decimals, e.g. 130 becomes
                // 2.1667 and is shown as "2".
                totalTime.setText(""+String.format("%.0f", (float)data.getVideoTotalTime() /60));
                totalCount.setText(""+data.getVideoTotalCounts());
                totalKcal.setText(""+data.getVideoTotalCal());

            }
        });
    }

    /**
     * Order matters: load-more and the adapter are wired to the list before the chart helper is
     * initialised, because chart callbacks write into the adapter.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                // The selection is captured now so the reply can be matched against it; a reply
                // for a day that is no longer selected is ignored entirely.
                final UserDailyTrainingStatBean select = chartHelper.getSelect();
                // 加载更多
                final int nextPage = adapter.getTotalCount()+1;
                TrainManager.getInstance().queryVideoTrainingHistoryDay(getContext(), nextPage, pageSize, select, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse action, final UserTrainingHistoryPageResponseBean nActData) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (chartHelper.getSelect()==select) {
                                    boolean ok = ResponseBean.isSuccess(nActData);
                                    // Only computed when the reply succeeded, so a failed reply
                                    // passes false for both flags and getLast() is never read on a
                                    // failed response.
                                    boolean complete = ok && ResponseBean.hasMore(nActData.getLast(), nActData.getData(), pageSize);
                                    if (ResponseBean.isSuccess(nActData)) {
                                        adapter.addHistories(nActData.getData(), nextPage);
                                        adapter.notifyDataSetChanged();
                                    }
                                    loadMoreCallback.setLoadMoreFinished(ok, complete);
                                }
                            }
                        });
                    }
                });
            }
        });

        // The chart starts from whatever stats and page index are already in the daily history
        // cache, then asks for more pages through onChartRequest.
        listView.setAdapter(adapter);

        final ChartViewFromEnd chartView = (ChartViewFromEnd)findViewById(R.id.chartView);
        chartView.setItemWidth(ViewUtil.dipToPx(getContext(), 35));

        final HistoryCache.Daily dailyHistory = TrainManager.getInstance().getHistoryCache().getDaily();
        chartHelper.init(chartView, dailyHistory.getVideo().getStats(), dailyHistory.getVideo().getPageIndex(), new TrainingStatAdapter.DataListener<UserDailyTrainingStatBean>() {
            @Override
            public void onChartRequest(final int pageIdx, final int pageSize, final TriCallback<Boolean, Boolean, List<UserDailyTrainingStatBean>> callback) {

                // No spinner is shown for page 0, but hideChartProgress runs after every reply,
                // whatever page was requested.
                if (pageIdx>0) {
                    showChartProgress();
                }
                TrainManager.getInstance().queryDailyTrainingStatVideo(getContext(), pageIdx, pageSize, new ActionTask.ResultCallback<UserDailyTrainingStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse actResp, UserDailyTrainingStatsResponseBean nActData) {
                        hideChartProgress();

                        boolean ok = ResponseBean.isSuccess(nActData);
                        // On failure the callback receives false, false and a null list, so the
                        // chart gets no data for that page.
                        boolean complete = ok && ResponseBean.hasMore(nActData.isLast(), nActData.getData(), pageSize);

                        callback.callback(ok, complete, ok ?nActData.getData() :null);
                    }
                });
            }

            @Override
            public void onChartScrollPositionChange(UserDailyTrainingStatBean newSelect) {
                // Scrolling the chart only updates the list from cached details for that day;
                // unlike a selection change it never starts a request, and leaves the list
                // untouched if nothing is cached.
                refreshShareView();

                HistoryCache.PeriodDetails preDetails = dailyHistory.getVideo().getDetails().get(newSelect.getId());
                if (preDetails != null) {
                    final HistoryCache.PeriodDetails foreFinalDetails = preDetails;
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setHistories(foreFinalDetails.getDetails(), foreFinalDetails.getPageIndex());
                            adapter.notifyDataSetChanged();
                            setNoResultVisibility(adapter.getRowCount() == 0);
                        }
                    });
                }
            }

            // On a new selection the share card updates at once, while the list update waits until
            // the scroll-to-top delay has passed.
            @Override
            public void onChartSelectChange(final UserDailyTrainingStatBean newSelect) {
                refreshShareView();

                animateListViewToTop(new Runnable() {
                    @Override
                    public void run() {
                        if (newSelect == null) {
                            return;
                        }
                        // The selection may have moved again during the 310 ms delay; only the
                        // latest selection is allowed to touch the list.
                        if (chartHelper.getSelect() != newSelect) {
                            return;
                        }
                        // Cached details are shown immediately so the list is not empty while the
                        // request below is in flight.
                        HistoryCache.PeriodDetails preDetails = dailyHistory.getVideo().getDetails().get(newSelect.getId());
                        if (preDetails != null) {
                            final HistoryCache.PeriodDetails foreFinalDetails = preDetails;
                            adapter.setHistories(foreFinalDetails.getDetails(), foreFinalDetails.getPageIndex());
                            adapter.notifyDataSetChanged();
                            setNoResultVisibility(adapter.getRowCount() == 0);
                        }

                        // Fetches page 0 for this day and replaces the list, but only if the chart
                        // still points at the same bean when the reply arrives; failed replies
                        // leave the list as it is.
                        Runnable preTask = new Runnable() {
                            @Override
                            public void run() {
                                TrainManager.getInstance().queryVideoTrainingHistoryDay(getContext(), 0, pageSize, newSelect, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                                    @Override
                                    public void actionFinished(ActionRequest request, ActionResponse action, final UserTrainingHistoryPageResponseBean nActData) {
                                        if (ResponseBean.isSuccess(nActData)) {
                                            MainThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    BaseUserTrainingStatBean currSelect = chartHelper.getSelect();
                                                    if (currSelect == newSelect) {
                                                        adapter.setHistories(nActData.getData(), 0);
                                                        adapter.notifyDataSetChanged();
                                                        setNoResultVisibility(adapter.getRowCount() == 0);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        };
                        // A fetch runs when the day has no cached details, or when the day is
                        // today and today has not yet been fetched in this fragment; otherwise the
                        // cached rows are kept as the only content.
                        if (preDetails == null) {
                            preTask.run();
                        }
                        else if (TimeUtils.isToday(newSelect.getUpdateTime())&&!todayLoaded) {
                            todayLoaded = true;
                            preTask.run();
                        }
                    }
                });
            }

        });

        // The button moves the chart back to position 0, which then fires the chart's own
        // selection callbacks.
        findViewById(R.id.backToCurrent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chartView.smoothScrollToPosition(0);
            }
        });

        // Fills the share card once at start-up, before any chart selection exists, so it shows
        // the empty-bean fallback.
        refreshShareView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_program_period, container, false);
    }

    @Override
    protected void onShareClicked(View rowView) {
        // The share card may never have been laid out; if its width is 0 it is measured at the
        // full screen width with free height and laid out at the origin so it can be captured.
        View sizeView = findViewById(R.id.shareView);
        if (sizeView.getWidth()==0) {
            int w = View.MeasureSpec.makeMeasureSpec(getContext().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            sizeView.measure(w, h);
            sizeView.layout(0, 0, sizeView.getMeasuredWidth(), sizeView.getMeasuredHeight());
        }
        // The capture scale keeps the bitmap at most 720 px wide: a 1080 px card gives 720/1080 ≈
        // 0.67, while a 600 px card gives 1.2, capped to 1.
        if (sizeView.getWidth()>0){
            Bitmap screenShot = BitmapUtils.captureView(sizeView, Math.min(1, 720f/sizeView
                    .getWidth()));
            ShareObjectBean shareObject = AppUtil.createShareObject(screenShot, "即刻运动数据中心", "快来看看我的训练数据，和我一起来锻炼吧");
            ShareBusiness.getInstance().showShareHistory((BaseActivity) getActivity(), shareObject);
        }
    }

    /**
     * Any model change, such as new user details, rewrites the share card from the current
     * selection.
     */
    @Override
    protected void reloadUi(ModelNotifier n) {
        refreshShareView();
    }
}
